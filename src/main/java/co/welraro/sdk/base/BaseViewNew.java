package co.welraro.sdk.base;

/**
 * Base interface to be implemented by all view classes.
 *
 */
public interface BaseViewNew {

    /**
     * Shows or hides a progress indicator, or shows an error message.
     */
    public void showProgress();

    public void hideProgress();

    public void showError(String message);
}
