/*
 * Receives a message action and its text, along with the MessagingActivity that raised it.
 */
package ai.welraro.android.sdk.messaging;

interface MessagingCallback {

    void handleMessageAction(String action, String message, MessagingActivity caller);
}
