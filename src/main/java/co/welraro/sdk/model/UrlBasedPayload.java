/*
 * Adds a single url string to BasePayload and is the parent of the movie and options payloads,
 * which write their own fields after url in the Parcel.
 */
package co.welraro.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UrlBasedPayload extends BasePayload {

    String url;

    public String getUrl() {
        return url;
    }

    public UrlBasedPayload() { }

    UrlBasedPayload(String url, String text, String layout) {
        super(text, layout);
        this.url = url;
    }

    protected UrlBasedPayload(Parcel in) {
        super(in);
        // Read right after the base fields, matching writeToParcel, so subclass reads start at the
        // correct position.
        this.url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.url);
    }

    public static final Parcelable.Creator<UrlBasedPayload> CREATOR = new Parcelable.Creator<UrlBasedPayload>() {
        @Override
        public UrlBasedPayload createFromParcel(Parcel in) {
            return new UrlBasedPayload(in);
        }

        @Override
        public UrlBasedPayload[] newArray(int size) {
            return new UrlBasedPayload[size];
        }
    };
}
