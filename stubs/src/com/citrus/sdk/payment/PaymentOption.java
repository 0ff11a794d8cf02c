// Stand-in for the Citrus payment SDK's way to pay (com.citrus.sdk.payment.PaymentOption).
package com.citrus.sdk.payment;

import android.content.Context;
import android.graphics.drawable.Drawable;

public abstract class PaymentOption {

    /** The stand-in ships no bank or card artwork, so there is no icon. */
    public Drawable getOptionIcon(Context context) {
        return null;
    }
}
