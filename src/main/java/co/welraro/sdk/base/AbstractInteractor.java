package co.welraro.sdk.base;

import co.welraro.sdk.domain.Executor;
import co.welraro.sdk.domain.MainThread;

/**
 * An interactor that runs its work on the executor's background thread and posts results through
 * the main thread.
 */
public abstract class AbstractInteractor implements Interactor {

    protected Executor executor;
    protected MainThread mainThread;

    protected volatile boolean isCanceled;
    protected volatile boolean isRunning;

    public AbstractInteractor(Executor executor, MainThread mainThread) {
        this.executor = executor;
        this.mainThread = mainThread;
    }

    /**
     * The work itself; called on a background thread.
     */
    public abstract void run();

    public abstract void cancel(Object tag, boolean mayInterruptIfRunning);

    public void cancel() {
        isCanceled = true;
        isRunning = false;
    }

    public boolean isRunning() {
        return isRunning;
    }

    public void onFinished() {
        isRunning = false;
        isCanceled = false;
    }

    @Override
    public void execute() {
        isRunning = true;
        executor.execute(this);
    }
}
