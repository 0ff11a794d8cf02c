package ai.welraro.android.sdk.data.local.cache;

import ai.welraro.android.sdk.ExtensionApi;
import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.WelraroSingleton;
import ai.welraro.android.sdk.data.api.model.ChatElement;
import ai.welraro.android.sdk.data.local.db.DatabaseHelper;
import ai.welraro.android.sdk.data.local.models.Chat;
import ai.welraro.android.sdk.data.local.models.ChatModel;
import ai.welraro.android.sdk.internal.ChatHelper;
import ai.welraro.android.sdk.internal.DatabaseCallable;
import ai.welraro.android.sdk.sync.AsyncListener;
import ai.welraro.android.sdk.sync.WelraroAsync;
import ai.welraro.android.sdk.util.ValidationUtils;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Singleton that pairs chat table writes with extension API inbox updates in one transaction,
 * refreshing the unread count only after commit.
 */
public class ChatManager {

    final ChatDao repository;
    private static ChatManager instance;

    private final ExtensionApi extensionApi;

    private ChatManager(ChatDao repository) {
        this.repository = repository;
        this.extensionApi = WelraroSingleton.INSTANCE.getExtensionApi();
    }

    /**
     * Silent chats, system messages and quick replies without text are kept out of the extension
     * API updates; all three checks must fail to store.
     */
    private boolean shouldStoreChat(Chat chat) {
        ChatModel.ChatType chatType = chat.getChatModel().getType();
        boolean isSilent = chatType == ChatModel.ChatType.HSL_SILENT;
        boolean isSystemMessage = chatType == ChatModel.ChatType.HSL_SYSTEM_MESSAGE;
        return !isSilent && !chat.isQrWithoutText() && !isSystemMessage;
    }

    public void saveChatAndNotify(Chat chat) {
        persistChat(chat, true);
    }

    public void deleteChat(Chat chat) {
        ChatModel chatModel = chat.getChatModel();
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        boolean chatUpdated = false;
        // The row delete and the inbox update share one transaction so they commit together.
        db.beginTransaction();
        repository.deleteChat(chatModel);
        if (shouldStoreChat(chat)) {
            chatUpdated = extensionApi.updateAfterChatDelete(chatModel.getRowId()) > 0;
        }
        db.setTransactionSuccessful();
        db.endTransaction();

        // Refreshed only after the transaction ends and only if the extension reported changed
        // rows.
        if (chatUpdated) {
            ChatHelper.updateUnreadCount();
        }
    }

    /**
     * Same as deleteChat, except the row is deactivated rather than deleted.
     */
    public void deleteChatLocally(Chat chat) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        ChatModel chatModel = chat.getChatModel();
        boolean chatUpdated = false;
        db.beginTransaction();
        repository.deactivateChat(chatModel);
        if (shouldStoreChat(chat)) {
            chatUpdated = extensionApi.updateAfterChatDelete(chatModel.getRowId()) > 0;
        }
        db.setTransactionSuccessful();
        db.endTransaction();

        if (chatUpdated) {
            ChatHelper.updateUnreadCount();
        }
    }

    /**
     * Updates the stored row and returns the affected count; with 0 rows neither the extension nor
     * the unread count is touched.
     */
    public int insertChat(Chat chat) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        int affectedRows = 0;
        db.beginTransaction();
        affectedRows = repository.updateChat(chat.getChatModel());
        if (affectedRows != 0 && shouldStoreChat(chat)) {
            extensionApi.updateAfterChatInsert(chat, WelraroLib.getSdkContext());
        }
        db.setTransactionSuccessful();
        db.endTransaction();

        if (affectedRows != 0) {
            ChatHelper.updateUnreadCount();
        }
        return affectedRows;
    }

    public void markBusinessChatsRead(final String viaName) {

        // Runs through WelraroAsync with no listener; the business's read flags and its unread
        // count are zeroed in one transaction.
        WelraroAsync.get(new DatabaseCallable<Object>() {
            @Override
            public Object call(SQLiteDatabase db) {
                db.beginTransaction();
                repository.markReadByBusinessViaName(db, viaName);
                extensionApi.markUnreadCountToZeroForBusiness(viaName);
                db.setTransactionSuccessful();
                db.endTransaction();
                return null;
            }
        }, null);
    }

    /**
     * Created lazily on first call.
     */
    public static ChatManager getInstance() {
        if (instance == null) {
            instance = new ChatManager(ChatDao.getInstance());
        }
        return instance;
    }

    public void saveChat(Chat chat) {
        persistChat(chat, false);
    }

    /**
     * updateListeners is passed to the repository save; the unread count refresh waits for the
     * listener, after the background commit.
     */
    private void persistChat(final Chat chat, final boolean updateListeners) {
        // Adds the chat to the database on a background thread.
        WelraroAsync.get(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {

                ChatModel chatModel = chat.getChatModel();

                SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
                boolean chatUpdated = false;
                db.beginTransaction();
                repository.save(chatModel, updateListeners);
                if (shouldStoreChat(chat)) {
                    extensionApi.updateAfterChatInsert(chat, WelraroLib.getSdkContext());
                    chatUpdated = true;
                }

                db.setTransactionSuccessful();
                db.endTransaction();

                // True only when the chat passed shouldStoreChat, so the listener skips the
                // refresh otherwise.
                return chatUpdated;
            }
        }, new AsyncListener<Boolean>() {
            @Override
            public void onResponse(Boolean chatUpdated) {
                if (chatUpdated) {
                    ChatHelper.updateUnreadCount();
                }
            }
        });
    }

    public void clearInbox(String viaName) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        db.beginTransaction();
        repository.deactivateByBusinessViaName(db, viaName);
        extensionApi.clearChatDataFromInbox(viaName);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * The caller supplies the database; local read marking and the extension's older-than-one-hour
     * marking commit together.
     */
    public void markOldChatsRead(SQLiteDatabase db) {
        db.beginTransaction();
        repository.markOldChatsRead(db);
        extensionApi.markAllChatsOlderThanOneHourAsRead();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * latestChatModel must be non-null. If the last loaded chat has its row id and type, that chat
     * is dropped and its createdAt copied onto latestChatModel, so the caller's object is changed.
     */
    public List<ChatElement> getChatHistory(ChatModel latestChatModel, int businessId) {

        List<Chat> chatsFromCursor = repository.getSubsequentChats(latestChatModel, businessId);
        List<ChatElement> chatElements = filterChatHistory(chatsFromCursor);

        if (!chatElements.isEmpty()) {
            // The cast holds because filterChatHistory only adds Chat instances.
            Chat largestChat = (Chat)chatElements.get(chatElements.size() - 1);
            ChatModel largestChatModel = largestChat.getChatModel();

            boolean overlappingMessage = (largestChatModel.getRowId() == latestChatModel.getRowId()) &&
                    (largestChatModel.getType() == latestChatModel.getType());

            if (overlappingMessage) {
                // Remove the overlapping element and carry its timestamp over to the given chat model.
                chatElements.remove(largestChat);
                latestChatModel.setCreatedAt(largestChatModel.getCreatedAt());
            }
        }
        return chatElements;
    }

    /**
     * The first chat is always kept. Every later HSL_TEXT_QR chat is dropped from the result, and
     * one with null or empty text is also deleted from storage. Example: [QR, text, QR without
     * text] returns [QR, text] and deletes the third.
     */
    List<ChatElement> filterChatHistory(List<Chat> chats) {
        int counter = 0;
        List<ChatElement> filteredChatElements = new ArrayList<>();

        for (Chat chatElement : chats) {
            ChatModel cModel = chatElement.getChatModel();
            if (counter != 0 && cModel.getType() == ChatModel.ChatType.HSL_TEXT_QR) {
                // Text quick replies after the first chat are left out; those without text are also deleted.
                String quickReplyText = chatElement.getSmartActionModel().getText();
                if (!ValidationUtils.notNullNonEmpty(quickReplyText)) {
                    deleteChat(chatElement);
                }
            } else {
                filteredChatElements.add(chatElement);
            }
            counter++;
        }
        return filteredChatElements;
    }

    /**
     * Applies the same quick-reply filtering as history loading, so reading can delete rows.
     */
    public List<ChatElement> getChatsFromRowId(long rowId, int businessId) {

        List<Chat> chats = repository.getChatsAfter(businessId, rowId, null);
        return filterChatHistory(chats);
    }
}
