/*
 * Parcelable holder for a single image URL string, exposed through getImageUrl and carried across
 * parcels as one string.
 */
package ai.welraro.android.sdk.data.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class Thumbnail implements Parcelable {

    String image;

    public String getImageUrl() {
        return image;
    }

    /**
     * Gson can instantiate the class through this no-arg constructor; image stays null unless the
     * JSON fills it.
     */
    public Thumbnail() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The only field written, matching the single readString in the Parcel constructor.
        dest.writeString(this.image);
    }

    protected Thumbnail(Parcel in) {
        this.image = in.readString();
    }

    public static final Parcelable.Creator<Thumbnail> CREATOR = new Parcelable.Creator<Thumbnail>() {
        @Override
        public Thumbnail createFromParcel(Parcel source) {
            return new Thumbnail(source);
        }

        @Override
        public Thumbnail[] newArray(int size) {
            return new Thumbnail[size];
        }
    };
}
