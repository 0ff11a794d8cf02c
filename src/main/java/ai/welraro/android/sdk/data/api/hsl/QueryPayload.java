/*
 * Extends IdBasedPayload with uri and url strings and declares two public string constants.
 * Parcelling writes the id-based fields, then url, then uri. The Parcel constructor reads url
 * before uri to match, even though the fields are declared in the opposite order.
 */
package ai.welraro.android.sdk.data.api.hsl;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class QueryPayload extends IdBasedPayload {

    private String uri;
    private String url;
    /**
     * The value of each constant is its own name spelled the same way.
     */
    public static final String CAROUSEL_URL_DETAIL = "CAROUSEL_URL_DETAIL";
    public static final String CAROUSEL_DETAIL = "CAROUSEL_DETAIL";

    protected QueryPayload(Parcel in) {
        super(in);
        // url is read first and uri second. Both are strings, so swapping these reads would
        // quietly exchange the two values instead of failing.
        url = in.readString();
        uri = in.readString();
    }

    public String getUri() {
        return uri;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeString(url);
        parcel.writeString(uri);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<QueryPayload> CREATOR = new Creator<QueryPayload>() {
        @Override
        public QueryPayload createFromParcel(Parcel in) {
            return new QueryPayload(in);
        }

        @Override
        public QueryPayload[] newArray(int size) {
            return new QueryPayload[size];
        }
    };
}
