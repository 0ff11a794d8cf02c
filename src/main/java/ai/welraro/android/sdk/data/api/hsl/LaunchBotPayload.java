/*
 * Adds an integer taken from the JSON key gogo_message_type to the BasePayload fields and parcels
 * it after them. The Parcel constructor is the only constructor declared here, and its read order
 * has to match writeToParcel.
 */
package ai.welraro.android.sdk.data.api.hsl;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class LaunchBotPayload extends BasePayload {

    @SerializedName("gogo_message_type")
    int gogoMessageType;

    protected LaunchBotPayload(Parcel in) {
        super(in);
        // Read after super(in) because writeToParcel writes it after the parent's fields. Moving
        // it before the parent's reads would misalign every value that follows.
        gogoMessageType = in.readInt();
    }

    public int getGogoMessageType() {
        return gogoMessageType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(gogoMessageType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LaunchBotPayload> CREATOR = new Creator<LaunchBotPayload>() {
        @Override
        public LaunchBotPayload createFromParcel(Parcel in) {
            return new LaunchBotPayload(in);
        }

        @Override
        public LaunchBotPayload[] newArray(int size) {
            return new LaunchBotPayload[size];
        }
    };
}
