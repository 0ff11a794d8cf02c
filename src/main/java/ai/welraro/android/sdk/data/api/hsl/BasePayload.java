/*
 * Base payload for actions, with four string fields parsed from JSON and a Parcel layout that
 * subclasses extend by writing these fields first and their own after them. Subclass Parcel
 * constructors call the one here before reading their own fields.
 */
package ai.welraro.android.sdk.data.api.hsl;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class BasePayload implements Parcelable {

    @SerializedName("gogo_message")
    protected String gogoMessage;

    /**
     * It has no SerializedName, so the JSON key is link.
     */
    protected String link;

    @SerializedName("via_name")
    protected String viaName;

    @SerializedName("athena_smart_action")
    protected String athenaSmartAction;

    public BasePayload() {
    }

    public String getAthenaSmartAction() {
        return athenaSmartAction;
    }

    public String getGogoMessage() {
        return gogoMessage;
    }

    public String getLink() {
        return link;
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
        // Subclass readers rely on exactly these four strings in this order.
        dest.writeString(gogoMessage);
        dest.writeString(link);
        dest.writeString(viaName);
        dest.writeString(athenaSmartAction);
    }

    /**
     * Package-visible constructor that sets only message and link; viaName and athenaSmartAction
     * stay null.
     */
    BasePayload(String gogoMessage, String link) {
        this.gogoMessage = gogoMessage;
        this.link = link;
    }

    protected BasePayload(Parcel in) {
        gogoMessage = in.readString();
        link = in.readString();
        viaName = in.readString();
        athenaSmartAction = in.readString();
    }

    /**
     * Each subclass declares its own CREATOR, and readParcelable picks the creator of the class
     * written with the object.
     */
    public static final Creator<BasePayload> CREATOR = new Creator<BasePayload>() {
        @Override
        public BasePayload createFromParcel(Parcel in) {
            return new BasePayload(in);
        }

        @Override
        public BasePayload[] newArray(int size) {
            return new BasePayload[size];
        }
    };
}
