/*
 * Contract for a dialog that shows a message with one confirm button, tracks visibility and online
 * state, and handles incoming messages.
 */
package ai.welraro.android.sdk.util;

public interface DialogView {
    void showDialog(String title, String message, String positiveButtonText, DialogListener listener);

    boolean isShowing();

    void show();

    void hide();

    void reset();

    boolean isOnline();

    void handleMessage(String message, String viaName, String language, DialogListener backToOnlineListener);

    interface DialogListener {
        void onConfirm();
    }
}
