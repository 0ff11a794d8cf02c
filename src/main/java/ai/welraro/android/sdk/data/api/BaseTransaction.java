/*
 * Base model holding a transaction amount that subclasses may set through the protected field.
 */
package ai.welraro.android.sdk.data.api;

import androidx.annotation.Keep;

@Keep
public class BaseTransaction {
    protected float amount;

    public float getAmount() {
        return amount;
    }
}
