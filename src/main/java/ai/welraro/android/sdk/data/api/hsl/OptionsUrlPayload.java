/*
 * Adds one string field to UrlBasedPayload and parcels it last. The Parcel constructor is the only
 * constructor declared in this class, so Gson or CREATOR supplies the instances.
 */
package ai.welraro.android.sdk.data.api.hsl;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class OptionsUrlPayload extends UrlBasedPayload {

    /**
     * Has no SerializedName, so Gson maps it from a JSON key spelled exactly options_url.
     */
    private String options_url;

    protected OptionsUrlPayload(Parcel in) {
        super(in);
        // Must stay the final read, because writeToParcel places this value after every field of
        // the parent classes.
        options_url = in.readString();
    }

    /**
     * Written after the parent's url, webview height and auto-launch flag, matching the
     * constructor's read order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(options_url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OptionsUrlPayload> CREATOR = new Creator<OptionsUrlPayload>() {
        @Override
        public OptionsUrlPayload createFromParcel(Parcel in) {
            return new OptionsUrlPayload(in);
        }

        @Override
        public OptionsUrlPayload[] newArray(int size) {
            return new OptionsUrlPayload[size];
        }
    };

}
