// Stand-in for the Facebook SDK entry point (com.facebook.FacebookSdk): no Facebook service can be
// reached here, so initialising does nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    public static void sdkInitialize(Context applicationContext) {
    }
}
