package co.welraro.ui.listeners;

/**
 * Callbacks of the OTP screen: status messages, progress, OTP sent, verification started and
 * verified, and clearing after a failed request.
 */
public interface ActionListener extends BaseListener {
    void showStatus(int type, String msg);

    void onOtpVerified(String authCode);

    void onOtpSent();

    void showProgress();

    void onVerificationStarted();

    void clear();
}
