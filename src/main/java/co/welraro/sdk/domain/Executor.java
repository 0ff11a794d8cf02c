/*
 * Contract for running an AbstractInteractor; each implementation decides how.
 */
package co.welraro.sdk.domain;

import co.welraro.sdk.base.AbstractInteractor;

public interface Executor {
    void execute(final AbstractInteractor interactor);
}
