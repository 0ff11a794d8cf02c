package co.welraro.ui.listeners;

/**
 * Callbacks for status messages, title, progress and completion of an action.
 */
public interface ActionListener extends BaseListener {
    void showStatus(int type, String msg);

    void onOtpVerified(String authCode);

    void onOtpSent();

    void showProgress();

    void onVerificationStarted();

    void clear();
}
