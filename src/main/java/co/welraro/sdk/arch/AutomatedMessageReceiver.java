package co.welraro.sdk.arch;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.welraro.sdk.analytics.Analytics;
import co.welraro.sdk.database.Chat;
import co.welraro.sdk.preferences.Preferences;
import co.welraro.sdk.smartaction.SmartActionsHelper;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Delivers a JSON array of chats one at a time. Each alarm delivers the chat at its index and then
 * schedules the next index, so the array is played out as a chain.
 */
public class AutomatedMessageReceiver extends BroadcastReceiver {

    public static enum TypingSpeed {
        /**
         * Every speed has the value 8, so the chosen speed does not change the computed delay.
         */
        FAST(8), MEDIUM(8), SLOW(8);
        private int speed;

        TypingSpeed(int speed) {
            this.speed = speed;
        }

        public int getSpeed() {
            return speed;
        }
    }

    public static final String EXTRA_CHATS = "CHATS";
    public static final String EXTRA_DELAY = "DELAY";
    public static final String EXTRA_INDEX = "INDEX";
    public static final String EXTRA_LOG = "LOG";
    public static final String EXTRA_SPEED = "SPEED";

    private static String INTENT_ACTION = AutomatedMessageReceiver.class.getName();

    /**
     * Schedules a single chat with a delay of 3000 and medium typing speed.
     *
     * @param context
     * @param chat
     * @throws JSONException
     */
    public static void receiveMessageIn(Context context, Chat chat) throws JSONException {
        JSONArray array = new JSONArray();
        array.put(chat.toJSON());
        // 3000 only needs to be greater than 0 to switch on the text-length delay; the value
        // itself is recomputed.
        receiveMessagesIn(context, array, 3000, TypingSpeed.MEDIUM);
    }

    public static void receiveMessagesIn(Context context, JSONArray array, long delay, TypingSpeed typingSpeed) {
        receiveMessagesIn(context, array, delay, false, typingSpeed);
    }

    public static void receiveMessagesIn(Context context, JSONArray array, long delay, boolean shouldLog, TypingSpeed typingSpeed) {
        receiveMessagesIn(context, array, delay, shouldLog, 0, typingSpeed);
    }

    /**
     * index must be inside the array. Otherwise getJSONObject throws JSONException, which is
     * swallowed, and nothing is scheduled.
     */
    public static void receiveMessagesIn(Context context, JSONArray array, long delay, boolean shouldLog, int index, TypingSpeed typingSpeed) {
        try {
            if (array.length() > 0) {
                Chat chat = new Chat(array.getJSONObject(index));

                // If actual delay requested is greater than zero, adjust delay based on length of
                // message text.
                if (delay > 0) {
                    // The requested delay only acts as a switch. For example, 60 characters at
                    // speed 8 give 60*1000/8 = 7500 ms, which is capped to 1000 below. Any text of
                    // 8 or more characters hits the cap. A delay of 0 or less passes through
                    // unchanged.
                    delay = chat.READABLE_TEXT.length() * 1000 / typingSpeed.getSpeed();

                    // Cap max delay to 1000
                    if (delay > 1000) {
                        delay = 1000;
                    }
                }

                // Show typing indicator only if delay is >= 500
                if (delay >= 500) {
                    // The typing indicator fires 100 ms from now, ahead of the message alarm.
                    // onReceive clears it when the message arrives.
                    AutomatedMessageTypingReceiver.receiveMessagesIn(context, index, 100,
                            chat.BUSINESS.getId());
                }

                Intent intent = new Intent(context, AutomatedMessageReceiver.class);
                intent.putExtra(EXTRA_CHATS, array.toString());
                intent.putExtra(EXTRA_DELAY, delay);
                intent.putExtra(EXTRA_LOG, shouldLog);
                intent.putExtra(EXTRA_INDEX, index);
                intent.putExtra(EXTRA_SPEED, typingSpeed);

                intent.setAction(INTENT_ACTION);

                // The request code is businessId*10000 + index, so each business and position gets
                // its own alarm. Rescheduling the same pair replaces the pending alarm and its
                // extras. An index of 10000 or more reaches the codes of the next business id.
                long timeToSend = System.currentTimeMillis() + delay;
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                        chat.BUSINESS.getId() * 10000 + index,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                        .set(AlarmManager.RTC_WAKEUP, timeToSend, pendingIntent);
            }
        } catch (JSONException e) {
            // Nothing is done
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only broadcasts carrying the action set in receiveMessagesIn are handled.
        if (intent.getAction() != null && intent.getAction().equals(INTENT_ACTION)) {
            String chats = intent.getStringExtra(EXTRA_CHATS);
            long delay = intent.getLongExtra(EXTRA_DELAY, 0);
            boolean shouldLog = intent.getBooleanExtra(EXTRA_LOG, false);
            int index = intent.getIntExtra(EXTRA_INDEX, 0);
            TypingSpeed typingSpeed = (TypingSpeed) intent.getSerializableExtra(EXTRA_SPEED);

            if (chats != null) {
                try {
                    JSONArray array = new JSONArray(chats);

                    // The following is validation to self assure, that the array of messages have
                    // a greater size than the next index
                    if (array.length() > index) {

                        final Chat chat = new Chat(array.getJSONObject(index));

                        // Send message to ChatService for all the observers
                        ChatService.messageReceived(chat);

                        // Typing is cleared only after the chat has been handed to observers, so
                        // the indicator disappears when the message appears.
                        TypingStatusManager.setStatus(chat.BUSINESS.getId(), false);
                        ChatService.onTypingStatusChanged(false);

                        // Log SDK messages to the server
                        if (shouldLog) {

                            new ChatLog(Preferences.getUserId(), chat).log();
                        }

                        // If the next message contains the form action, deliver it right away
                        // instead of scheduling it
                        if (array.length() > index + 1) {
                            // A next chat whose body contains "{form key}" is delivered in this
                            // same pass. The chain ends there, and no chat after the form is
                            // scheduled.
                            if (array.getJSONObject(index + 1).getString("body")
                                    .contains("{" + SmartActionsHelper.Actions.FORM.key + "}")) {
                                final Chat chatForm =
                                        new Chat(array.getJSONObject(index + 1));
                                // Send message to ChatService for all the observers
                                ChatService.messageReceived(chatForm);

                                // Log the following messages, which are send by the bot
                                if (shouldLog) {

                                    new ChatLog(Preferences.getUserId(), chatForm).log();
                                }
                            }

                            // For all other occasion we let this chain go
                            else {
                                // Later hops are scheduled with shouldLog false, so only chats
                                // delivered in the first pass are logged to the server.
                                receiveMessagesIn(context, array, delay, false, index + 1, typingSpeed);
                            }
                        }
                    }
                } catch (JSONException e) {
                    Analytics.onExceptionThrown(e, AutomatedMessageReceiver.class.getSimpleName());
                }
            }
        }
    }
}
