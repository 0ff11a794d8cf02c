/*
 * Models one chat message and moves it between four forms: server JSON through getChatModel,
 * database rows through the Cursor constructor, Android Parcels through writeToParcel and the
 * Parcel constructor, and new local messages through the createForUserMsg and createForBusinessMsg
 * factories. The JSON path and the user factory ask ChatDao for the business's last sort id. The
 * business factory takes the sort id from its caller instead. Both factories set HSL and read
 * flags from the message type through setInfoBasedOnType. The two enums give each status and type
 * an integer code for the database, while Parcels carry enum ordinals instead.
 */
package ai.welraro.android.sdk.data.local.models;

import ai.welraro.android.sdk.LogUtils;
import ai.welraro.android.sdk.data.local.cache.ChatDao;
import ai.welraro.android.sdk.data.local.db.ChatHelper;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.ChatDateUtils;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class ChatModel implements Parcelable {

    /**
     * Defaults to true in the no-arg constructor and is stored as the 1/0 "active" column.
     */
    private boolean active;
    private String body;
    private String agentName;
    private long createdAt;
    private int businessId;
    private String businessViaName;
    private String businessName;
    /**
     * Filled from the JSON "id" key or the "id" column, and kept apart from rowId, which comes
     * only from the "rowid" column.
     */
    private long id;
    private long rowId;
    /**
     * True means the user sent the message; read through fromUser(), set by createForUserMsg, and
     * false when the JSON has no direction key.
     */
    private boolean direction;
    /**
     * Kept as a String, unlike createdAt, and copied as is between the cursor, the parcel and
     * copies.
     */
    private String modifiedAt;
    private boolean hasRead;
    private boolean showNotification;
    /**
     * Set from the JSON sort_id, from the caller for business messages, or else from
     * ChatDao.getLastSortId for the message's business.
     */
    private int sortId;
    private int formId;
    /**
     * Not set by any factory or by getChatModel; only the cursor, a parcel, a copy or the setter
     * give it a value.
     */
    private int gogoMessageType;
    /**
     * Turned on by setInfoBasedOnType for the HSL types listed in its switch; HSL_SYSTEM_MESSAGE
     * and HSL_NATIVE_ACTION are not listed and leave it false.
     */
    private boolean isHsl;
    private ChatType type;
    /**
     * Null until set; getChatModel sets SENT for user messages only, and neither factory sets it.
     */
    private MessageStatus messageStatus;
    /**
     * The four feedback flags travel in parcels and copies but are not among the columns the
     * Cursor constructor reads, so rows load with them false.
     */
    private boolean isFeedbackEnabled;
    private boolean isPositiveFeedbackSubmitted;
    private boolean isNegativeFeedbackSubmitted;
    private boolean isFeedbackCommentSubmitted;

    /**
     * New messages start active and stamped with the current wall-clock time in milliseconds;
     * every factory and getChatModel begin here, so these are the defaults for whatever they leave
     * unset.
     */
    public ChatModel() {
        createdAt = System.currentTimeMillis();
        active = true;
    }

    /**
     * Delegates to the six-argument overload with the business's name, via name and id, so
     * business must be non-null.
     */
    public static ChatModel createForBusinessMsg(String body, ChatType type, Business business, int sortId) {
        return createForBusinessMsg(body, type, business.getName(), business.getViaName(), business.getId(), sortId);
    }

    /**
     * Delegates to the five-argument overload; the result is marked as from the user and already
     * read.
     */
    public static ChatModel createForUserMsg(String body, ChatType type, Business business) {
        return createForUserMsg(body, type, business.getName(), business.getViaName(), business.getId());
    }

    /**
     * Copies only the keys present, so absent ones keep the constructor defaults (created_at stays
     * now, active stays true). The type is forced to TEXT whatever the payload holds, and the
     * model then goes through ChatHelper.processIncomingChat. A JSONException, such as a key
     * holding a value of the wrong kind, is logged and the partly filled model is still returned;
     * the steps after the failing key, including the TEXT type and the helper call, are skipped.
     */
    public static ChatModel getChatModel(JSONObject jsonObject) {
        ChatModel chatModel = new ChatModel();
        try {

            if (jsonObject.has("body")) {
                // Only the body is trimmed, e.g. "  hi " becomes "hi"; the other strings are
                // stored as received.
                String chatBody = jsonObject.getString("body").trim();
                chatModel.setBody(chatBody);
            }

            if (jsonObject.has("agent_name")) {
                chatModel.setAgentName(jsonObject.getString("agent_name"));
            }

            if (jsonObject.has("created_at")) {
                // ChatDateUtils.parseCreatedAt turns the string into the long stored here,
                // replacing the constructor's current-time stamp.
                chatModel.setCreatedAt(ChatDateUtils.parseCreatedAt(jsonObject.getString("created_at")));
            }

            if (jsonObject.has("business_via_name")) {
                chatModel.setBusinessViaName(jsonObject.getString("business_via_name"));
            }

            if (jsonObject.has("business_id")) {
                chatModel.setBusinessId(jsonObject.getInt("business_id"));
            }

            if (jsonObject.has("business_name")) {
                chatModel.setBusinessName(jsonObject.getString("business_name"));
            }

            if (jsonObject.has("id")) {
                chatModel.setId(jsonObject.getLong("id"));
            }

            if (jsonObject.has("direction")) {
                chatModel.setDirection(jsonObject.getBoolean("direction"));
            } else {
                // A missing direction counts as not from the user.
                chatModel.setDirection(false);
            }
            // Runs after direction is settled; only user-sent messages get a status here (SENT),
            // others keep null.
            if(chatModel.fromUser()) {
                chatModel.setMessageStatus(MessageStatus.SENT);
            }
            if (jsonObject.has("sort_id")) {
                chatModel.setSortId(jsonObject.getInt("sort_id"));
            }else{
                // Reads businessId from the model, so business_id must be parsed above this line;
                // otherwise the lookup would use 0.
                chatModel.setSortId(ChatDao.getInstance().getLastSortId(chatModel.businessId));
            }

            // Set after every key is read so the helper always sees TEXT, whatever the JSON held.
            chatModel.setType(ChatType.TEXT);
            ChatHelper.processIncomingChat(chatModel);
        } catch (JSONException e) {
            LogUtils.logD("ChatModel", e.getMessage());
            AnalyticUtils.logException(e);
        }
        return chatModel;
    }

    /**
     * Types not listed, including HSL_SYSTEM_MESSAGE and HSL_NATIVE_ACTION, leave both flags as
     * they were. The type must be set first, because switching on a null enum throws
     * NullPointerException.
     */
    private static void setInfoBasedOnType(ChatModel chatModel) {
        switch (chatModel.getType()) {

            case HSL_SMART_ACTION_BUTTON:
            case HSL_RECEIPT:
            case HSL_TEXT_QR:
            case HSL_TAB_LIST:
            case HSL_TEXT:
            case HSL_SILENT:
                chatModel.setHsl(true);
                break;


            // Business-side carousels are marked read on creation; a user-sent carousel already
            // has hasRead true from createForUserMsg.
            case HSL_CAROUSEL:
                chatModel.setHsl(true);

                if (!chatModel.fromUser()) {
                    chatModel.setHasRead(true);
                }
                break;
        }
    }

    /**
     * Feedback can only be turned on through this method, never off; the flag is kept in parcels
     * and copies.
     */
    public void enableFeedback() {
        this.isFeedbackEnabled = true;
    }

    /**
     * Returns the direction flag: true means the user sent it, as createForUserMsg sets and
     * getChatModel uses to choose SENT.
     */
    public boolean fromUser() {
        return direction;
    }

    public String getAgentName() {
        return agentName;
    }

    public String getBody() {
        return body;
    }

    public int getBusinessId() {
        return businessId;
    }

    public String getBusinessName() {
        return businessName;
    }

    public String getBusinessViaName() {
        return businessViaName;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public int getFormId() {
        return formId;
    }

    public int getGogoMessageType() {
        return gogoMessageType;
    }

    public long getId() {
        return id;
    }

    /**
     * May be null when no status was set; the Cursor constructor instead maps any unknown stored
     * code to UNKNOWN.
     */
    public MessageStatus getMessageStatus() {
        return messageStatus;
    }

    public String getModifiedAt() {
        return modifiedAt;
    }

    public long getRowId() {
        return rowId;
    }

    public int getSortId() {
        return sortId;
    }

    /**
     * May be null when never set or parceled as null; only the Cursor path turns unknown codes
     * into UNKOWN.
     */
    public ChatType getType() {
        return type;
    }

    public boolean hasRead() {
        return hasRead;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isFeedbackCommentSubmitted() {
        return isFeedbackCommentSubmitted;
    }

    public boolean isFeedbackEnabled() {
        return isFeedbackEnabled;
    }

    public boolean isHsl() {
        return isHsl;
    }

    public boolean isNegativeFeedbackSubmitted() {
        return isNegativeFeedbackSubmitted;
    }

    public boolean isPositiveFeedbackSubmitted() {
        return isPositiveFeedbackSubmitted;
    }

    public boolean isShowNotification() {
        return showNotification;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setBusinessId(int businessId) {
        this.businessId = businessId;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public void setBusinessViaName(String businessViaName) {
        this.businessViaName = businessViaName;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setDirection(boolean direction) {
        this.direction = direction;
    }

    public void setFeedbackCommentSubmitted(boolean feedbackCommentSubmitted) {
        isFeedbackCommentSubmitted = feedbackCommentSubmitted;
    }

    public void setFormId(int formId) {
        this.formId = formId;
    }

    public void setGogoMessageType(int gogoMessageType) {
        this.gogoMessageType = gogoMessageType;
    }

    public void setHasRead(boolean hasRead) {
        this.hasRead = hasRead;
    }

    public void setHsl(boolean hsl) {
        isHsl = hsl;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMessageStatus(MessageStatus messageStatus) {
        this.messageStatus = messageStatus;
    }

    public void setModifiedAt(String modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    /**
     * One-way: no method clears this flag, so once set it stays set for this object and its later
     * copies and parcels.
     */
    public void setNegativeFeedbackSubmitted() {
        isNegativeFeedbackSubmitted = true;
    }

    /**
     * One-way like the negative flag; nothing here resets it to false.
     */
    public void setPositiveFeedbackSubmitted() {
        isPositiveFeedbackSubmitted = true;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public void setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
    }

    public void setSortId(int sortId) {
        this.sortId = sortId;
    }

    public void setType(ChatType type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written to the parcel.
        return 0;
    }

    /**
     * Writes fields in a fixed order that the Parcel constructor reads back one to one; adding,
     * removing or moving a write without the matching read shifts every later value. Enums go in
     * as ordinals with -1 for null, not as the database codes: SENT is written as 2 here but
     * stored as 3 through getStatus.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.rowId);
        dest.writeInt(this.formId);
        dest.writeString(this.businessViaName);
        dest.writeString(this.businessName);
        // Each boolean becomes one byte, 1 or 0, and reads back true for any nonzero byte.
        dest.writeByte(this.active ? (byte) 1 : (byte) 0);
        dest.writeString(this.agentName);
        dest.writeInt(this.businessId);
        dest.writeLong(this.createdAt);
        dest.writeString(this.modifiedAt);
        dest.writeByte(this.direction ? (byte) 1 : (byte) 0);
        dest.writeInt(this.gogoMessageType);
        dest.writeInt(this.sortId);
        // Ordinals follow declaration order; for ChatType they equal the codes up to 17, then
        // differ, e.g. HSL_SYSTEM_MESSAGE is ordinal 18 but code 19.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeByte(this.hasRead ? (byte) 1 : (byte) 0);
        dest.writeInt(this.messageStatus != null ? this.messageStatus.ordinal() : -1);
        dest.writeByte(this.showNotification ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isHsl ? (byte) 1 : (byte) 0);
        dest.writeString(this.body);
        dest.writeByte(this.isFeedbackEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isPositiveFeedbackSubmitted ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isNegativeFeedbackSubmitted ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isFeedbackCommentSubmitted ? (byte) 1 : (byte) 0);
    }

    /**
     * Direction stays false, so an HSL_CAROUSEL becomes read, and the caller supplies sortId
     * instead of a ChatDao lookup. The message status is left null. createdAt is stamped again
     * with the current time.
     */
    public static ChatModel createForBusinessMsg(String body, ChatType type, String businessName,
                                                 String businessViaName, int businessId, int sortId) {
        ChatModel chatModel = new ChatModel();
        chatModel.setBody(body);
        chatModel.setType(type);
        chatModel.setBusinessName(businessName);
        chatModel.setBusinessViaName(businessViaName);
        chatModel.setBusinessId(businessId);
        chatModel.setCreatedAt(System.currentTimeMillis());
        chatModel.setSortId(sortId);
        // Must follow setType, since the switch reads the type.
        setInfoBasedOnType(chatModel);

        return chatModel;
    }

    /**
     * Copies only replyTo's business name, via name and id; body, type, flags and sort id are set
     * fresh by the five-argument overload.
     */
    public static ChatModel createForUserMsg(String body, ChatType type, ChatModel replyTo) {
        return createForUserMsg(body, type, replyTo.getBusinessName(), replyTo.getBusinessViaName(),
                replyTo.getBusinessId());
    }

    /**
     * Copies all 23 fields one by one; strings and enums are immutable, so sharing them keeps the
     * copy independent. A new field has to be added here too, or copies get its default.
     */
    public ChatModel(ChatModel model){
        this.active = model.active;
        this.businessName = model.businessName;
        this.body = model.body;
        this.createdAt = model.createdAt;
        this.agentName = model.agentName;
        this.isHsl = model.isHsl;
        this.businessId = model.businessId;
        this.businessViaName = model.businessViaName;
        this.direction = model.direction;
        this.formId = model.formId;
        this.hasRead = model.hasRead;
        this.id = model.id;
        this.rowId = model.rowId;
        this.messageStatus = model.messageStatus;
        this.modifiedAt = model.modifiedAt;
        this.type = model.type;
        this.gogoMessageType = model.gogoMessageType;
        this.showNotification = model.showNotification;
        this.sortId = model.sortId;
        this.isFeedbackEnabled = model.isFeedbackEnabled;
        this.isPositiveFeedbackSubmitted = model.isPositiveFeedbackSubmitted;
        this.isNegativeFeedbackSubmitted = model.isNegativeFeedbackSubmitted;
        this.isFeedbackCommentSubmitted = model.isFeedbackCommentSubmitted;
    }

    /**
     * Direction and read are set before setInfoBasedOnType, so HSL types get isHsl while the
     * carousel read rule has nothing to change. sortId is set to exactly what
     * ChatDao.getLastSortId returns for businessId. The message status stays null.
     */
    public static ChatModel createForUserMsg(String body, ChatType type, String businessName,
                                             String businessViaName, int businessId) {
        ChatModel chatModel = new ChatModel();
        chatModel.setBody(body);
        chatModel.setType(type);
        chatModel.setBusinessName(businessName);
        chatModel.setBusinessViaName(businessViaName);
        chatModel.setBusinessId(businessId);
        chatModel.setDirection(true);
        chatModel.setHasRead(true);
        chatModel.setCreatedAt(System.currentTimeMillis());
        setInfoBasedOnType(chatModel);
        chatModel.setSortId(ChatDao.getInstance().getLastSortId(businessId));
        return chatModel;
    }

    /**
     * Reads one row by column name; the cursor must be on a row that has each named column,
     * including rowid, since getColumnIndex returns -1 for a missing one. Boolean columns count as
     * true only when they hold exactly 1.
     */
    public ChatModel(Cursor cursor) {
        this.id = cursor.getLong(cursor.getColumnIndex("id"));
        this.body = cursor.getString(cursor.getColumnIndex("body"));
        this.active = cursor.getInt(cursor.getColumnIndex("active")) == 1;
        this.createdAt = cursor.getLong(cursor.getColumnIndex("created_at"));
        this.businessId = cursor.getInt(cursor.getColumnIndex("business_id"));
        this.businessViaName = cursor.getString(cursor.getColumnIndex("business_via_name"));
        this.direction = cursor.getInt(cursor.getColumnIndex("direction")) == 1;
        this.businessName = cursor.getString(cursor.getColumnIndex("business_name"));
        this.modifiedAt = cursor.getString(cursor.getColumnIndex("modified_at"));
        this.sortId = cursor.getInt(cursor.getColumnIndex("sort_id"));
        this.gogoMessageType = cursor.getInt(cursor.getColumnIndex("gogo_message_type"));
        // Stored status uses the getStatus codes; any code other than 1 to 3, e.g. 0 or 4, decodes
        // to UNKNOWN.
        this.messageStatus = MessageStatus.toMessageStatus(cursor.getInt(cursor.getColumnIndex("message_status")));
        this.showNotification = cursor.getInt(cursor.getColumnIndex("show_notification")) == 1;
        this.hasRead = cursor.getInt(cursor.getColumnIndex("has_read")) == 1;
        this.isHsl = cursor.getInt(cursor.getColumnIndex("is_hsl")) == 1;
        this.agentName = cursor.getString(cursor.getColumnIndex("agent_name"));
        // Stored type uses ChatType codes, not ordinals: 19 decodes to HSL_SYSTEM_MESSAGE, while
        // 18 or any unlisted code gives UNKOWN.
        this.type = ChatType.getChatTypeEnum(cursor.getInt(cursor.getColumnIndex("type")));
        this.formId = cursor.getInt(cursor.getColumnIndex("form_id"));
        this.rowId = cursor.getInt(cursor.getColumnIndex("rowid"));
    }

    /**
     * Reached through CREATOR; reads exactly the sequence writeToParcel writes, with the same
     * types in the same order.
     */
    protected ChatModel(Parcel in) {
        this.id = in.readLong();
        this.rowId = in.readLong();
        this.formId = in.readInt();
        this.businessViaName = in.readString();
        this.businessName = in.readString();
        this.active = in.readByte() != 0;
        this.agentName = in.readString();
        this.businessId = in.readInt();
        this.createdAt = in.readLong();
        this.modifiedAt = in.readString();
        this.direction = in.readByte() != 0;
        this.gogoMessageType = in.readInt();
        this.sortId = in.readInt();
        int tmpType = in.readInt();
        // -1 restores a null type; any other value indexes values() as an ordinal, e.g. 9 gives
        // HSL_CAROUSEL.
        this.type = tmpType == -1 ? null : ChatType.values()[tmpType];
        this.hasRead = in.readByte() != 0;
        int tmpMessageStatus = in.readInt();
        // Same scheme as the type: -1 is null, otherwise an ordinal, e.g. 2 gives SENT.
        this.messageStatus = tmpMessageStatus == -1 ? null : MessageStatus.values()[tmpMessageStatus];
        this.showNotification = in.readByte() != 0;
        this.isHsl = in.readByte() != 0;
        this.body = in.readString();
        this.isFeedbackEnabled = in.readByte() != 0;
        this.isPositiveFeedbackSubmitted = in.readByte() != 0;
        this.isNegativeFeedbackSubmitted = in.readByte() != 0;
        this.isFeedbackCommentSubmitted = in.readByte() != 0;
    }

    /**
     * Database codes run 1 to 4, while parcels use ordinals 0 to 3, so the two must not be mixed.
     */
    @Keep
    public enum MessageStatus {

        SENDING(1),
        FAILED(2),
        SENT(3),
        UNKNOWN(4);

        private int status;

        MessageStatus(int status) {
            this.status = status;
        }

        /**
         * Maps a stored code back to a status; 4 and every other value, e.g. 0 or 7, give UNKNOWN.
         */
        public static MessageStatus toMessageStatus(int status){
            if(status == SENDING.getStatus())
           return SENDING;
            if(status == FAILED.getStatus())
              return FAILED;
            if(status == SENT.getStatus())
            return SENT;

            return UNKNOWN;

        }

        public int getStatus() {
            return status;
        }
    }

    /**
     * Codes run 0 to 22 with 18 unused, so from HSL_SYSTEM_MESSAGE on the code is one more than
     * the ordinal.
     */
    @Keep
    public enum ChatType {
        UNKOWN(0),
        TEXT(1),
        EMPTY(2),
        EMOTICON(3),
        FEEDBACK_GIVEN(4),
        FORM(5),
        IMAGE(6),
        CARD(7),
        TYPING_INDICATOR(8),
        HSL_CAROUSEL(9),
        HSL_RECEIPT(10),
        HSL_SMART_ACTION_BUTTON(11),
        HSL_SILENT(12),
        HSL_TAB_LIST(13),
        HSL_TEXT(14),
        HSL_TEXT_QR(15),
        SMART_ACTION(16),
        SMART_ACTION_PAYMENT(17),
        HSL_SYSTEM_MESSAGE(19),
        SPEECH_SESSION(20),
        HSL_NATIVE_ACTION(21),
        SPEED_TEST(22);

        private int type;

        ChatType(int chatType) {
            this.type = chatType;
        }

        /**
         * Compares the code against each listed constant in turn; 0, which is UNKOWN's own code,
         * 18 and any other unmatched number fall through to UNKOWN. A new constant needs its own
         * branch here or rows holding its code load as UNKOWN.
         */
        public static ChatType getChatTypeEnum(int type) {

            if (type == TEXT.getType())
                return TEXT;

            else if (type == EMPTY.getType())
                return EMPTY;

            else if (type == EMOTICON.getType())
                return EMOTICON;

            else if (type == FEEDBACK_GIVEN.getType())
                return FEEDBACK_GIVEN;

            else if (type == FORM.getType())
                return FORM;

            else if (type == IMAGE.getType())
                return IMAGE;

            else if (type == CARD.getType())
                return CARD;

            else if (type == TYPING_INDICATOR.getType())
                return TYPING_INDICATOR;

            else if (type == HSL_CAROUSEL.getType())
                return HSL_CAROUSEL;

            else if (type == HSL_RECEIPT.getType())
                return HSL_RECEIPT;

            else if (type == HSL_SMART_ACTION_BUTTON.getType())
                return HSL_SMART_ACTION_BUTTON;

            else if (type == HSL_SILENT.getType())
                return HSL_SILENT;

            else if (type == HSL_TAB_LIST.getType())
                return HSL_TAB_LIST;

            else if (type == HSL_TEXT.getType())
                return HSL_TEXT;

            else if (type == HSL_TEXT_QR.getType())
                return HSL_TEXT_QR;

            else if (type == SMART_ACTION.getType())
                return SMART_ACTION;

            else if (type == SMART_ACTION_PAYMENT.getType())
                return SMART_ACTION_PAYMENT;

            else if (type == HSL_SYSTEM_MESSAGE.getType())
                return HSL_SYSTEM_MESSAGE;

            else if (type == SPEECH_SESSION.getType())
                return SPEECH_SESSION;

            else if (type == HSL_NATIVE_ACTION.getType())
                return HSL_NATIVE_ACTION;

            else if (type == SPEED_TEST.getType())
                return SPEED_TEST;

            return UNKOWN;
        }

        public int getType() {
            return type;
        }

    }

    /**
     * Android's Parcelable contract finds this field by its name, so it must stay public static
     * final.
     */
    public static final Creator<ChatModel> CREATOR = new Creator<ChatModel>() {
        @Override
        public ChatModel createFromParcel(Parcel source) {
            return new ChatModel(source);
        }

        @Override
        public ChatModel[] newArray(int size) {
            return new ChatModel[size];
        }
    };

}
