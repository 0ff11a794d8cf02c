package ai.welraro.android.sdk.util;

// Implementers override the feedback they show; the others do nothing.
public interface ProgressView {
    default void showProgress() {}

    default void hideProgress() {}

    default void showError(String message) {}
}
