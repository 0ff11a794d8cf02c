/*
 * Extends the message payload with two string keys, read from the JSON keys lat_key and lng_key,
 * and carries them across Android Parcels. The Parcel constructor and writeToParcel use the same
 * order: superclass fields first, then latKey, then lngKey.
 */
package co.welraro.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LocationBasedPayload extends MessageBasedPayload {

    /**
     * Android looks up this static CREATOR to rebuild instances from a Parcel, and newArray
     * supplies typed arrays.
     */
    public static final Parcelable.Creator<LocationBasedPayload> CREATOR = new Parcelable.Creator<LocationBasedPayload>() {
        @Override
        public LocationBasedPayload createFromParcel(Parcel in) {
            return new LocationBasedPayload(in);
        }

        @Override
        public LocationBasedPayload[] newArray(int size) {
            return new LocationBasedPayload[size];
        }
    };

    @SerializedName("lat_key")
    String latKey;

    @SerializedName("lng_key")
    String lngKey;

    public String getLatKey() {
        return latKey;
    }

    public void setLatKey(String latKey) {
        this.latKey = latKey;
    }

    public String getLngKey() {
        return lngKey;
    }

    public void setLngKey(String lngKey) {
        this.lngKey = lngKey;
    }

    public LocationBasedPayload() { }

    LocationBasedPayload(String message, String text, String layout, String latKey, String lngKey) {
        super(message, text, layout);
        this.latKey = latKey;
        this.lngKey = lngKey;
    }

    protected LocationBasedPayload(Parcel in) {
        super(in);
        // Reads must match the writes in writeToParcel exactly. Swapping these two lines would
        // silently exchange the two keys.
        this.latKey = in.readString();
        this.lngKey = in.readString();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.latKey);
        dest.writeString(this.lngKey);
    }
}
