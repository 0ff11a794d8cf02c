/*
 * Carries a package name and a callback link on top of BasePayload, mapped from the JSON keys
 * package_name and callback_link. writeToParcel puts the base fields first, then packageName, then
 * callbackLink, and the Parcel constructor reads them back in that same order.
 */
package co.welraro.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PackageBasedPayload extends BasePayload {

    @SerializedName("package_name")
    String packageName;

    @SerializedName("callback_link")
    String callbackLink;

    public String getPackageName() {
        return packageName;
    }

    public String getCallbackLink() {
        return callbackLink;
    }

    /**
     * Leaves both fields null until they are filled by deserialization or by other code in this
     * package.
     */
    public PackageBasedPayload() { }

    PackageBasedPayload(String packageName, String callbackLink, String text, String layout) {
        super(text, layout);
        this.packageName = packageName;
        this.callbackLink = callbackLink;
    }

    protected PackageBasedPayload(Parcel in) {
        super(in);
        // The order must match writeToParcel, or the two values come back exchanged.
        this.packageName = in.readString();
        this.callbackLink = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.packageName);
        dest.writeString(this.callbackLink);
    }

    public static final Parcelable.Creator<PackageBasedPayload> CREATOR = new Parcelable.Creator<PackageBasedPayload>() {
        @Override
        public PackageBasedPayload createFromParcel(Parcel in) {
            return new PackageBasedPayload(in);
        }

        @Override
        public PackageBasedPayload[] newArray(int size) {
            return new PackageBasedPayload[size];
        }
    };
}
