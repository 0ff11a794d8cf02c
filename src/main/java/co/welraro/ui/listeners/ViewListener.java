package co.welraro.ui.listeners;

/**
 * Callbacks for dialogs, enabled state, text, refresh and back navigation.
 */
public interface ViewListener extends BaseListener {
    void showDialog(String title, String msg);

    void setEnabled(boolean enabled);

    void setText2(String text);

    void refresh();

    void reset();

    void onBack();
}
