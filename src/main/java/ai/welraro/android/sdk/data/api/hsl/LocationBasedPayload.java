/*
 * Holds two strings from the JSON keys lat_key and lng_key on top of the message, text and type of
 * MessageBasedPayload. Parcelling writes the parent's fields, then latKey, then lngKey, and the
 * Parcel constructor reads them in that same order. Of the payload classes here, this is the one
 * with setters, so its keys can be replaced after Gson or a parcel has filled them.
 */
package ai.welraro.android.sdk.data.api.hsl;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class LocationBasedPayload extends MessageBasedPayload {
    @SerializedName("lat_key")
    String latKey;
    @SerializedName("lng_key")
    String lngKey;

    public String getLatKey() {
        return latKey;
    }

    public String getLngKey() {
        return lngKey;
    }

    /**
     * Changes only this instance. A copy already written to a Parcel keeps the key it had when it
     * was written.
     */
    public void setLatKey(String latKey) {
        this.latKey = latKey;
    }

    public void setLngKey(String lngKey) {
        this.lngKey = lngKey;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.latKey);
        dest.writeString(this.lngKey);
    }

    /**
     * Passes message, text and type up to MessageBasedPayload and stores the two keys exactly as
     * given, including null.
     */
    LocationBasedPayload(String message, String text, String type, String latKey, String lngKey) {
        super(message, text, type);
        this.latKey = latKey;
        this.lngKey = lngKey;
    }

    protected LocationBasedPayload(Parcel in) {
        super(in);
        // latKey must be read before lngKey. Both are strings, so swapping the reads would give no
        // error and would just exchange the two values.
        this.latKey = in.readString();
        this.lngKey = in.readString();
    }

    public LocationBasedPayload() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<LocationBasedPayload> CREATOR = new Parcelable.Creator<LocationBasedPayload>() {
        @Override
        public LocationBasedPayload createFromParcel(Parcel source) {
            return new LocationBasedPayload(source);
        }

        @Override
        public LocationBasedPayload[] newArray(int size) {
            return new LocationBasedPayload[size];
        }
    };
}
