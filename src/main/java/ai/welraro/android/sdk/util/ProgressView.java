package ai.welraro.android.sdk.util;

public interface ProgressView {
    void showProgress();

    void hideProgress();

    void showError(String message);
}
