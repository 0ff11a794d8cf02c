/*
 * Holds a list of LocationInfo entries on top of the MessageBasedPayload fields. The list is
 * written with writeList after the parent's fields. It is read back with readArrayList, using
 * LocationInfo's class loader so that each element can be rebuilt as a LocationInfo.
 */
package ai.welraro.android.sdk.data.api.hsl;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class LocationsBasedPayload extends MessageBasedPayload {

    /**
     * Has no SerializedName, so the JSON key is location. The getter returns this same list
     * object, not a copy.
     */
    List<LocationInfo> location;

    public List<LocationInfo> getLocation() {
        return location;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeList(this.location);
    }

    /**
     * Public, while the Parcel constructors of the other payload classes here are protected. It
     * reads the parent's fields and then the list, matching writeToParcel.
     */
    public LocationsBasedPayload(Parcel in) {
        super(in);
        this.location = in.readArrayList(LocationInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<LocationsBasedPayload> CREATOR = new Parcelable.Creator<LocationsBasedPayload>() {
        @Override
        public LocationsBasedPayload createFromParcel(Parcel source) {
            return new LocationsBasedPayload(source);
        }

        @Override
        public LocationsBasedPayload[] newArray(int size) {
            return new LocationsBasedPayload[size];
        }
    };

    public LocationsBasedPayload() {
        super();
    }
}
