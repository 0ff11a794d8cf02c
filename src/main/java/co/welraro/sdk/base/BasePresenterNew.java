package co.welraro.sdk.base;

/**
 * Base interface to be implemented by all presenter classes.
 *
 */
public interface BasePresenterNew {

    /**
     * Presenter hooks named after the lifecycle steps resume, pause, stop and destroy.
     */
    public void resume();

    public void pause();

    public void stop();

    public void destroy();
}
