// Stand-in for an Optimizely live variable (a feature flag read with get()).
package com.optimizely;

public class LiveVariable<T> {

    private final T defaultValue;

    LiveVariable(T defaultValue) {
        this.defaultValue = defaultValue;
    }

    public T get() {
        return defaultValue;
    }
}
