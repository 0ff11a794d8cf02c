// Stand-in for CleverTap's account settings (com.clevertap.android.sdk.CleverTapInstanceConfig).
package com.clevertap.android.sdk;

import android.content.Context;

/**
 * createInstance ignores the account ID and token, which CleverTap's config keeps.
 */
public class CleverTapInstanceConfig {

    private CleverTapAPI.LogLevel debugLevel = CleverTapAPI.LogLevel.OFF;

    public static CleverTapInstanceConfig createInstance(Context context, String accountId, String accountToken) {
        return new CleverTapInstanceConfig();
    }

    public void setDebugLevel(CleverTapAPI.LogLevel debugLevel) {
        this.debugLevel = debugLevel;
    }
}
