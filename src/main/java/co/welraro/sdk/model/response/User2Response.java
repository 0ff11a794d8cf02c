/*
 * User record with an id, password, user name, mobile number, wallet details and two flags; unlike
 * the other responses here, it does not extend BaseApiResponse.
 */
package co.welraro.sdk.model.response;

import co.welraro.sdk.model.WalletDetails;

public class User2Response {

    private final String id;
    private final String password;
    private final String user_name;
    private final boolean waiting;
    private final String mobile_no = null;
    private final WalletDetails wallet_details = null;
    private final boolean referral_used;

    /**
     * Sets the final fields to null or false, while mobile_no and wallet_details get null from
     * their declarations, so every getter yields a default unless reflection writes the fields.
     */
    User2Response() {
        waiting = false;
        user_name = null;
        password = null;
        id = null;
        referral_used = false;
    }

    public String getId() {
        return id;
    }

    public String getPassword() {
        return password;
    }

    public String getUserName() {
        return user_name;
    }

    public boolean isWaiting() {
        return waiting;
    }

    public String getMobileNo() {
        return mobile_no;
    }

    public WalletDetails getWalletDetails() {
        return wallet_details;
    }

    public boolean isReferralUsed() {
        return referral_used;
    }
}
