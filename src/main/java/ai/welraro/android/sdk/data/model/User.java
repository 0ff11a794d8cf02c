package ai.welraro.android.sdk.data.model;

import androidx.annotation.Keep;

/**
 * Expresses an app user
 *
 * Use {@link Builder} to create objects for this type
 */
@Keep
public final class User {
    /**
     * Never null: the constructor substitutes an empty string, so the name getters can split it
     * without a null check.
     */
    final String name;
    String email;

    final String phone;
    boolean otpVerified;

    /**
     * @return email of the user
     */
    public String getEmail() {
        return email;
    }

    /**
     * @return first name of the user
     */
    public String getFirstName() {
        // Splits on single spaces only. "Ada Lovelace" gives "Ada", and an empty name gives "".
        return name.split(" ", -1)[0];
    }

    /**
     * @return last name of the user, or null if the name has a single part
     */
    public String getLastName() {
        // A blank name returns null before splitting. Middle parts are in neither getter: "Mary
        // Ann Smith" gives "Smith". Trailing spaces are dropped by split, so "Ada " has one part
        // and gives null.
        if (name.trim().length() > 0) {
            String[] splits = name.split(" ");
            int length = splits.length;

            if (length > 1) {
                return splits[length - 1];
            }

        }
        return null;
    }

    /**
     * @return full name of the user
     */
    public String getName() {
        return name;
    }

    /**
     * @return phone number of the user
     */
    public String getPhone() {
        return phone;
    }

    /**
     * @return true if otp verification was done from app
     */
    public boolean isOtpVerified() {
        return otpVerified;
    }

    private User(Builder builder) {
        // Email and phone are copied as given and may stay null.
        if (builder.name != null) {
            this.name = builder.name;
        } else {
            this.name = "";
        }
        this.email = builder.email;
        this.phone = builder.phone;
        this.otpVerified = builder.otpVerified;
    }

    /**
     * Builder class for {@link User}
     */
    @Keep
    public final static class Builder {
        String name;
        String email;
        String phone;
        boolean otpVerified;

        public Builder() {
        }

        /**
         * Copies every field of an existing user so a changed copy can be built from it.
         */
        public Builder(User user) {
            this.name = user.name;
            this.email = user.email;
            this.phone = user.phone;
            this.otpVerified = user.otpVerified;
        }

        public User build() {
            return new User(this);
        }

        /**
         * User's email.
         */
        public Builder email(String email) {
            this.email = email;
            return this;
        }

        /**
         * User's full name. Defaults to an empty name if not provided.
         */
        public Builder name(String name) {
            this.name = name;
            return this;
        }

        /**
         * Set true if otp validation is done in app,
         */
        public Builder otpVerified(boolean otpVerified) {
            this.otpVerified = otpVerified;
            return this;
        }

        /**
         * Phone number of the user.
         */
        public Builder phone(String phone) {
            this.phone = phone;
            return this;
        }
    }
}
