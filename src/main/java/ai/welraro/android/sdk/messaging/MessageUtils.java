/*
 * Static helpers for the chat screen. They build user text messages and hand them to ChatService,
 * find positions in lists of chat elements, read a contact's name and number from a content URI,
 * and report message attempts and task taps as analytics events. The helpers share no state, so
 * they can be called in any order.
 */
package ai.welraro.android.sdk.messaging;

import ai.welraro.android.sdk.AnalyticsManager;
import ai.welraro.android.sdk.data.api.model.NativeActionData;
import ai.welraro.android.sdk.data.api.model.ChatElement;
import ai.welraro.android.sdk.data.local.models.Business;
import ai.welraro.android.sdk.data.local.models.Chat;
import ai.welraro.android.sdk.data.local.models.ChatModel;
import ai.welraro.android.sdk.data.local.models.TaskModel;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class MessageUtils
{
    /**
     * Adds one space and the literal placeholder "{note}" after the message, so "Hello" becomes
     * "Hello {note}". String.format prints a null message as the text "null".
     */
    static String appendNote(String orgMessage) {
        return String.format("%s %s", orgMessage, "{note}");
    }

    static void sendMessageSuccess(String businessName) {
        trackMessageAttempt(businessName, true, null);
    }

    static void sendTaskTapped(TaskModel taskModel, String source, int taskboxPosition, boolean hasForm) {
        Map<String, Object> eventAttribs = new HashMap<>();
        eventAttribs.put("Source", source);
        eventAttribs.put("Channel_Name", taskModel.getBusinessName());
        eventAttribs.put("Task_Name", taskModel.getQuestion());
        eventAttribs.put("Task_ID", taskModel.getId());
        // The position is reported counting from one, so a task at index 0 in the taskbox is sent
        // as 1.
        eventAttribs.put("Position_In_Taskbox", taskboxPosition + 1);
        eventAttribs.put("Task_Has_Form", hasForm);
        eventAttribs.put("Shorthand", taskModel.getShortHand());
        AnalyticsManager.sendEvent("Task_Tapped", eventAttribs);
    }

    /**
     * Only the first row returned for the URI is read, and its display-name and number columns are
     * joined as "name: number". The method returns null when the query gives no cursor or a cursor
     * with no rows.
     */
    static String getContactName(Context context, Uri uri) {
        String name = null;

        // querying contact data store
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

        if(cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            // DATA is the column for the phone number
            int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

            // DISPLAY_NAME is the column for name
            int nameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);

            String contactNumber = cursor.getString(numberIndex);

            name = cursor.getString(nameIndex)+ ": "+contactNumber;
        }
        // This check is separate from the one above so that a cursor with zero rows is still
        // closed.
        if (cursor != null) {
            cursor.close();
        }
        return name;
    }

    static void sendMessageFailure(String businessName, String failureReason) {
        trackMessageAttempt(businessName, false, failureReason);
    }

    /**
     * The success and failure wrappers both come here, so each attempt produces exactly one
     * "Message_Sending_Attempted" event. Failure_Reason is added only when it is non-null, so a
     * success carries just the channel name and the flag.
     */
    private static void trackMessageAttempt(String businessName, boolean wasSuccessful, String failureReason) {
        Map<String, Object> eventAttribs = new HashMap<>();
        eventAttribs.put("Channel_Name", businessName);
        eventAttribs.put("Was_Successful", wasSuccessful);
        if (failureReason != null) {
            eventAttribs.put("Failure_Reason", failureReason);
        }
        AnalyticsManager.sendEvent("Message_Sending_Attempted", eventAttribs);
    }

    /**
     * Scans the list in order and returns the index of the first normal chat element whose model
     * has this row id. Elements of other types are skipped before their model is read. It returns
     * -1 for an empty list or when nothing matches.
     */
    static int findIndexByRowId(List<ChatElement> chatItems, long rowId) {
        final int size = chatItems.size();
        for (int i = 0; i < size; i++) {
            ChatElement chatElement = chatItems.get(i);
            // element type 0 is a chat message
            if (chatElement.getChatElementType() == ChatElement.NORMAL_CHAT_ELEMENT) {
                if (rowId == chatElement.getChatModel().getRowId()) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Compares the chat model type of each element in order and returns the first index that
     * matches, or -1.
     */
    static int findIndexByChatType(List<ChatElement> chatItems, ChatModel.ChatType type) {
        final int size = chatItems.size();
        for (int i = 0; i < size; i++) {
            ChatElement chatElement = chatItems.get(i);
            if (chatElement.getChatModel().getType() == type) {
                return i;
            }
        }
        return -1;
    }

    static void sendUserMessage(String messageText, Business business, int gogoMessageType) {
        buildAndSendMessage(messageText, business, gogoMessageType, null);
    }

    static void sendUserMessageWithAgent(String messageText, Business business, String agentName) {
        // Passing -1 as the gogo type tells buildAndSendMessage to leave that field unset.
        buildAndSendMessage(messageText, business, -1, agentName);
    }

    /**
     * Always creates a TEXT user message for the given business. It sets the agent name only when
     * it is non-null and the gogo type only when it is not -1, then wraps the model in a Chat for
     * ChatService.
     */
    static void buildAndSendMessage(String messageText, Business business, int gogoMessageType, String agentName) {
        ChatModel userChatModel = ChatModel.createForUserMsg(messageText, ChatModel.ChatType.TEXT, business);
        if (agentName != null) {
            userChatModel.setAgentName(agentName);
        }
        if (gogoMessageType != -1) {
            userChatModel.setGogoMessageType(gogoMessageType);
        }
        ChatService.sendMessage(new Chat(userChatModel));
    }

    static int findFirstTextIndex(List<ChatElement> chatItems) {
        // The counter goes up before the check, so at the break it holds the current element's
        // index; for example, [header, message] gives 1. An empty list returns -1.
        int i = -1;
        for (ChatElement chatElement : chatItems) {
            i++;
            if (chatElement.getChatElementType() == ChatElement.NORMAL_CHAT_ELEMENT) {
                break;
            }
        }
        return i;
    }

    static boolean isEnableSystemPermission(NativeActionData nativeActionData){
        // The null check short-circuits before getMethod is called. The method name must match
        // exactly, including case.
        return nativeActionData != null && nativeActionData.getMethod().equals("ENABLE_SYSTEM_PERMISSION");

    }

}
