/*
 * Holds a referral code with its description and share text, filled from JSON by Gson through the
 * serialized name on each field.
 */
package co.welraro.referral.model;

import com.google.gson.annotations.SerializedName;

public class ReferralCode {
  @SerializedName("referral_code") private String referralCode;
  /**
   * Gson fills this from the JSON key referral_description; getText and setText read and write it.
   */
  @SerializedName("referral_description") private String text;
  @SerializedName("share_text") private String sharingTextCopy;

  public String getReferralCode() {
    return this.referralCode;
  }

  public void setReferralCode(String referralCode) {
    this.referralCode = referralCode;
  }

  public String getText() {
    return this.text;
  }

  public void setText(String description) {
    this.text = description;
  }

  public String getSharingTextCopy() {
    return this.sharingTextCopy;
  }

}
