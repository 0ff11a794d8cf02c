/*
 * Message-based payload that adds a list of CarouselModel items and extends the parent's parcel
 * layout with the message string and that list.
 */
package co.welraro.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import co.welraro.sdk.model.carousel.CarouselModel;

import java.util.ArrayList;

public class BusinessBasedPayload extends MessageBasedPayload {

    private ArrayList<CarouselModel> items;

    public BusinessBasedPayload() {
    }

    public BusinessBasedPayload(Parcel in) {
        super(in);
        // Reads and discards the message string that writeToParcel appends after the parent's
        // fields, so the next read lands on the item list.
        in.readString();
        // CarouselModel's class loader is needed to rebuild the parcelled list entries.
        this.items = in.readArrayList(CarouselModel.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.message);
        dest.writeList(this.items);
    }

    public static final Parcelable.Creator<BusinessBasedPayload> CREATOR = new Parcelable.Creator<BusinessBasedPayload>() {
        @Override
        public BusinessBasedPayload createFromParcel(Parcel source) {
            return new BusinessBasedPayload(source);
        }

        @Override
        public BusinessBasedPayload[] newArray(int size) {
            return new BusinessBasedPayload[size];
        }
    };

    public ArrayList<CarouselModel> getItems() {
        return this.items;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
