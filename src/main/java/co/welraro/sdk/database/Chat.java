/*
 * Holds one chat message between the user and a business and moves it between JSON payloads,
 * database cursors read through ChatTable, and values passed in directly. Each constructor first
 * resets the display flags, then fills message, business, timestamp, direction, read, log and sort
 * fields from its source, deriving READABLE_TEXT by stripping smart-action markup through
 * SmartActionsHelper. store, updateID and delete write through ChatTable, and toJSONString
 * produces a payload the JSON constructor can read back. getChatSubType classifies the message
 * once for rendering and caches the result.
 */
package co.welraro.sdk.database;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import co.welraro.sdk.WelraroSingleton;
import co.welraro.sdk.analytics.Analytics;
import co.welraro.sdk.common.Functions;
import co.welraro.sdk.common.SDKValues;
import co.welraro.sdk.database.table.BusinessTable;
import co.welraro.sdk.database.table.ChatTable;
import co.welraro.sdk.model.BaseSmartActionModel;
import co.welraro.sdk.smartaction.SmartActionsHelper;
import co.welraro.sdk.utils.IOUtils;
import co.welraro.sdk.utils.RetrofitUtils;
import co.welraro.sdk.utils.StringUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Every constructor passes NORMAL_CHAT_ELEMENT to the base class, so each Chat is a normal chat
 * element there.
 */
public class Chat extends BaseChatElement {

    /**
     * Static and shared by all instances; it parses timestamps that carry a zone offset and
     * formats TIMESTAMP in toJSONString when date is null. setTimeStamp changes the time zone of
     * whichever format it receives, so that change affects every later use of this shared format.
     */
    public static final SimpleDateFormat TIMESTAMP_FORMAT_XMPP = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    private final String TAG = Chat.class.getSimpleName();
    /**
     * Each instance has its own copy; the pattern has no zone field, so parsed times are read in
     * the zone that setTimeStamp assigns.
     */
    private final SimpleDateFormat TIMESTAMP_FORMAT_API = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Expose
    public String type;

    @Expose
    public String data;

    @Expose
    public String from;

    @Expose
    public String to;

    @Expose
    public String id;

    @Expose
    @SerializedName("dt")
    public String date;

    /**
     * Log status: the value constructors start at -1, the JSON constructor defaults to
     * ChatTable.LOG_SENT, and LOG_STATUS lists 0 to 2.
     */
    public int LOGGED;

    /**
     * Direction, one of FROMTO; the value FROM_BUSINESS (0) controls getAgentName, fromUser and
     * decideSubType.
     */
    public int fromTo;

    public String MESSAGE;

    public Business BUSINESS;

    /**
     * Epoch milliseconds, defaulting to the current time unless a cursor or a parsable date
     * supplies one.
     */
    private long TIMESTAMP;

    /**
     * MESSAGE with smart-action markup removed, then trimmed, with each %20 turned into a space;
     * constructors and setMessage recompute it whenever they set MESSAGE.
     */
    public String READABLE_TEXT;

    /**
     * Ordering position within a business's chat; when a source lacks one, ChatTable.getLastSortId
     * for the business is used, and legacy cursors get 0.
     */
    private int SORT_ID;

    public boolean READ;

    public String AGENT;

    public Bundle pushExtras;

    /**
     * Set to true by store when the update hit an existing row, except for the id FRM and ids
     * starting with TSK.
     */
    public boolean previouslyExists = false;

    /**
     * Defaults to -1, and no method here changes it.
     */
    public int TASK_ID = -1;

    private boolean form;

    private boolean showTimestamp;

    private boolean isBanner;

    private String jsonString;

    private int message_type;

    /**
     * -1 means the sub type is not yet computed; getChatSubType fills it on first use.
     */
    private int chatSubType;

    /**
     * Builds from raw values only, so MESSAGE, READABLE_TEXT, BUSINESS and SORT_ID stay unset
     * until setters assign them.
     */
    public Chat(String from, String type, String to, String date,
                    String id, String data, int fromTo) {
        super(NORMAL_CHAT_ELEMENT);
        this.from = from;
        this.type = type;
        this.to = to;
        this.date = date;
        this.id = id;
        this.data = data;
        this.TIMESTAMP = System.currentTimeMillis();
        // Locally built messages start as read, unlike JSON payloads that lack a read key.
        this.READ = true;
        this.LOGGED = -1;
        this.AGENT = "";
        this.form = false;
        this.showTimestamp = true;
        this.message_type = -1;
        this.chatSubType = -1;
        this.fromTo = fromTo;
    }

    /**
     * The id starts as -1 until updateID assigns a real one, and the sort id comes from the
     * business's last sort id.
     */
    public Chat(String messageText, Business business, int fromTo) throws NullPointerException {
        super(NORMAL_CHAT_ELEMENT);
        this.id = "-1";
        this.form = false;
        this.showTimestamp = true;
        this.isBanner = false;
        this.message_type = -1;
        this.chatSubType = -1;
        this.MESSAGE = messageText;
        this.READABLE_TEXT = SmartActionsHelper.cleanActions(MESSAGE).trim().replaceAll("%20"," ");
        this.BUSINESS = business;
        // The null check has to come before the sort id lookup, which calls business.getId().
        if (BUSINESS == null) {
            throw new NullPointerException("Chat object could not be created due to Null Business Object, text is:" + MESSAGE
                    + ", business ID is " + business);
        }
        this.TIMESTAMP = System.currentTimeMillis();
        this.fromTo = fromTo;
        this.READ = true;
        this.LOGGED = -1;
        this.AGENT = "";
        this.SORT_ID = ChatTable.getLastSortId(business.getId());
    }

    /**
     * Same as the previous constructor, except the caller supplies the id and sort id, so no table
     * lookup happens.
     */
    public Chat(String id, String messageText, Business business, @FROMTO int fromTo, int sortId) {
        super(NORMAL_CHAT_ELEMENT);
        this.id = id;
        this.form = false;
        this.showTimestamp = true;
        this.isBanner = false;
        this.message_type = -1;
        this.chatSubType = -1;
        this.MESSAGE = messageText;
        this.READABLE_TEXT = SmartActionsHelper.cleanActions(MESSAGE).trim().replaceAll("%20"," ");
        this.BUSINESS = business;
        if (BUSINESS == null) {
            throw new NullPointerException("Chat object could not be created due to Null Business Object, text is:" + MESSAGE
                    + ", business ID is " + business);
        }
        this.TIMESTAMP = System.currentTimeMillis();
        this.fromTo = fromTo;
        this.READ = true;
        this.LOGGED = -1;
        this.AGENT = "";
        this.SORT_ID = sortId;
    }

    public Chat(JSONObject chat) throws JSONException, NullPointerException {
        super(NORMAL_CHAT_ELEMENT);
        JSONObject data = null;

        this.form = false;
        this.showTimestamp = true;
        this.isBanner = false;
        this.message_type = -1;
        this.chatSubType = -1;
        // The message fields normally sit in a JSON string nested under data; if that key is
        // missing or its value does not parse, the catch block tries the flat shape instead.
        try {
            if (chat.getString("data") != null) {
                data = new JSONObject(chat.getString("data"));
            }
        } catch (JSONException e) {
            e.printStackTrace();

            // Flat shape, such as toJSONString output when this.data was null: JSONObject.put
            // drops null values, so no data key exists and body is read from the top level.
            try {
                if (chat.getString("body") != null) {
                    data = chat;
                }
            } catch (JSONException ignored) {

            }
        }

        // If neither shape matched, every message field stays unset and no exception is raised.
        if (data != null) {
            MESSAGE = data.getString("body");
            READABLE_TEXT = SmartActionsHelper.cleanActions(MESSAGE).trim().replaceAll("%20"," ");
            AGENT = data.getString(ChatTable.AGENT_NAME);
            // Timestamp tries the zone-less API pattern, then the XMPP pattern, then falls back to
            // the current time; a missing date key goes straight to the current time.
            try {
                setTimeStamp(chat.getString("date"), TIMESTAMP_FORMAT_API);
            } catch(ParseException e) {
                try {
                    Analytics.onExceptionThrown(e, "Caught parse exception, trying with XMPP format");
                    setTimeStamp(chat.getString("date"), TIMESTAMP_FORMAT_XMPP);
                } catch(ParseException pe) {
                    Analytics.onExceptionThrown(pe, "XMPP format didn't work either, setting current System time");
                    TIMESTAMP = System.currentTimeMillis();
                }
                e.printStackTrace();
            } catch (JSONException e) {
                TIMESTAMP = System.currentTimeMillis();
            }

            try {
                // The business is looked up by via name, and a NullPointerException from the
                // lookup is rethrown with the via name read from the outer object.
                BUSINESS = BusinessTable.get(data.getString("business_via_name"));
            } catch (NullPointerException e){
                throw new NullPointerException(String.format(Locale.ENGLISH, "Business with via name %s not found, chat is null", chat.get("business_via_name")));
            }

            if (data.has("id")) {
                // A numeric id becomes its decimal string, so 42 gives "42"; a value getLong
                // cannot read, such as "abc", is kept as a string, and an absent id yields "".
                try {
                    id = data.getLong("id") + "";
                }catch (JSONException e) {
                    id = data.getString("id");
                }
            } else {
                id = "";
            }
            // Missing keys fall back to FROM_BUSINESS, unread, LOG_SENT and the business's last
            // sort id.
            if (chat.has(ChatTable.FROMTO)) {
                fromTo = chat.getInt(ChatTable.FROMTO);
            } else {
                fromTo = ChatTable.FROM_BUSINESS;
            }
            if (chat.has(ChatTable.READ)) {
                READ = chat.getBoolean(ChatTable.READ);
            } else {
                READ = false;
            }
            if (chat.has(ChatTable.LOGGED)) {
                LOGGED = chat.getInt(ChatTable.LOGGED);
            } else {
                LOGGED = ChatTable.LOG_SENT;
            }
            if (chat.has(ChatTable.SORT_ID)) {
                SORT_ID = chat.getInt(ChatTable.SORT_ID);
            } else {
                SORT_ID = ChatTable.getLastSortId(BUSINESS.getId());
            }
        }
    }

    /**
     * Loads a stored row by id, throwing NullPointerException when no row matches; the cursor is
     * closed on every path.
     */
    public Chat(String id) {
        super(NORMAL_CHAT_ELEMENT);
        this.id = id;
        this.form = false;
        this.showTimestamp = true;
        this.isBanner = false;
        this.message_type = -1;
        this.chatSubType = -1;
        Cursor cursor = ChatTable.getChat(id);

        // A null cursor and an empty cursor both mean the row was not found, and a non-null cursor
        // is closed before the throw.
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            throw new NullPointerException("Chat not found with id " + id);
        }

        // setChat reads by column index, so the cursor must first be moved onto a row.
        cursor.moveToFirst();
        try {
            setChat(cursor);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            throw npe;
        } finally {
            cursor.close();
        }
    }

    /**
     * Reads the row at the cursor's current position without moving or closing it; the caller owns
     * the cursor and its position, and only an empty cursor is rejected.
     */
    public Chat(Cursor cursor) throws NullPointerException {
        super(NORMAL_CHAT_ELEMENT);
        this.form = false;
        this.showTimestamp = true;
        this.isBanner = false;
        this.message_type = -1;
        this.chatSubType = -1;
        if (cursor.getCount() == 0) {
            throw new NullPointerException("Chat not found");
        }

        try {
            setChat(cursor);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            throw npe;
        }
    }

    /**
     * Goes through setChatLegacy, which rejects an unknown business and sets SORT_ID to 0; the
     * legacy argument itself is not read.
     */
    public Chat(Cursor cursor, boolean legacy) {
        super(NORMAL_CHAT_ELEMENT);
        this.form = false;
        this.showTimestamp = true;
        this.isBanner = false;
        this.message_type = -1;
        this.chatSubType = -1;
        setChatLegacy(cursor);
    }

    public String getMessage() {
        return MESSAGE;
    }

    public void setMessage(String message) {
        this.MESSAGE = message;
        this.READABLE_TEXT = SmartActionsHelper.cleanActions(MESSAGE).trim().replaceAll("%20"," ");
    }

    public void setBusiness(Business business) {
        this.BUSINESS = business;
    }

    public void setRead(boolean read) {
        this.READ = read;
    }

    public int getLogged() {
        return LOGGED;
    }

    /**
     * Returns this so calls can be chained.
     */
    public Chat setLogged(int LOGGED) {
        this.LOGGED = LOGGED;
        return this;
    }

    public String getAgent() {
        return AGENT;
    }

    public void setAgent(String AGENT) {
        this.AGENT = AGENT;
    }

    public int getFromTo() {
        return fromTo;
    }

    public void setFromTo(int fromTo) {
        this.fromTo = fromTo;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Business getBusiness() {
        return BUSINESS;
    }

    /**
     * Overload that resolves a via name through BusinessTable.get instead of taking a Business.
     */
    public void setBusiness(String businessViaName) {
        this.BUSINESS = BusinessTable.get(businessViaName);
    }

    public boolean isRead() {
        return READ;
    }

    /**
     * Column layout: 0 id, 1 read flag (0 means unread), 2 business id, 3 message, 4 timestamp, 5
     * agent, 7 log status, 8 direction, 9 sort id; column 6 is not read.
     */
    private void setChat(Cursor cursor) throws NullPointerException {
        id = cursor.getString(0);
        MESSAGE = cursor.getString(3);
        int companyId = cursor.getInt(2);
        BUSINESS = BusinessTable.get(companyId);
        READABLE_TEXT = SmartActionsHelper.cleanActions(MESSAGE).trim().replaceAll("%20"," ");
        Functions.logD(this, "Company: " + (companyId));
        TIMESTAMP = cursor.getLong(4);
        fromTo = cursor.getInt(8);
        if (cursor.getInt(1) == 0) {
            READ = false;
        } else {
            READ = true;
        }
        LOGGED = cursor.getInt(7);
        AGENT = cursor.getString(5);
        // If column 9 cannot be read, for example because the cursor has fewer columns, the
        // business's last sort id is used instead.
        try {
            SORT_ID = cursor.getInt(9);
        } catch (Exception e) {
            e.printStackTrace();
            SORT_ID = ChatTable.getLastSortId(BUSINESS.getId());
        }
    }

    /**
     * Reads the same columns 0 to 8 as setChat, but requires the business to exist and never reads
     * a sort id.
     */
    private void setChatLegacy(Cursor cursor) throws NullPointerException {
        id = cursor.getString(0);
        MESSAGE = cursor.getString(3);
        READABLE_TEXT = SmartActionsHelper.cleanActions(MESSAGE).trim().replaceAll("%20"," ");
        int companyId = cursor.getInt(2);
        Functions.logD(this, "Company: " + (companyId));
        BUSINESS = BusinessTable.get(companyId);

        if (BUSINESS == null) {
            throw new NullPointerException("Chat object could not be created due to Null Business Object, text is:" +
                    MESSAGE + ", business ID is " + companyId);
        }
        TIMESTAMP = cursor.getLong(4);
        fromTo = cursor.getInt(8);
        if (cursor.getInt(1) == 0) {
            READ = false;
        } else {
            READ = true;
        }
        LOGGED = cursor.getInt(7);
        AGENT = cursor.getString(5);
        SORT_ID = 0;
    }

    /**
     * Stores the parsed time as epoch milliseconds and modifies the format passed in. TimeZone
     * treats an unknown ID like ISO as GMT, so strings without a zone are read as GMT, while XMPP
     * strings use their own offset.
     */
    public Chat setTimeStamp(String timeStampString, SimpleDateFormat format) throws ParseException {
        format.setTimeZone(TimeZone.getTimeZone("ISO"));
        TIMESTAMP = format.parse(timeStampString).getTime();
        return this;
    }

    /**
     * Sends {"received": 1} through RetrofitUtils.putAcknowledgeChat; success is ignored and
     * failures are only printed. The URL built here is used only for the log line.
     */
    public void markAsReceived(Context context, String id) {
        String URL = SDKValues.getApiBase() + "/api/v1/chat_message/" + id + "/";
        Functions.logD(this, "Logging at URL:" + URL);
        JsonObject jsonObject = new JsonObject();
        try {
            jsonObject.addProperty("received", 1);
            RetrofitUtils.putAcknowledgeChat(jsonObject, new Callback<JsonObject>() {
                @Override
                public void success(JsonObject jsonObject, Response response) {}

                @Override
                public void failure(RetrofitError error) {
                    error.printStackTrace();
                }
            });
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes body, agent name, date, business via name, direction, read, log status and sort id at
     * the top level, plus the raw data string. A null date is replaced by TIMESTAMP in XMPP form,
     * which the JSON constructor reads after the API pattern fails on the T separator.
     */
    public String toJSONString() throws JSONException {
        JSONObject data = new JSONObject();

        data.put("id", id);
        data.put("from", from);
        data.put(ChatTable.AGENT_NAME, AGENT);
        data.put("date", date != null ? date : TIMESTAMP_FORMAT_XMPP.format(new Date(TIMESTAMP)));
        data.put("body", MESSAGE);
        // business_via_name is left out when there is no business or it has no via name.
        if (BUSINESS != null && BUSINESS.getViaName() != null) {
            data.put("business_via_name", BUSINESS.getViaName());
        }
        data.put(ChatTable.FROMTO, fromTo);
        data.put(ChatTable.READ, READ);
        data.put(ChatTable.LOGGED, LOGGED);
        data.put(ChatTable.SORT_ID, SORT_ID);
        data.put("data", this.data);

        return data.toString();
    }

    /**
     * The id in memory changes only when ChatTable reports at least one updated row, so the object
     * and the table stay consistent.
     */
    public void updateID(String newId) {
        if (ChatTable.updateID(this, newId) > 0) {
            this.id = newId;
        }
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "ID:%s\nText:%s", id, MESSAGE);
    }

    /**
     * The agent name is returned only for business messages; user messages give null.
     */
    public String getAgentName() {
        return fromTo == FROMTO.FROM_BUSINESS ? AGENT : null;
    }

    public boolean getForm() {
        return this.form;
    }

    public void setForm(boolean form) {
        this.form = form;
    }

    public boolean isBanner() {
        return isBanner;
    }

    public void setBanner(boolean banner) {
        isBanner = banner;
    }

    public void delete() {
        ChatTable.deleteRow(id);
    }

    /**
     * Updates first and inserts only when no row changed. A NullPointerException from the table is
     * printed and swallowed, and in that case nothing is stored.
     */
    public void store() {
        try {
            if (ChatTable.update(this) == 0) {
                ChatTable.insert(this);
            } else {
                if (id.equals("FRM") || id.startsWith("TSK")) {
                    previouslyExists = false;
                } else {
                    previouslyExists = true;
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Goes through the string form, so its content matches toJSONString exactly.
     */
    public JSONObject toJSON() throws JSONException {
        return new JSONObject(this.toJSONString());
    }

    /**
     * Any direction other than FROM_BUSINESS counts as the user, including unexpected values.
     */
    public boolean fromUser() {
        return fromTo != FROMTO.FROM_BUSINESS;
    }

    public Chat markAsRead(boolean isRead) {
        READ = isRead;
        return this;
    }

    public boolean isShowTimestamp() {
        return showTimestamp;
    }

    public void setShowTimestamp(boolean showTimestamp) {
        this.showTimestamp = showTimestamp;
    }

    public String getJsonString() {
        return jsonString;
    }

    public void setJsonString(String jSONObjectString) {
        this.jsonString = jSONObjectString;
    }

    /**
     * Constants inside an annotation type are implicitly public static final, so FROMTO serves
     * both as a holder for these constants and as the annotation on the fromTo parameter.
     */
    public @interface FROMTO {
        int FROM_BUSINESS = 0;
        int FROM_USER = 1;
    }

    public @interface LOG_STATUS {
        int LOG_FAILED = 0;
        int LOG_SENT = 1;
        int LOG_SENDING = 2;
    }

    public int getMessageType() {
        return message_type;
    }

    public void setMessageType(int messageType) {
        this.message_type = messageType;
    }

    public int getSortId() {
        return SORT_ID;
    }

    public void setSortId(int sortId) {
        this.SORT_ID = sortId;
    }

    public long getTimeStamp() {
        return TIMESTAMP;
    }

    public void setTimeStamp(long timestamp) {
        this.TIMESTAMP = timestamp;
    }

    /**
     * Computed on the first call and cached afterwards, with -1 marking the unset state.
     */
    public int getChatSubType() {
        if (chatSubType == -1) {
            chatSubType = decideSubType();
        }
        return chatSubType;
    }

    /**
     * Checks run in order and the first match wins; for example, a business message with an
     * explicit non-payment action returns 2 before the image or {typing} checks run. User messages
     * give 4 or 11 when they match, otherwise 1.
     */
    private int decideSubType() {
        if (fromTo == FROMTO.FROM_BUSINESS) {
            String explicitAction = SmartActionsHelper.hasExplicitSmartAction(this);
            if(explicitAction != null) {
                if(explicitAction.equals(SmartActionsHelper.Actions.PAYMENT.key)) {
                    return 18; // payment
                } else {
                    return 2; // smart action
                }
            } else if (SmartActionsHelper.hasImageOrCard(this)) {
                return 3; // image received
            } else if (MESSAGE.contains("{typing}")) {
                return 6; // typing
            } else if (SmartActionsHelper.hasForm(this) != -1) {
                return 7; // form
            } else if (SmartActionsHelper.getSmartActionType(this) != null && SmartActionsHelper.getSmartActionType(this).equalsIgnoreCase(
                    SmartActionsHelper.Actions.FEEDBACKGIVEN.key)) {
                return 8; // feedback given
            } else if (MESSAGE.contains("{taskbox}")) {
                return 9; // task box
            } else if (SmartActionsHelper.hasEmoticon(this)) {
                return 10; // emoticon received
            } else if (SmartActionsHelper.getSmartActionType(this)!= null) {
                String smartActionType = SmartActionsHelper.getSmartActionType(this);
                if (smartActionType.equalsIgnoreCase(SmartActionsHelper.Actions.GENIUS.key)) {
                    return 12; // genius reply
                } else if (smartActionType.equalsIgnoreCase(SmartActionsHelper.Actions.CAROUSEL.key)) {
                    return 13; // carousel reply
                } else if (IOUtils.isHSLBasedJson(MESSAGE)) {
                    // The model returned here supplies the type; isEmptyHslTextType fetches it the
                    // same way again for sub type 19.
                    final BaseSmartActionModel baseSmartActionModel = WelraroSingleton.INSTANCE.storeHslModelForChatAndGetBack(this);
                    switch (baseSmartActionModel.getType()) {
                        case CAROUSEL:
                            return 14; // HSL carousel

                        case BUTTON:
                            return 15; // HSL quick reply

                        case TAB_LIST:
                            return 17; // HSL tab list

                        case RECEIPT:
                            return 16; // HSL receipt

                        case TEXT:
                            return 19; // HSL text

                        default:
                            return 0;

                    }
                } else {
                    return 0;
                }
            } else {
                return 0; // plain text received
            }
        } else {
            if (SmartActionsHelper.hasImageOrCard(this)) {
                return 4; // image sent
            } else if (SmartActionsHelper.hasEmoticon(this)) {
                return 11; // emoticon sent
            }
        }

        return 1; // plain text sent
    }

    /**
     * Computes the sub type if needed. Only sub type 19 is checked, and its model is fetched again
     * through WelraroSingleton.
     */
    public boolean isEmptyHslTextType() {
        final int subType = getChatSubType();
        final boolean isEmptyHSLText;
        if (subType == 19) {
            // Emptiness here is whatever StringUtils.isEmpty reports for the model's text.
            isEmptyHSLText = StringUtils.isEmpty(WelraroSingleton.INSTANCE.storeHslModelForChatAndGetBack(this).getText());
        } else {
            isEmptyHSLText = false;
        }
        return isEmptyHSLText;
    }
}
