/*
 * Describes one location entry: latitude and longitude key strings, a description, an actionable
 * text and an int index, filled from JSON and carried across a Parcel. Unlike the payload classes,
 * it implements Parcelable directly and has no parent fields to write first. The Parcel order is
 * the four strings and then the index. LocationsBasedPayload keeps a list of these entries and
 * reads it back with this class's class loader.
 */
package ai.welraro.android.sdk.data.api.hsl;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class LocationInfo implements Parcelable {


    @SerializedName("lat_key")
    String latitudeKey;
    @SerializedName("lng_key")
    String longitudeKey;
    @SerializedName("description_text")
    String descriptionText;
    @SerializedName("actionable_text")
    String actionableText;
    /**
     * Has no SerializedName, so Gson matches it to a JSON key named index. It stays 0 when that
     * key is missing.
     */
    int index;

    public String getActionableText() {
        return actionableText;
    }

    public String getDescriptionText() {
        return descriptionText;
    }

    public int getIndex() {
        return index;
    }

    public String getLatitudeKey() {
        return latitudeKey;
    }

    public String getLongitudeKey() {
        return longitudeKey;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.latitudeKey);
        dest.writeString(this.longitudeKey);
        dest.writeString(this.descriptionText);
        dest.writeString(this.actionableText);
        // The index is written last, as an int. The reader has to consume all four strings first,
        // or it would take string data as the integer.
        dest.writeInt(this.index);
    }

    LocationInfo(String latitudeKey, String longitudeKey, String descriptionText, String actionableText, int index) {
        this.latitudeKey = latitudeKey;
        this.longitudeKey = longitudeKey;
        this.descriptionText = descriptionText;
        this.actionableText = actionableText;
        this.index = index;
    }

    /**
     * Reads in exactly the order writeToParcel writes: latitude, longitude, description,
     * actionable text, then index.
     */
    protected LocationInfo(Parcel in) {
        this.latitudeKey = in.readString();
        this.longitudeKey = in.readString();
        this.descriptionText = in.readString();
        this.actionableText = in.readString();
        this.index = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Leaves every string null and index at 0. The fields get values only from Gson or from the
     * other constructors.
     */
    public LocationInfo() {
        super();
    }

    public static final Creator<LocationInfo> CREATOR = new Creator<LocationInfo>() {
        @Override
        public LocationInfo createFromParcel(Parcel source) {
            return new LocationInfo(source);
        }

        @Override
        public LocationInfo[] newArray(int size) {
            return new LocationInfo[size];
        }
    };
}
