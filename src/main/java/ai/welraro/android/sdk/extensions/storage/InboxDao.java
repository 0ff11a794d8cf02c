/*
 * Maintains the local SQLite "inbox" table. Each row holds one business's details, the last chat
 * shown for that business and an unread counter, and rows are matched mostly by business_via_name.
 * Businesses enter through upsertBusiness or saveInboxFromCursor, and messages enter through
 * updateLastChat. Both read methods go through getInboxByFilter. The writes that change chat or
 * unread state then call InboxListeners.notifyInboxUpdate, the two resets only when a row changed,
 * while business inserts and deletes notify nobody. getInstance creates one shared instance
 * lazily.
 */
package ai.welraro.android.sdk.extensions.storage;

import ai.welraro.android.sdk.InboxUtils;
import ai.welraro.android.sdk.data.local.models.Business;
import ai.welraro.android.sdk.data.local.models.Chat;
import ai.welraro.android.sdk.data.local.models.ChatModel;
import ai.welraro.android.sdk.extensions.InboxListeners;
import ai.welraro.android.sdk.extensions.data.models.BusinessChatSummary;
import ai.welraro.android.sdk.extensions.cache.DatabaseHelper;
import ai.welraro.android.sdk.extensions.cache.InboxValuesMapper;
import ai.welraro.android.sdk.util.TypedMarker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public final class InboxDao implements TypedMarker<BusinessChatSummary> {
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static InboxDao instance;

	InboxDao() {
	}

	public static InboxDao getInstance() {
		if (instance == null) {
			instance = new InboxDao();
		}
		return instance;
	}

	/**
	 * Blanks the last-chat columns of every row whose last_chat_row_id equals rowId and leaves
	 * business details and the unread count alone. It returns the number of rows changed. The
	 * values are the same as in resetLastChatByViaName; only the match column differs.
	 */
	public int resetLastChatById(long rowId) {
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("last_chat_timestamp", 0);
		contentValues.put("last_chat_message_status", ChatModel.MessageStatus.UNKNOWN.getStatus());
		contentValues.put("last_chat_image_url", (String) null);
		contentValues.put("last_chat_has_image", 0);
		contentValues.put("last_chat_text", (String) null);
		contentValues.put("last_chat_row_id", 0);

		int count = db.update("inbox", contentValues, "last_chat_row_id = " + rowId, null);
		if (count > 0) {
			InboxListeners.notifyInboxUpdate();
		}
		return count;
	}

	/**
	 * Uses query as a raw WHERE clause, where null selects all rows, and builds one
	 * BusinessChatSummary per row. Sponsored businesses sort first, then rows sort by
	 * business_order and then by name.
	 */
	public List<BusinessChatSummary> getInboxByFilter(String query) {
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		Cursor cursor = db.query("inbox", null, query, null, null, null, "business_is_sponsored DESC, business_order ASC, business_name ASC");
		List<BusinessChatSummary> inbox = new ArrayList<>();
		if (cursor != null) {
			cursor.moveToFirst();
			// The loop is bounded by getCount rather than by moveToNext's result, so an empty
			// cursor adds nothing even though moveToFirst returned false.
			for (int i = 0; i < cursor.getCount(); ++i, cursor.moveToNext()) {
				inbox.add(new BusinessChatSummary(cursor));
			}
			cursor.close();
		}
		return inbox;
	}

	/**
	 * last_chat_timestamp is in milliseconds, hence the /1000 before SQLite reads it as unix
	 * seconds. For example, a row whose last chat came at 10:00 has its counter cleared by any
	 * call made from 11:00 on.
	 */
	public void clearStaleUnread() {
		ContentValues contentValues = new ContentValues();
		contentValues.put("business_unread_chats", 0);
		// Unread counters are dropped once the last chat is older than an hour
		DatabaseHelper.update("inbox", contentValues, "business_unread_chats <> 0 and datetime(last_chat_timestamp/1000, 'unixepoch' ) <= datetime ('now', '-1 hours')", null);

		// Listeners are notified even when no row was stale.
		InboxListeners.notifyInboxUpdate();
	}

	/**
	 * Mirrors one Business into the inbox. An active business updates the row with the same via
	 * name, or inserts a fresh row with zero unread chats when none exists. An inactive business
	 * deletes its row.
	 */
	public void upsertBusiness(Business business) {
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		// String.valueOf turns a null via name into the text 'null', which is then matched
		// literally.
		String where = "business_via_name = " + DatabaseUtils.sqlEscapeString(String.valueOf(business.getViaName()));
		if (business.isActive()) {
			ContentValues contentValues = new ContentValues();
			contentValues.put("business_preview_text", business.getPreviewText());
			contentValues.put("business_order", business.getOrder());
			contentValues.put("business_image_url", business.getImageUrl());
			contentValues.put("business_id", business.getId());
			contentValues.put("business_is_sponsored", business.isSponsored());
			contentValues.put("business_name", business.getName());
			contentValues.put("business_language_code", business.getLanguageCode());

			// The update leaves the last-chat columns and the unread counter as they are, so an
			// existing conversation survives a business refresh.
			int count = db.update("inbox", contentValues, where, null);
			if (count == 0) {
				BusinessChatSummary businessChatSummary = new BusinessChatSummary();
				businessChatSummary.setBusinessId(business.getId());
				businessChatSummary.setImageUrl(business.getImageUrl());
				businessChatSummary.setSponsored(business.isSponsored());
				businessChatSummary.setBusinessName(business.getName());
				businessChatSummary.setOrder(business.getOrder());
				businessChatSummary.setPreviewText(business.getPreviewText());
				businessChatSummary.setUnreadChats(0);
				businessChatSummary.setViaName(business.getViaName());
				businessChatSummary.setLanguageCode(business.getLanguageCode());
				insertInbox(businessChatSummary);
			}
		} else {
			db.delete("inbox", where, null);
		}
	}

	/**
	 * Records chat as the business's latest message and adjusts its unread count. For HSL chats,
	 * and for non-HSL chats with smart-action params, InboxUtils fills the display columns first.
	 * Whatever they leave unset falls back here: text chats use their body as text, the image flag
	 * defaults to 0 and the image URL to null.
	 */
	public void updateLastChat(Chat chat, Context context) {
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		ChatModel chatModel = chat.getChatModel();

		ContentValues contentValues = new ContentValues();
		boolean isRead = chatModel.hasRead();
		if (chatModel.isHsl()) {
			InboxUtils.fillContentValueForInboxTableForHsl(contentValues, chat.getSmartActionModel(), !isRead);
		} else if (chat.getNonHslSmartActionParams() != null) {
			String body = chatModel.getBody();
			InboxUtils.fillContentValueForInboxTableForNonHsl(chat.getNonHslSmartActionParams(), contentValues, body, !isRead, context, chatModel.fromUser());
		}

		String text = contentValues.getAsString("last_chat_text");
		if (text == null && chatModel.getType() == ChatModel.ChatType.TEXT) {
			text = chatModel.getBody();
		}
		int hasImage = contentValues.containsKey("last_chat_has_image") ? contentValues.getAsInteger("last_chat_has_image") : 0;
		String imageUrl = contentValues.containsKey("last_chat_image_url") ? contentValues.getAsString("last_chat_image_url") : null;
		ChatModel.MessageStatus lastChatStatus = chatModel.getMessageStatus();
		// A missing status is concatenated below as the SQL keyword null.
		Integer lastChatMessageStatus = lastChatStatus != null ? lastChatStatus.getStatus() : null;

		// For example, row id 42 created at 5000 with status 2 and no image starts as "UPDATE
		// inbox SET last_chat_row_id = 42 , last_chat_timestamp = 5000 , last_chat_message_status
		// = 2 , last_chat_has_image = 0".
		String query = "UPDATE inbox SET last_chat_row_id = " + chatModel.getRowId() + " , last_chat_timestamp = " + chatModel.getCreatedAt() + " , last_chat_message_status = " + lastChatMessageStatus + " , last_chat_has_image = " + hasImage;
		if (text == null) {
			query += " , last_chat_text = null";
		} else {

			query += " , last_chat_text = " + DatabaseUtils.sqlEscapeString(text);
		}
		if (imageUrl != null) {
			query += " , last_chat_image_url = " + DatabaseUtils.sqlEscapeString(imageUrl);
		} else {
			query += " , last_chat_image_url = null";
		}
		// A read chat resets the counter to 0. An unread one increments it in place within the
		// same statement.
		if (isRead) {
			query += " , business_unread_chats = 0";
		} else {
			query += " , business_unread_chats = business_unread_chats + 1";
		}
		query += " WHERE business_via_name = " + DatabaseUtils.sqlEscapeString(String.valueOf(chatModel.getBusinessViaName()));
		// Messages not sent by the user only replace an older last chat
		if (!chatModel.fromUser()) {
			// For example, an incoming chat with row id 40 leaves a row whose last_chat_row_id is
			// 42 untouched, including its unread counter. The user's own messages overwrite
			// regardless of order.
			query += " AND last_chat_row_id < " + chatModel.getRowId();
		}
		// execSQL does not report how many rows changed, so listeners are notified whether or not
		// the WHERE matched.
		db.execSQL(query);

		InboxListeners.notifyInboxUpdate();
	}

	public void insertInbox(BusinessChatSummary businessChatSummary) {
		// With CONFLICT_REPLACE, a row that clashes on any unique constraint is deleted and the
		// full new summary takes its place, so earlier last-chat and unread values are not kept.
		DatabaseHelper.getInstance().getWritableDatabase().insertWithOnConflict("inbox", null, InboxValuesMapper.toContentValues(businessChatSummary), SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Copies each remaining cursor row into the inbox through insertInbox. From the default
	 * position before the first row, moveToNext visits every row. Language code is left unset and
	 * unread is 0. The cursor is not closed here, so the caller still owns it.
	 */
	public void saveInboxFromCursor(Cursor cursor) {
		int columnIndexID = cursor.getColumnIndex("id");
		int columnIndexName = cursor.getColumnIndex("name");
		int columnIndexViaName = cursor.getColumnIndex("via_name");
		int columnIndexPreviewText = cursor.getColumnIndex("preview_text");
		int columnIndexImageUrl = cursor.getColumnIndex("image_url");
		int columnIndexSortOrder = cursor.getColumnIndex("sort_order");
		int columnIndexIsSponsoredBusiness = cursor.getColumnIndex("is_sponsored_business");
		while (cursor.moveToNext()) {
			BusinessChatSummary businessChatSummary = new BusinessChatSummary();
			businessChatSummary.setBusinessId(cursor.getInt(columnIndexID));
			businessChatSummary.setImageUrl(cursor.getString(columnIndexImageUrl));
			businessChatSummary.setSponsored(cursor.getInt(columnIndexIsSponsoredBusiness) == 1);
			businessChatSummary.setBusinessName(cursor.getString(columnIndexName));
			businessChatSummary.setOrder(cursor.getInt(columnIndexSortOrder));
			businessChatSummary.setPreviewText(cursor.getString(columnIndexPreviewText));
			businessChatSummary.setUnreadChats(0);
			businessChatSummary.setViaName(cursor.getString(columnIndexViaName));
			insertInbox(businessChatSummary);
		}
	}

	public List<BusinessChatSummary> getInboxByLanguage(String language) {
		// For example, "en" gives business_language_code = 'en', and null gives the text 'null'.
		String where = "business_language_code = " + DatabaseUtils.sqlEscapeString(String.valueOf(language)) + " ";
		return getInboxByFilter(where);
	}

	/**
	 * Applies the same column reset as resetLastChatById, but matches on business_via_name, so
	 * only that business's rows can change.
	 */
	public int resetLastChatByViaName(String viaName) {
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("last_chat_timestamp", 0);
		contentValues.put("last_chat_message_status", ChatModel.MessageStatus.UNKNOWN.getStatus());
		contentValues.put("last_chat_image_url", (String) null);
		contentValues.put("last_chat_has_image", 0);
		contentValues.put("last_chat_text", (String) null);
		contentValues.put("last_chat_row_id", 0);

		int count = db.update("inbox", contentValues, "business_via_name = " + DatabaseUtils.sqlEscapeString(String.valueOf(viaName)), null);
		if (count > 0) {
			InboxListeners.notifyInboxUpdate();
		}
		return count;
	}

	/**
	 * Zeroes one business's unread counter and notifies listeners even if no row matched.
	 */
	public void clearUnreadByViaName(String viaName) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("business_unread_chats", 0);
		DatabaseHelper.update("inbox", contentValues, "business_via_name = " + DatabaseUtils.sqlEscapeString(String.valueOf(viaName)), null);

		InboxListeners.notifyInboxUpdate();
	}
}
