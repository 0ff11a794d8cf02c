/*
 * Holds wallet figures that are fixed at construction, plus a balance that can be changed. The
 * created flag and the three limit and amount values are final, so only setBalance alters an
 * instance afterwards.
 */
package co.welraro.sdk.model;

public class WalletDetails {
    private final boolean created;
    private final float max_wallet_balance_limit;
    private final float credited_amount_month;
    private final float max_credit_limit_month;
    /**
     * Starts at 0.0 and is the one field that setBalance can change.
     */
    private float balance = 0.0f;

    /**
     * Package-private default that gives a wallet that is not created, with every limit and amount
     * at 0.0.
     */
    WalletDetails() {
        this.created = false;
        this.max_wallet_balance_limit = 0.0f;
        this.credited_amount_month = 0.0f;
        this.max_credit_limit_month = 0.0f;
    }

    public float getBalanceLimit() {
        return max_wallet_balance_limit;
    }

    public float getCreditedAmount() {
        return credited_amount_month;
    }

    public float getCreditedAmountLimit() {
        return max_credit_limit_month;
    }

    /**
     * Get user's Wallet Balance
     *
     * @return a float value of user's wallet balance.
     */
    public float getBalance() {
        return balance;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }

    /**
     * @return iff user has a wallet.
     */
    public boolean isCreated() {
        return created;
    }
}
