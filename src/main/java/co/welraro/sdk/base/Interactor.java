package co.welraro.sdk.base;

/**
 * Base interactor
 */
public interface Interactor {
    /**
     * Runs a single unit of work, taking no input and returning nothing.
     */
    void execute();
}
