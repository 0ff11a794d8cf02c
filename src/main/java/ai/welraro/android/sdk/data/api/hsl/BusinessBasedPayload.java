/*
 * Message payload that adds a list of carousel models, written to a Parcel after all the parent
 * fields.
 */
package ai.welraro.android.sdk.data.api.hsl;

import ai.welraro.android.sdk.data.api.model.carousel.CarouselModel;

import android.os.Parcel;

import androidx.annotation.Keep;

import java.util.ArrayList;

@Keep
public class BusinessBasedPayload extends MessageBasedPayload {

    private ArrayList<CarouselModel> items;

    public BusinessBasedPayload() {
    }

    public ArrayList<CarouselModel> getItems() {
        return items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeList writes each element with its type, so items must hold values a Parcel can
        // write; a null list reads back as null.
        dest.writeList(items);
    }

    public BusinessBasedPayload(Parcel in) {
        // super(in) must read first, to match the parent fields written before the list.
        super(in);
        items = in.readArrayList(CarouselModel.class.getClassLoader());
    }

    public static final Creator<BusinessBasedPayload> CREATOR = new Creator<BusinessBasedPayload>() {
        @Override
        public BusinessBasedPayload createFromParcel(Parcel in) {
            return new BusinessBasedPayload(in);
        }

        @Override
        public BusinessBasedPayload[] newArray(int size) {
            return new BusinessBasedPayload[size];
        }
    };
}
