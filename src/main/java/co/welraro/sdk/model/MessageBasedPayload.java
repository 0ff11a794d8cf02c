/*
 * Adds a message string to BasePayload and writes it to Parcels after the base fields, so
 * subclasses such as LocationBasedPayload append their own fields after message.
 */
package co.welraro.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageBasedPayload extends BasePayload {

    String message;

    public String getMessage() {
        return message;
    }

    public MessageBasedPayload() { }

    MessageBasedPayload(String message, String text, String layout) {
        super(text, layout);
        this.message = message;
    }

    protected MessageBasedPayload(Parcel in) {
        super(in);
        // Read after super(in) because writeToParcel writes message after the base fields, and the
        // two orders must stay aligned.
        this.message = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.message);
    }

    public static final Parcelable.Creator<MessageBasedPayload> CREATOR = new Parcelable.Creator<MessageBasedPayload>() {
        @Override
        public MessageBasedPayload createFromParcel(Parcel in) {
            return new MessageBasedPayload(in);
        }

        @Override
        public MessageBasedPayload[] newArray(int size) {
            return new MessageBasedPayload[size];
        }
    };
}
