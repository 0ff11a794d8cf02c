package ai.welraro.android.sdk.messaging;

import ai.welraro.android.sdk.data.local.models.Chat;
import ai.welraro.android.sdk.data.local.models.Form;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseBooleanArray;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the registered listeners (open chat screens) what ChatService, ChatMessageSender,
 * MessageCallbackHandler and FormViewHolder report. Events may come from the MQTT thread, so they
 * are delivered on the main thread.
 */
public final class BusinessStatus {

    static final List<MessageListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * User chats that were added and are still being sent.
     */
    static final List<Chat> pendingMessages = new CopyOnWriteArrayList<>();
    private static final SparseBooleanArray typingStatus = new SparseBooleanArray();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BusinessStatus() {
    }

    private static void dispatch(Runnable event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            event.run();
        } else {
            mainHandler.post(event);
        }
    }

    /**
     * The business's typing status as the server reports it. Only a change is passed on.
     */
    public static void updateStatus(int businessId, boolean isTyping) {
        synchronized (typingStatus) {
            if (typingStatus.get(businessId) == isTyping) {
                return;
            }
        }
        setTypingStatus(businessId, isTyping);
    }

    static void setTypingStatus(final int businessId, final boolean isTyping) {
        synchronized (typingStatus) {
            typingStatus.put(businessId, isTyping);
        }
        dispatch(new Runnable() {
            @Override
            public void run() {
                for (MessageListener listener : listeners) {
                    listener.onTypingStatusChanged(businessId, isTyping);
                }
            }
        });
    }

    static void notifyChatAdded(final Chat chat) {
        pendingMessages.add(chat);
        dispatch(new Runnable() {
            @Override
            public void run() {
                for (MessageListener listener : listeners) {
                    listener.onMessageSendingStarted(chat);
                }
            }
        });
    }

    static void notifyChatRemoved(final Chat chat) {
        pendingMessages.remove(chat);
        dispatch(new Runnable() {
            @Override
            public void run() {
                for (MessageListener listener : listeners) {
                    listener.onDelete(chat);
                }
            }
        });
    }

    static void notifyChatFailed(final Chat chat) {
        pendingMessages.remove(chat);
        dispatch(new Runnable() {
            @Override
            public void run() {
                for (MessageListener listener : listeners) {
                    listener.onMessageSendingFailed(chat);
                }
            }
        });
    }

    static void notifyChatReceived(final Chat chat) {
        dispatch(new Runnable() {
            @Override
            public void run() {
                for (MessageListener listener : listeners) {
                    listener.onMessageReceived(chat);
                }
            }
        });
    }

    static void notifyFormReceived(final Chat chat, final Form form) {
        dispatch(new Runnable() {
            @Override
            public void run() {
                for (MessageListener listener : listeners) {
                    listener.onAutoOpenMessageReceived(chat, form);
                }
            }
        });
    }

    /**
     * Removes a chat from the open screens, such as a form chat once its answers are sent.
     */
    public static void removeChat(Chat chat) {
        notifyChatRemoved(chat);
    }

    /**
     * Shows a locally made chat, such as an error message, on the open screens without sending it.
     */
    static void sendChat(Chat chat) {
        notifyChatReceived(chat);
    }

    static void onMessageSent(final Chat chat) {
        pendingMessages.remove(chat);
        dispatch(new Runnable() {
            @Override
            public void run() {
                for (MessageListener listener : listeners) {
                    listener.onMessageSent(chat);
                }
            }
        });
    }

    static void onMessageFailed(Chat chat) {
        notifyChatFailed(chat);
    }
}
