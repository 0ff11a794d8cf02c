/*
 * Base payload holding a message, a link, a smart-action string and a via name, parsed from JSON
 * (via_name maps to viaName) and passed between components as a Parcelable; subclasses extend both
 * the fields and the parcel layout.
 */
package co.welraro.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class BasePayload implements Parcelable {

    protected String gogo_message;
    protected String link;
    protected String athena_smart_action;

    @SerializedName("via_name")
    protected String viaName;

    public BasePayload() {
    }

    /**
     * Package-private so payload subclasses in this package can seed the message and link.
     */
    BasePayload(String gogoMessage, String link) {
        this.gogo_message = gogoMessage;
        this.link = link;
    }

    public String getGogoMessage() {
        return gogo_message;
    }

    public String getLink() {
        return link;
    }

    public String getAthenaSmartAction() {
        return athena_smart_action;
    }

    public String getViaName() {
        return viaName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only these three strings go into the parcel, in this order, and the Parcel constructor
        // reads the same three back; athena_smart_action is not written.
        dest.writeString(this.gogo_message);
        dest.writeString(this.link);
        dest.writeString(this.viaName);
    }

    protected BasePayload(Parcel in) {
        this.gogo_message = in.readString();
        this.link = in.readString();
        this.viaName = in.readString();
    }

    public static final Creator<BasePayload> CREATOR = new Creator<BasePayload>() {
        @Override
        public BasePayload createFromParcel(Parcel source) {
            return new BasePayload(source);
        }

        @Override
        public BasePayload[] newArray(int size) {
            return new BasePayload[size];
        }
    };
}
