/*
 * Turns a BusinessChatSummary into ContentValues keyed by the inbox column names created in
 * DatabaseHelper.onCreate, reading only getters and touching no database state.
 */
package ai.welraro.android.sdk.extensions.cache;

import ai.welraro.android.sdk.data.local.models.ChatModel;
import ai.welraro.android.sdk.extensions.data.models.BusinessChatSummary;

import android.content.ContentValues;

/**
 * Mapper class to convert BusinessChatSummary object to ContentValues for storage in database
 */
public final class InboxValuesMapper {

  public static ContentValues toContentValues(BusinessChatSummary businessChatSummary) {
    ContentValues values = new ContentValues();

    values.put("business_id", businessChatSummary.getBusinessId());
    values.put("business_image_url", businessChatSummary.getImageUrl());
    values.put("business_is_sponsored", businessChatSummary.isSponsored());
    values.put("business_name", businessChatSummary.getBusinessName());
    values.put("business_order", businessChatSummary.getOrder());
    values.put("business_preview_text", businessChatSummary.getPreviewText());
    values.put("business_unread_chats", businessChatSummary.getUnreadChats());
    values.put("business_language_code", businessChatSummary.getLanguageCode());
    // business_via_name is the inbox primary key, so this value decides which row an insert
    // collides with.
    values.put("business_via_name", businessChatSummary.getViaName());

    values.put("last_chat_has_image", businessChatSummary.hasLastChatImage());

    ChatModel.MessageStatus chatStatus = businessChatSummary.getLastChatStatus();
    // With no status the key is left out rather than stored as null: an update then keeps the
    // row's current last_chat_message_status and an insert leaves it NULL.
    if (chatStatus != null) {
      values.put("last_chat_message_status", chatStatus.getStatus());
    }

    values.put("last_chat_row_id", businessChatSummary.getLastChatRowId());
    values.put("last_chat_image_url", businessChatSummary.getLastChatImageUrl());
    values.put("last_chat_text", businessChatSummary.getLastChatText());
    values.put("last_chat_timestamp", businessChatSummary.getLastChatTimestamp());
    return values;
  }
}
