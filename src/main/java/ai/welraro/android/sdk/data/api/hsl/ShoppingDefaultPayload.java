/*
 * Adds price, cta and message strings to CarouselPayload. They are parcelled after the parent's
 * fields, in that order. The Parcel constructor is the only constructor declared here, and it
 * reads them back in the same sequence.
 */
package ai.welraro.android.sdk.data.api.hsl;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class ShoppingDefaultPayload extends CarouselPayload implements Parcelable {

    private String price;
    private String cta;
    /**
     * Has no SerializedName, so Gson fills it from a JSON key named message. The same holds for
     * price and cta.
     */
    private String message;

    protected ShoppingDefaultPayload(Parcel in) {
        super(in);
        // The order has to stay price, cta, message. For example, a parcel written with price "10"
        // and cta "Buy" would come back with price "Buy" if the first two reads were swapped.
        price = in.readString();
        cta = in.readString();
        message = in.readString();
    }

    public String getCta() {
        return cta;
    }

    public String getMessage() {
        return message;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(price);
        dest.writeString(cta);
        dest.writeString(message);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShoppingDefaultPayload> CREATOR = new Creator<ShoppingDefaultPayload>() {
        @Override
        public ShoppingDefaultPayload createFromParcel(Parcel in) {
            return new ShoppingDefaultPayload(in);
        }

        @Override
        public ShoppingDefaultPayload[] newArray(int size) {
            return new ShoppingDefaultPayload[size];
        }
    };
}
