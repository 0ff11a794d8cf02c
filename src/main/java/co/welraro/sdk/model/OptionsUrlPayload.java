/*
 * Adds an options URL to the URL payload and carries it through Parcels after the inherited
 * fields. Instances come from the Parcel constructor via CREATOR, since the class declares no
 * other constructor.
 */
package co.welraro.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OptionsUrlPayload extends UrlBasedPayload {
    private String options_url;

    public String getOptionsUrl() {
        return options_url;
    }

    public void setOptionsUrl(String optionsUrl) {
        this.options_url = optionsUrl;
    }

    protected OptionsUrlPayload(Parcel in) {
        super(in);
        // Read last because writeToParcel writes options_url after super.writeToParcel.
        this.options_url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.options_url);
    }

    /**
     * Android's hook for recreating this type from a Parcel.
     */
    public static final Parcelable.Creator<OptionsUrlPayload> CREATOR = new Parcelable.Creator<OptionsUrlPayload>() {
        @Override
        public OptionsUrlPayload createFromParcel(Parcel in) {
            return new OptionsUrlPayload(in);
        }

        @Override
        public OptionsUrlPayload[] newArray(int size) {
            return new OptionsUrlPayload[size];
        }
    };
}
