/*
 * Adds an id string to the text and type held by BasePayload and carries it across a Parcel.
 * writeToParcel writes the parent's fields first and then the id, and the Parcel constructor reads
 * them back in that order, so the two must change together. QueryPayload extends this class and
 * appends its own fields after the id.
 */
package ai.welraro.android.sdk.data.api.hsl;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class IdBasedPayload extends BasePayload {
    String id;

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "IdBasedPayload{" +
                "id=" + id +
                '}';
    }

    /**
     * Package-private, so only code in this package can build one with values. Other code gets an
     * instance from the no-argument constructor or from CREATOR.
     */
    IdBasedPayload(String id, String text, String type) {
        super(text, type);
        this.id = id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.id);
    }

    protected IdBasedPayload(Parcel in) {
        super(in);
        this.id = in.readString();
    }

    public IdBasedPayload() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<IdBasedPayload> CREATOR = new Parcelable.Creator<IdBasedPayload>() {
        @Override
        public IdBasedPayload createFromParcel(Parcel source) {
            // Rebuilds the object through the protected Parcel constructor. newArray only
            // allocates an array of nulls.
            return new IdBasedPayload(source);
        }

        @Override
        public IdBasedPayload[] newArray(int size) {
            return new IdBasedPayload[size];
        }
    };
}
