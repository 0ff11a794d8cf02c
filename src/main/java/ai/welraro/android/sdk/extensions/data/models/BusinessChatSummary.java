/*
 * One business row in the inbox: a business channel's details together with a summary of its last
 * message. It is filled either from the current row of a database cursor or through setters that
 * return this, so they can be chained. getElementType returns 1, which sets it apart from the
 * banner row (0) among InboxElement items. equals and hashCode compare every field by value, so
 * two summaries built from the same data count as equal.
 */
package ai.welraro.android.sdk.extensions.data.models;

import ai.welraro.android.sdk.data.local.models.ChatModel;

import android.database.Cursor;

public class BusinessChatSummary implements InboxElement {

    // Business related fields
    private int businessId;
    /**
     * The business fields come from the "business_*" columns; lastChatStatus is stored as a
     * MessageStatus, not as the raw int from the cursor.
     */
    private String businessName;
    private String viaName;
    private String previewText;
    private String imageUrl;
    private boolean sponsored;
    private int order;
    private int unreadChats;
    private String languageCode;

    // Last message fields
    private long lastChatRowId;
    private String lastChatText;
    private ChatModel.MessageStatus lastChatStatus;
    private long lastChatTimestamp;
    private boolean lastChatHasImage;
    private String lastChatImageUrl;

    public BusinessChatSummary() {
        // Default Constructor
    }

    /**
     * Reads only the row the cursor is on now and never moves it; the caller must position the
     * cursor first and close it afterwards. Each column is looked up by name, so the query must
     * return these exact aliases.
     */
    public BusinessChatSummary(Cursor cursor) {
        businessId = cursor.getInt(cursor.getColumnIndex("business_id"));
        businessName = cursor.getString(cursor.getColumnIndex("business_name"));
        viaName = cursor.getString(cursor.getColumnIndex("business_via_name"));
        previewText = cursor.getString(cursor.getColumnIndex("business_preview_text"));
        imageUrl = cursor.getString(cursor.getColumnIndex("business_image_url"));
        // Only the stored value 1 counts as true; 0 or any other number gives false.
        sponsored = cursor.getInt(cursor.getColumnIndex("business_is_sponsored")) == 1;
        order = cursor.getInt(cursor.getColumnIndex("business_order"));
        unreadChats = cursor.getInt(cursor.getColumnIndex("business_unread_chats"));
        languageCode = cursor.getString(cursor.getColumnIndex("business_language_code"));
        lastChatRowId = cursor.getLong(cursor.getColumnIndex("last_chat_row_id"));
        lastChatText = cursor.getString(cursor.getColumnIndex("last_chat_text"));
        // The stored int is turned into an enum by MessageStatus.toMessageStatus, so equals can
        // compare it by identity.
        lastChatStatus = ChatModel.MessageStatus.toMessageStatus(cursor.getInt(cursor.getColumnIndex("last_chat_message_status")));
        lastChatTimestamp = cursor.getLong(cursor.getColumnIndex("last_chat_timestamp"));
        // Same rule as sponsored: only 1 means the last message has an image.
        lastChatHasImage = (cursor.getInt(cursor.getColumnIndex("last_chat_has_image")) == 1);
        lastChatImageUrl = cursor.getString(cursor.getColumnIndex("last_chat_image_url"));
    }

    @Override
    public int getElementType() {
        // element type of a business row
        return 1;
    }

    /**
     * Setters return this, so a summary can be built in one chained expression without a cursor.
     */
    public BusinessChatSummary setBusinessId(final int businessId) {
        this.businessId = businessId;

        return this;
    }

    public BusinessChatSummary setBusinessName(final String businessName) {
        this.businessName = businessName;

        return this;
    }

    public BusinessChatSummary setSponsored(final boolean sponsored) {
        this.sponsored = sponsored;

        return this;
    }

    public String getBusinessName() {
        return businessName;
    }

    public BusinessChatSummary setOrder(final int order) {
        this.order = order;

        return this;
    }

    public BusinessChatSummary setViaName(final String viaName) {
        this.viaName = viaName;

        return this;
    }

    public String getViaName() {
        return viaName;
    }

    public String getLastChatText() {
        return lastChatText;
    }

    public String getLastChatImageUrl() {
        return lastChatImageUrl;
    }

    public long getLastChatRowId() {
        return lastChatRowId;
    }

    public ChatModel.MessageStatus getLastChatStatus() {
        return lastChatStatus;
    }

    public boolean hasLastChatImage() {
        return lastChatHasImage;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public long getLastChatTimestamp() {
        return lastChatTimestamp;
    }

    public BusinessChatSummary setUnreadChats(int unreadChats) {
        this.unreadChats = unreadChats;

        return this;
    }

    public int getUnreadChats() {
        return unreadChats;
    }

    public BusinessChatSummary setImageUrl(final String imageUrl) {
        this.imageUrl = imageUrl;

        return this;
    }

    public int getBusinessId() {
        return businessId;
    }

    public int getOrder() {
        return order;
    }

    public BusinessChatSummary setPreviewText(final String previewText) {
        this.previewText = previewText;

        return this;
    }

    public String getPreviewText() {
        return previewText;
    }

    public boolean isSponsored() {
        return sponsored;
    }

    public BusinessChatSummary setLanguageCode(String languageCode) {
        this.languageCode = languageCode;

        return this;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    /**
     * Returns the same field as getLastChatText.
     */
    public String getChatText() {
        return lastChatText;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses instanceof, unlike BannerList's exact class check, so an instance of a subclass can
        // equal a BusinessChatSummary.
        if (!(o instanceof BusinessChatSummary)) {
            return false;
        }

        BusinessChatSummary that = (BusinessChatSummary) o;

        // Primitive fields are compared first, then strings null-safely, so two nulls count as
        // equal while one null and one value do not.
        if (businessId != that.businessId) {
            return false;
        }
        if (sponsored != that.sponsored) {
            return false;
        }
        if (order != that.order) {
            return false;
        }
        if (unreadChats != that.unreadChats) {
            return false;
        }
        if (lastChatRowId != that.lastChatRowId) {
            return false;
        }
        if (lastChatTimestamp != that.lastChatTimestamp) {
            return false;
        }
        if (lastChatHasImage != that.lastChatHasImage) {
            return false;
        }
        if (businessName != null ? !businessName.equals(that.businessName) : that.businessName != null) {
            return false;
        }
        if (viaName != null ? !viaName.equals(that.viaName) : that.viaName != null) {
            return false;
        }
        if (previewText != null ? !previewText.equals(that.previewText) : that.previewText != null) {
            return false;
        }
        if (imageUrl != null ? !imageUrl.equals(that.imageUrl) : that.imageUrl != null) {
            return false;
        }
        if (languageCode != null ? !languageCode.equals(that.languageCode) : that.languageCode != null) {
            return false;
        }
        if (lastChatText != null ? !lastChatText.equals(that.lastChatText) : that.lastChatText != null) {
            return false;
        }
        // The enum is compared with !=, which is correct because each constant has a single
        // instance.
        if (lastChatStatus != that.lastChatStatus) {
            return false;
        }
        return lastChatImageUrl != null ? lastChatImageUrl.equals(that.lastChatImageUrl) : that.lastChatImageUrl == null;
    }

    @Override
    public int hashCode() {
        // Mixes in every field that equals compares, so equal summaries always get equal hashes.
        int result = businessId;
        result = 31 * result + (businessName != null ? businessName.hashCode() : 0);
        result = 31 * result + (viaName != null ? viaName.hashCode() : 0);
        result = 31 * result + (previewText != null ? previewText.hashCode() : 0);
        result = 31 * result + (imageUrl != null ? imageUrl.hashCode() : 0);
        result = 31 * result + (sponsored ? 1 : 0);
        result = 31 * result + order;
        result = 31 * result + unreadChats;
        result = 31 * result + (languageCode != null ? languageCode.hashCode() : 0);
        // A long is folded to an int by XOR-ing its high and low 32 bits; for example, a row id of
        // 5 gives 5, since its high half is 0.
        result = 31 * result + (int) (lastChatRowId ^ (lastChatRowId >>> 32));
        result = 31 * result + (lastChatText != null ? lastChatText.hashCode() : 0);
        result = 31 * result + (lastChatStatus != null ? lastChatStatus.hashCode() : 0);
        result = 31 * result + (int) (lastChatTimestamp ^ (lastChatTimestamp >>> 32));
        result = 31 * result + (lastChatHasImage ? 1 : 0);
        result = 31 * result + (lastChatImageUrl != null ? lastChatImageUrl.hashCode() : 0);
        return result;
    }
}
