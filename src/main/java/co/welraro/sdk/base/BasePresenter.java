package co.welraro.sdk.base;

/**
 * Base presenter
 */
public interface BasePresenter<T> {

    /**
     * Attach view to present
     *
     * @param view
     */
    void attach(T view);
}
