package co.welraro.referral.model;

import com.google.gson.annotations.SerializedName;

import co.welraro.sdk.model.BaseApiResponse;

/**
 * Reply of /get_referral_code/: the success flag, the server's message, and on success the user's
 * referral code and the text to share with it.
 */
public class ReferralCodeResponse extends BaseApiResponse {

    @SerializedName("message") private String message;
    @SerializedName("referral_code") private String referralCode;
    @SerializedName("share_text") private String shareText;

    public String getMessage() {
        return message;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public String getShareText() {
        return shareText;
    }
}
