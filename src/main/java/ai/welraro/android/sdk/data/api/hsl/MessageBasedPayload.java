/*
 * Adds a message string to the BasePayload fields and serves as the parent of the location,
 * locations and share payloads. The parent's fields are parcelled first and the message after
 * them. Each subclass appends its own fields after the message, so the order here fixes where
 * their reads begin.
 */
package ai.welraro.android.sdk.data.api.hsl;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class MessageBasedPayload extends BasePayload {

    String message;

    public String getMessage() {
        return message;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.message);
    }

    /**
     * Package-private. LocationBasedPayload passes its message, text and type up through this
     * constructor.
     */
    MessageBasedPayload(String message, String text, String type) {
        super(text, type);
        this.message = message;
    }

    protected MessageBasedPayload(Parcel in) {
        super(in);
        this.message = in.readString();
    }

    public MessageBasedPayload() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MessageBasedPayload> CREATOR = new Parcelable.Creator<MessageBasedPayload>() {
        @Override
        public MessageBasedPayload createFromParcel(Parcel source) {
            return new MessageBasedPayload(source);
        }

        @Override
        public MessageBasedPayload[] newArray(int size) {
            return new MessageBasedPayload[size];
        }
    };
}
