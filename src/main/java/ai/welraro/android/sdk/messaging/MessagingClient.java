/*
 * Keeps one shared MessagingClient that sends a user's text message to a business channel and
 * holds the listeners for unread message counts. Registering a listener adds it at most once and
 * at once reports a count to that listener alone. When WelraroLib is initialized, the count comes
 * from ChatDao on WelraroAsync; otherwise it is 0. sendMessage looks up the Business by via name,
 * builds a TEXT ChatModel and hands the wrapped Chat to ChatService.
 */
package ai.welraro.android.sdk.messaging;

import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.data.local.DataHelper;
import ai.welraro.android.sdk.data.local.cache.ChatDao;
import ai.welraro.android.sdk.data.local.models.Business;
import ai.welraro.android.sdk.data.local.models.Chat;
import ai.welraro.android.sdk.data.local.models.ChatModel;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.sync.AsyncListener;
import ai.welraro.android.sdk.sync.WelraroAsync;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@Keep
public class MessagingClient {

    /**
     * Created lazily by the first getInstance call; the private constructor leaves this as the
     * only way to get an instance.
     */
    private static MessagingClient messagingClient;

    /**
     * Stays null until the first non-null listener is registered.
     */
    List<MessagingEventListener> messagingEventListener;

    private MessagingClient() {
    }

    public static MessagingClient getInstance() {
        if (messagingClient == null) {
            messagingClient = new MessagingClient();
        }
        return messagingClient;
    }

    public List<MessagingEventListener> getMessagingEventListener() {
        // Returns the field itself, not a copy, and returns null if no listener was ever added.
        return messagingEventListener;
    }

    public void removeMessagingEventListener(MessagingEventListener listener) {
        if (listener != null && messagingEventListener != null) {
            messagingEventListener.remove(listener);
        }
    }

    public void sendMessage(String message, String viaName) {
        try {
            final Business business = DataHelper.getBusiness(viaName);
            final ChatModel chatModel = ChatModel.createForUserMsg(
                    message, ChatModel.ChatType.TEXT, business.getName(), viaName, business.getId());

            ChatService.sendMessage(new Chat(chatModel));
        } catch (NullPointerException e) {
            AnalyticUtils.logException(e);
        }
    }

    public void setMessagingEventListener(MessagingEventListener listener) {

        if (listener == null) {
            return;
        }

        if (messagingEventListener == null) {
            messagingEventListener = new ArrayList<>();
        }

        // A listener already in the list, matched by equals, returns early, so it gets no second
        // initial count.
        if (messagingEventListener.contains(listener)) {
            return;
        }

        messagingEventListener.add(listener);

        if (WelraroLib.isInitialized()) {
            // Only the listener just added is told the count; listeners added earlier are not
            // called here.
            WelraroAsync.get(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    return ChatDao.getInstance().countUnreadMessages();
                }
            }, new AsyncListener<Integer>() {
                @Override
                public void onResponse(Integer unreadCount) {
                    listener.onUnreadMessageCountChanged(unreadCount);
                }
            });
        } else {
            // Before initialization the DAO is not queried, and 0 is reported on the calling
            // thread.
            listener.onUnreadMessageCountChanged(0);
        }
    }
}
