/*
 * Base Runnable whose empty run subclasses override, holding a mutable atomic attempt count that
 * callers read and change through getAttempts.
 */
package co.welraro.sdk.utils;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class AttemptsAwareRunnable implements Runnable {
    private AtomicInteger attempts;
    public AttemptsAwareRunnable(int attempts) {
        this.attempts = new AtomicInteger(attempts);
    }

    @Override
    public void run() {

    }

    public AtomicInteger getAttempts() {
        return attempts;
    }
}
