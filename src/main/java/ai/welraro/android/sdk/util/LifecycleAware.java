package ai.welraro.android.sdk.util;

// Implementers override the lifecycle steps they use; the others do nothing.
public interface LifecycleAware {
    default void resume() {}

    default void pause() {}

    default void stop() {}

    default void destroy() {}
}
