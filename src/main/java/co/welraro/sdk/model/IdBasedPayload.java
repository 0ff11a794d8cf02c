/*
 * Payload that adds a string id to BasePayload and carries it through both JSON and parcelling;
 * toString shows only the id.
 */
package co.welraro.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class IdBasedPayload extends BasePayload {

    String id;

    public IdBasedPayload() {
    }

    /**
     * Package-private so code in this package can build a payload with an id, message and link
     * directly.
     */
    IdBasedPayload(String id, String gogoMessage, String link) {
        super(gogoMessage, link);
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "IdBasedPayload{" + "id=" + id + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields are written first and id last; the Parcel constructor reads them in
        // the same order.
        super.writeToParcel(dest, flags);
        dest.writeString(this.id);
    }

    protected IdBasedPayload(Parcel in) {
        super(in);
        this.id = in.readString();
    }

    public static final Parcelable.Creator<IdBasedPayload> CREATOR = new Parcelable.Creator<IdBasedPayload>() {
        @Override
        public IdBasedPayload createFromParcel(Parcel source) {
            return new IdBasedPayload(source);
        }

        @Override
        public IdBasedPayload[] newArray(int size) {
            return new IdBasedPayload[size];
        }
    };
}
