package co.welraro.sdk.base;

/**
 * Base view
 */
public interface BaseView<T> {

    /**
     * Set {@link BasePresenter} of the {@link BaseView}
     *
     * @param presenter
     */
    void setPresenter(T presenter);
}
