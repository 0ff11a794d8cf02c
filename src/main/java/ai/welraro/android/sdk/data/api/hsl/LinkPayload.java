/*
 * Extends UrlBasedPayload with a boolean taken from the JSON key launch_inapp. The Parcel carries
 * it as an int placed after everything the URL payload writes, and the Parcel constructor is the
 * only constructor declared here.
 */
package ai.welraro.android.sdk.data.api.hsl;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class LinkPayload extends UrlBasedPayload {

    @SerializedName("launch_inapp")
    private boolean launchInApp;

    protected LinkPayload(Parcel in) {
        super(in);
        // The flag is stored as 1 for true and 0 for false. Any other value reads back as false,
        // because only an exact 1 counts.
        launchInApp = in.readInt() == 1;
    }

    public boolean isLaunchInApp() {
        return launchInApp;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(launchInApp ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LinkPayload> CREATOR = new Creator<LinkPayload>() {
        @Override
        public LinkPayload createFromParcel(Parcel in) {
            return new LinkPayload(in);
        }

        @Override
        public LinkPayload[] newArray(int size) {
            return new LinkPayload[size];
        }
    };
}
