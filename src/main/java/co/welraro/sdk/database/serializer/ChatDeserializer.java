/*
 * Converts a Gson JSON element into a Chat by re-parsing it with org.json and reading its header
 * fields one at a time. Each header field is wrapped in its own try, so one missing key leaves
 * only that field null. For the types "chat" and "silent_chat", it also copies the message details
 * from the nested "data" object onto the Chat.
 */
package co.welraro.sdk.database.serializer;

import co.welraro.sdk.common.Functions;
import co.welraro.sdk.database.Chat;
import co.welraro.sdk.database.table.ChatTable;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Gson Deserializer for {@link Chat} object
 */
public class ChatDeserializer implements JsonDeserializer<Chat> {
    @Override
    public Chat deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
        // The element is turned back into JSON text so that org.json can read each key separately
        // and report a missing key as its own JSONException.
        String dataJson = element.toString();
        JSONObject jsonData = null;
        Chat chatObj;
        try {
            jsonData = new JSONObject(dataJson);
        } catch (JSONException je) {
            je.printStackTrace();
        }
        if (jsonData != null) {
            Functions.logD(ChatDeserializer.this, jsonData.toString());
        }

        // Each field starts as null and stays null if its key is absent or cannot be read.
        String chatId = null;
        String fromId = null;
        String chatType = null;
        String toId = null;
        String timeStamp = null;
        String datats = null;
        JSONObject dataObject = null;

        if (jsonData != null) {
            try {
                chatId = jsonData.getString("id");
            } catch (JSONException je) {
                je.printStackTrace();
            }
            try {
                fromId = jsonData.getString("from");
            } catch (JSONException je) {
                je.printStackTrace();
            }
            try {
                chatType = jsonData.getString("type");
            } catch (JSONException je) {
                je.printStackTrace();
            }
            try {
                toId = jsonData.getString("to");
            } catch (JSONException je) {
                je.printStackTrace();
            }
            try {
                timeStamp = jsonData.getString("dt");
            } catch (JSONException je) {
                je.printStackTrace();
            }
            try {
                // "data" is read twice: here as text for the Chat constructor, and on the next
                // read as an object for the message fields.
                datats = jsonData.getString("data");
            } catch (JSONException je) {
                je.printStackTrace();
            }
            try {
                dataObject = jsonData.getJSONObject("data");
            } catch (JSONException je) {
                je.printStackTrace();
            }
        } else {
            // Thrown when the element's text could not be parsed as a JSON object, for example
            // when it is a JSON array.
            throw new NullPointerException("Data was not able to parse");
        }

        // Every Chat built here is tagged with ChatTable.FROM_BUSINESS.
        chatObj = new Chat(fromId, chatType, toId, timeStamp, chatId, datats, ChatTable.FROM_BUSINESS);

        // Chats of any other type are returned with only the header fields set.
        if (chatType.equals("chat") || chatType.equals("silent_chat")) {
            int sortOrder;
            String message, agent, via_name;
            // All four reads share one try, so the first missing key stops the setters after it.
            // For example, with no "sort_id", the message and business are set but the sort id and
            // agent are not.
            try {
                message = dataObject.getString("body");
                chatObj.setMessage(message);

                via_name = dataObject.getString("business_via_name");
                chatObj.setBusiness(via_name);

                sortOrder = dataObject.getInt("sort_id");
                chatObj.setSortId(sortOrder);

                agent = dataObject.getString("agent_name");
                chatObj.setAgent(agent);
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }

        return chatObj;

    }
}
