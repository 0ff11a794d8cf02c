package co.welraro.ui.listeners;

/**
 * Callbacks of the sign-up screen: entered details, field errors, the congrats message, refresh
 * and sign-up success.
 */
public interface ViewListener extends BaseListener {
    void saveEnteredDetails(String username, String email);

    void showEmailError(boolean emailEmpty);

    void showCongratsMessage(String message);

    void refresh();

    void onSignedUp();

    void showNameError();
}
