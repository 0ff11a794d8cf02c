package co.welraro.sdk.widget.form.presenter;

import co.welraro.sdk.domain.Executor;
import co.welraro.sdk.domain.MainThread;

/**
 * Base of presenters that start interactors: holds the executor and main thread they run on.
 */
public abstract class AbstractPresenter {

    protected Executor executor;
    protected MainThread mainThread;

    public AbstractPresenter(Executor executor, MainThread mainThread) {
        this.executor = executor;
        this.mainThread = mainThread;
    }
}
