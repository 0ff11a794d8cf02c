/*
 * Adds a boolean from the JSON key show_share_option and an image string from the JSON key image
 * to MessageBasedPayload. After the parent's fields, the flag is parcelled as one byte and then
 * the image string. The Parcel constructor reads them back in that same order.
 */
package ai.welraro.android.sdk.data.api.hsl;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class SharePayload extends MessageBasedPayload {

    @SerializedName("show_share_option")
    private boolean showShareOption;

    @SerializedName("image")
    private String imageUrl;

    protected SharePayload(Parcel in) {
        super(in);
        // Any nonzero byte reads as true. writeToParcel only writes 1 or 0.
        this.showShareOption = in.readByte() != 0;
        this.imageUrl = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns the parent's value, which is 0 in MessageBasedPayload.
        return super.describeContents();
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isShowShareOption() {
        return showShareOption;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte(this.showShareOption ? (byte) 1 : (byte) 0);
        dest.writeString(this.imageUrl);
    }

    public static final Parcelable.Creator<SharePayload> CREATOR = new Parcelable.Creator<SharePayload>() {
        public SharePayload createFromParcel(Parcel source) {
            return new SharePayload(source);
        }

        public SharePayload[] newArray(int size) {
            return new SharePayload[size];
        }
    };

    /**
     * The implicit super() runs MessageBasedPayload's no-argument constructor. showShareOption
     * stays false and imageUrl stays null until Gson fills them.
     */
    public SharePayload() {
    }
}
