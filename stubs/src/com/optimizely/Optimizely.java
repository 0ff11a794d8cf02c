// Stand-in for the Optimizely feature-flag SDK (com.optimizely.Optimizely): no experiment service
// can be reached here, so every live variable keeps the default the code gives it, as an
// offline client with no cached experiments does.
package com.optimizely;

public final class Optimizely {

    public static LiveVariable<String> stringForKey(String key, String defaultValue) {
        return new LiveVariable<>(defaultValue);
    }

    public static LiveVariable<Boolean> booleanForKey(String key, Boolean defaultValue) {
        return new LiveVariable<>(defaultValue);
    }
}
