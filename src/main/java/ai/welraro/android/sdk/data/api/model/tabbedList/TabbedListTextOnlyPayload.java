/*
 * Extends MessageBasedPayload with an expired message and a price-enabled flag. Both travel
 * through Parcel after the base fields, the flag as a single byte.
 */
package ai.welraro.android.sdk.data.api.model.tabbedList;

import ai.welraro.android.sdk.data.api.hsl.MessageBasedPayload;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class TabbedListTextOnlyPayload extends MessageBasedPayload {
    private String expired_message;
    /**
     * Initialized to true; the Parcel constructor replaces it with the stored byte once
     * super(parcel) has returned.
     */
    private boolean price_enabled = true;

    public String getExpiredMessage() {
        return expired_message;
    }

    public boolean isPriceEnabled() {
        return price_enabled;
    }

    public static final Parcelable.Creator<TabbedListTextOnlyPayload> CREATOR =
            new Parcelable.Creator<TabbedListTextOnlyPayload>() {
                public TabbedListTextOnlyPayload createFromParcel(Parcel in) {
                    return new TabbedListTextOnlyPayload(in);
                }

                public TabbedListTextOnlyPayload[] newArray(int size) {
                    return new TabbedListTextOnlyPayload[size];
                }
            };

    /**
     * Reads the base fields first, then the expired message, then the flag, the same order
     * writeToParcel uses.
     */
    protected TabbedListTextOnlyPayload(Parcel parcel) {
        super(parcel);
        this.expired_message = parcel.readString();
        // A boolean travels as one byte, 1 for true and 0 for false; any nonzero byte reads back
        // as true.
        this.price_enabled = parcel.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(expired_message);
        out.writeByte((byte) (price_enabled ? 1 : 0));
    }

}
