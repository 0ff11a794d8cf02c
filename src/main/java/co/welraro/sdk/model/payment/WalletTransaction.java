/*
 * Describes one wallet transaction entry through read-only getters, adding its fields to the
 * amount inherited from BaseTransaction. No field is assigned anywhere in this class, so each
 * keeps its Java default (null, 0 or false) unless it is set by reflection.
 */
package co.welraro.sdk.model.payment;

public class WalletTransaction extends BaseTransaction {

    private String paymentInfo;

    private String transactionStatus;

    private String recordType;

    private String orderDescription;

    private String voucherType;

    private String createdOn;

    private String description;

    private boolean refundAvailable;

    private String orderRefNumber;

    /**
     * This field is held separately from the inherited amount field, and neither getter derives
     * one from the other.
     */
    private float walletAmount;

    private String createdBy;

    private long uniqueId;

    private String appId;

    private long walletRefNumber;

    private String walletTxnDetailsId;

    private String expiryDate;

    private String type;

    private String paymentRefNumber;

    private float remainingAmount;

    private String iconURL;

    public String getPaymentInfo() {
        return paymentInfo;
    }

    public String getTransactionStatus() {
        return transactionStatus;
    }

    public String getRecordType() {
        return recordType;
    }

    public String getOrderDescription() {
        return orderDescription;
    }

    public String getVoucherType() {
        return voucherType;
    }

    /**
     * Returns the createdOn field, so the transaction date is the creation value as stored.
     */
    public String getTransactionDate() {
        return createdOn;
    }

    public String getDescription() {
        return description;
    }

    /**
     * This boolean getter uses a get prefix rather than is, and it returns false when the field
     * was never set.
     */
    public boolean getRefundAvailable() {
        return refundAvailable;
    }

    public String getOrderRefNumber() {
        return orderRefNumber;
    }

    public float getWalletAmount() {
        return walletAmount;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public long getUniqueId() {
        return uniqueId;
    }

    public String getAppId() {
        return appId;
    }

    public long getWalletRefNumber() {
        return walletRefNumber;
    }

    public String getWalletTxnDetailsId() {
        return walletTxnDetailsId;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public String getType() {
        return type;
    }

    public String getPaymentRefNumber() {
        return paymentRefNumber;
    }

    public float getRemainingAmount() {
        return remainingAmount;
    }

    public String getIconURL() {
        return iconURL;
    }
}
