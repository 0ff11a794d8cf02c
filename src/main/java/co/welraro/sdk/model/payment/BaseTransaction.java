/*
 * Base type for transactions, exposing a protected amount that subclasses inherit.
 */
package co.welraro.sdk.model.payment;

public class BaseTransaction {
    protected float amount;

    public float getAmount() {
        return amount;
    }
}
