/*
 * Turns a ChatModel into a ContentValues row for the chat table, with one put per column taken
 * from the model's getters. It keeps no state, so the keys here must match the chat table's column
 * names.
 */
package ai.welraro.android.sdk.data.local.db;

import ai.welraro.android.sdk.data.local.models.ChatModel;

import android.content.ContentValues;

public final class ChatTable {

    public static ContentValues toContentValues(ChatModel chatModel) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("id", chatModel.getId());
        contentValues.put("active", chatModel.isActive());
        contentValues.put("agent_name", chatModel.getAgentName());
        contentValues.put("body", chatModel.getBody());
        contentValues.put("business_id", chatModel.getBusinessId());
        contentValues.put("business_via_name", chatModel.getBusinessViaName());
        contentValues.put("business_name", chatModel.getBusinessName());
        contentValues.put("created_at", chatModel.getCreatedAt());
        // The direction column stores the boolean from fromUser(), not a separate direction value.
        contentValues.put("direction", chatModel.fromUser());
        contentValues.put("gogo_message_type", chatModel.getGogoMessageType());
        contentValues.put("form_id", chatModel.getFormId());
        contentValues.put("modified_at", chatModel.getModifiedAt());
        contentValues.put("sort_id", chatModel.getSortId());
        // The type column stores the enum's getType() value, not its name, and a null type throws
        // NullPointerException here.
        contentValues.put("type", chatModel.getType().getType());
        contentValues.put("has_read", chatModel.hasRead());
        // When the status is null, the key is left out. An insert then gives the column its
        // default value, and an update keeps the stored status unchanged.
        ChatModel.MessageStatus messageStatus = chatModel.getMessageStatus();
        if (messageStatus != null) {
            contentValues.put("message_status", messageStatus.getStatus());
        }
        contentValues.put("show_notification", chatModel.isShowNotification());
        contentValues.put("is_hsl", chatModel.isHsl());

        return contentValues;
    }
}
