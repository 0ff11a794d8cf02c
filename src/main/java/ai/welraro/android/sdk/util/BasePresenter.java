package ai.welraro.android.sdk.util;

/**
 * Base of a screen's presenter contract; a presenter adds its own actions.
 */
public interface BasePresenter {
}
