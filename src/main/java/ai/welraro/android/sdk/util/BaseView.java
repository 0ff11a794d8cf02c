package ai.welraro.android.sdk.util;

/**
 * Base of a screen's view contract: every view can show an error message.
 */
public interface BaseView {
    void showError(String message);
}
