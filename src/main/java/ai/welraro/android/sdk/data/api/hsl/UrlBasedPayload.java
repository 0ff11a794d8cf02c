/*
 * Holds a url string, a float from the JSON key webview_height and a boolean from the JSON key
 * auto_launch, on top of BasePayload. Instances are filled by Gson, built through the
 * package-private constructor, or rebuilt from a Parcel through CREATOR. The Parcel constructor
 * mirrors writeToParcel field by field.
 */
package ai.welraro.android.sdk.data.api.hsl;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class UrlBasedPayload extends BasePayload {

    String url;
    @SerializedName("webview_height")
    float webViewHeight;
    @SerializedName("auto_launch")
    boolean autoLaunch;

    public String getUrl() {
        return url;
    }

    public float getWebViewHeight() {
        return webViewHeight;
    }

    public boolean isAutoLaunch() {
        return autoLaunch;
    }

    /**
     * url, webViewHeight and then autoLaunch follow the parent fields. LinkPayload and OptionsUrlPayload
     * append after these, so any change here shifts their reads too.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.url);
        dest.writeFloat(this.webViewHeight);
        dest.writeByte(this.autoLaunch ? (byte) 1 : (byte) 0);
    }

    /**
     * Of this class's own fields, only url is set here. webViewHeight stays 0 and autoLaunch stays
     * false.
     */
    UrlBasedPayload(String url, String text, String type) {
        super(text, type);
        this.url = url;
    }

    protected UrlBasedPayload(Parcel in) {
        // Reads a string, a float and a byte, in the same sequence writeToParcel writes them.
        // Reading a different type at any step would shift every subclass field that follows.
        super(in);
        this.url = in.readString();
        this.webViewHeight = in.readFloat();
        // The flag travels as a single byte, and any nonzero byte reads as true.
        this.autoLaunch = in.readByte() != 0;
    }

    public UrlBasedPayload() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<UrlBasedPayload> CREATOR = new Parcelable.Creator<UrlBasedPayload>() {
        @Override
        public UrlBasedPayload createFromParcel(Parcel source) {
            return new UrlBasedPayload(source);
        }

        @Override
        public UrlBasedPayload[] newArray(int size) {
            return new UrlBasedPayload[size];
        }
    };
}
