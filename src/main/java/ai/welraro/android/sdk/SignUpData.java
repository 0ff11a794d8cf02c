/*
 * Carries a user's sign-up details (name, phone, email, an auth type with optional id and token,
 * and a map of extra string pairs) and lets them pass between Android components as a Parcelable.
 * Code builds instances through Builder.build(), which checks the phone and auth id, may rewrite
 * the phone, and then hands the builder to the private constructor. writeToParcel and the Parcel
 * constructor handle the same seven values in the same order, and CREATOR relies on that order to
 * rebuild an instance.
 */
package ai.welraro.android.sdk;

import ai.welraro.android.sdk.util.ValidationUtils;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

@Keep
public final class SignUpData implements Parcelable {
    /**
     * build() compares the auth type only against AUTH_TYPE_BASIC. Any other value, including null
     * or a string outside these four, makes an auth id required.
     */
    public static final String AUTH_TYPE_BASIC = "basic";
    public static final String AUTH_TYPE_IIFL = "iifl_partner_auth";
    public static final String AUTH_TYPE_OTP = "otp";
    public static final String AUTH_TYPE_THIRD_PARTY = "third_party";

    /**
     * Set to "" when the builder had no name, so an instance made through Builder never holds null
     * here.
     */
    @NonNull
    String userFullName;
    @Nullable
    String userPhone;
    @Nullable
    String userEmail;
    @NonNull
    String authType;
    @Nullable
    String authId;
    @Nullable
    String authToken;
    /**
     * Holds the same map object the builder was given, so later changes to that map show here; an
     * instance rebuilt from a parcel gets its own map.
     */
    @Nullable
    HashMap<String, String> customData;

    private SignUpData(Builder builder) {
        if (builder.userFullName != null) {
            this.userFullName = builder.userFullName;
        } else {
            userFullName = "";
        }
        this.userPhone = builder.userPhone;
        this.userEmail = builder.userEmail;
        this.authType = builder.authType;
        this.authId = builder.authId;
        this.authToken = builder.authToken;
        this.customData = builder.customData;
    }

    /**
     * Reads the values in exactly the order writeToParcel writes them. Reordering one side without
     * the other would put each string into the wrong field.
     */
    protected SignUpData(Parcel in) {
        userFullName = in.readString();
        userPhone = in.readString();
        userEmail = in.readString();
        authType = in.readString();
        authId = in.readString();
        authToken = in.readString();
        // Unchecked cast, which holds because writeToParcel wrote this value from a
        // HashMap<String, String>.
        customData = (HashMap<String, String>) in.readSerializable();
    }

    /**
     * The platform looks up this static field named CREATOR to rebuild instances from a parcel.
     */
    public static final Parcelable.Creator<SignUpData> CREATOR = new Parcelable.Creator<SignUpData>() {
        @Override
        public SignUpData createFromParcel(Parcel in) {
            return new SignUpData(in);
        }

        @Override
        public SignUpData[] newArray(int size) {
            return new SignUpData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userFullName);
        dest.writeString(userPhone);
        dest.writeString(userEmail);
        dest.writeString(authType);
        dest.writeString(authId);
        dest.writeString(authToken);
        // The map goes through Java serialization, which HashMap supports, and is read back with
        // readSerializable.
        dest.writeSerializable(customData);
    }

    @Keep
    public static final class Builder {
        @NonNull
        String userFullName;

        @Nullable
        String userPhone;

        @Nullable
        String userEmail;

        @NonNull
        String authType;

        @Nullable
        String authId;

        @Nullable
        String authToken;

        @Nullable
        HashMap<String, String> customData;

        /**
         * Only the auth type is set up front. Every other field stays null until its setter runs,
         * and a null name becomes "" in the built instance.
         */
        public Builder(String authType) {
            this.authType = authType;
        }

        /**
         * Copies every field of an existing instance, sharing its customData map, so a caller can
         * change a few values and build an edited copy that goes through the same checks again.
         */
        public Builder(@NonNull SignUpData signUpData) {
            this.userFullName = signUpData.userFullName;
            this.userPhone = signUpData.userPhone;
            this.userEmail = signUpData.userEmail;
            this.authType = signUpData.authType;
            this.authId = signUpData.authId;
            this.authToken = signUpData.authToken;
            this.customData = signUpData.customData;
        }

        /**
         * Each setter stores its value and returns this builder for chaining; nothing is checked
         * until build().
         */
        public Builder userFullName(@NonNull String userFullName) {
            this.userFullName = userFullName;
            return this;
        }

        public Builder userPhone(@Nullable String userPhone) {
            this.userPhone = userPhone;
            return this;
        }

        public Builder userEmail(@Nullable String userEmail) {
            this.userEmail = userEmail;
            return this;
        }

        public Builder authId(@Nullable String authId) {
            this.authId = authId;
            return this;
        }

        public Builder authToken(@Nullable String authToken) {
            this.authToken = authToken;
            return this;
        }

        public Builder customData(@Nullable HashMap<String, String> customData) {
            this.customData = customData;
            return this;
        }

        /**
         * Checks the phone before the auth id, so a bad phone throws first. The phone check may
         * also replace userPhone on this builder before the new instance copies it.
         */
        public SignUpData build() {
            // The phone is checked only when ValidationUtils.notNullNonEmpty(userPhone) returns
            // true; otherwise it is copied as is.
            if (ValidationUtils.notNullNonEmpty(userPhone)) {
                validatePhoneNumber(userPhone, true, "SignUpData Builder - User's Phone Number");
            }

            // Every auth type except basic, null included, must pass this auth id check.
            if (!AUTH_TYPE_BASIC.equals(authType)) {
                ValidationUtils.notNullNonEmpty(authId, true, "SignUpData Builder - Auth ID");
            }

            return new SignUpData(this);
        }

        /**
         * Rejects values shorter than ten characters, then keeps the last ten, trimmed, and stores
         * them in userPhone if they parse as a long. For "00 1234567890" (13 characters),
         * substring(3) gives "1234567890", which parses, so userPhone becomes "1234567890". For
         * "12345-6789", all ten characters are kept, parsing fails, and it throws.
         */
        private void validatePhoneNumber(String phoneNumber, boolean validatePhoneNumber, CharSequence fieldLabel) {

            // build() passes true, so from there any value under ten characters throws here.
            if (phoneNumber.length() < 10 && validatePhoneNumber) {
                throw new IllegalStateException(
                        fieldLabel + " cannot be less than 10 characters"
                );
            }

            // Drops everything before the last ten characters; trim then strips whitespace at the
            // ends of that window.
            String authPhoneNumber = phoneNumber.substring(phoneNumber.length() - 10).trim();

            try {
                //noinspection ResultOfMethodCallIgnored
                Long.parseLong(authPhoneNumber);
                userPhone = authPhoneNumber;
            } catch (NumberFormatException exception) {
                if (validatePhoneNumber) {
                    throw new IllegalStateException(
                            fieldLabel + " is not a valid number"
                    );
                }
            }
        }

    }
}
