package co.welraro.sdk.model.payment;

import com.citrus.sdk.payment.PaymentBill;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * One funding source for a transaction and the share of the amount it pays. All fields are final
 * and fixed at construction.
 */
public class PaymentSource {

    /**
     * Source type constants identifying the kind of source
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceType {
    }

    /**
     * Only the source type values 1 and 2 have constants here.
     */
    public static final int SOURCE_TYPE_CITRUS = 1;
    public static final int SOURCE_TYPE_WELRARO = 2;

    /**
     * The id associated with the source
     */
    private final int source_id;
    /**
     * The amount to be paid from this {@link PaymentSource}
     */
    private final float amount;
    /**
     * The payment id of this source
     */
    private final String payment_id;
    /**
     * The bill object of this source
     */
    private final PaymentBill bill_obj;

    /**
     * Constructor for a payment source without a bill object
     *
     * @param source_id the id associated with the source
     * @param amount    the amount to be paid from the payment option
     */
    public PaymentSource(int source_id, float amount) {
        this(source_id, amount, null);
    }

    /**
     * Constructor for a payment source with a bill object
     *
     * @param source_id the id associated with the source
     * @param amount    the amount to be paid from the source
     * @param bill_obj  the bill object
     */
    public PaymentSource(int source_id, float amount, PaymentBill bill_obj) {
        this.source_id = source_id;
        this.bill_obj = bill_obj;
        this.amount = amount;
        // No constructor takes a payment id, so getPaymentId returns null for any instance made
        // through these constructors.
        payment_id = null;
    }

    public int getSourceId() {
        return source_id;
    }

    public PaymentBill getBillObject() {
        return bill_obj;
    }

    public float getAmount() {
        return amount;
    }

    public String getPaymentId() {
        return payment_id;
    }
}
