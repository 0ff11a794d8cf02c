package ai.welraro.android.sdk.util;

public interface LifecycleAware {
    void resume();

    void pause();

    void stop();

    void destroy();
}
