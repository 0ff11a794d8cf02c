package co.welraro.ui.listeners;

/**
 * Callbacks for dialogs, enabled state, text, refresh and back navigation.
 */
public interface ViewListener extends BaseListener {
    void saveEnteredDetails(String username, String email);

    void showEmailError(boolean emailEmpty);

    void showCongratsMessage(String message);

    void refresh();

    void onSignedUp();

    void showNameError();
}
