/*
 * Result item that is parsed from JSON and is also Parcelable, so it can be passed between Android
 * components. The nested wrapper is what the nearby and search calls return: a should_cache flag
 * plus a list of these items. writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
package ai.welraro.android.sdk.data.api;

import ai.welraro.android.sdk.data.api.hsl.QueryPayload;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class QueryResults implements Parcelable {
    @Keep
    private String title;

    @Keep
    private String caption;

    @Keep
    private String meta;

    @Keep
    private String code;

    @Keep
    private String action;

    /**
     * Filled from the JSON key image_url rather than from the field name.
     */
    @SerializedName("image_url")
    @Keep
    private String imageUrl;

    @Keep
    private QueryPayload payload;

    public QueryResults() {}

    public String getTitle() {
        return title;
    }

    public String getCaption() {
        return caption;
    }

    public String getMeta() {
        return meta;
    }

    public String getAction() {
        return action;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public QueryPayload getPayload() {
        return payload;
    }

    public QueryResults(String title) {
        this.title = title;
    }

    public static class QueryResultsWrapper {
        @SerializedName("should_cache")
        @Keep
        private boolean shouldCache;

        @Keep
        private ArrayList<QueryResults> data;

        public boolean isShouldCache() {
            return shouldCache;
        }

        public ArrayList<QueryResults> getData() {
            return data;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order here must match the Parcel constructor, so a new field has to be added at the
        // same place in both.
        parcel.writeString(title);
        parcel.writeString(caption);
        parcel.writeString(meta);
        parcel.writeString(code);
        parcel.writeString(action);
        parcel.writeString(imageUrl);
        // The payload's class is written along with it, and reading uses QueryPayload's class
        // loader to find that class; a null payload reads back as null.
        parcel.writeParcelable(payload, i);
    }

    protected QueryResults(Parcel parcel) {
        this.title = parcel.readString();
        this.caption = parcel.readString();
        this.meta = parcel.readString();
        this.code = parcel.readString();
        this.action = parcel.readString();
        this.imageUrl = parcel.readString();
        this.payload = parcel.readParcelable(QueryPayload.class.getClassLoader());
    }

    /**
     * Android uses this CREATOR to rebuild items and arrays from a Parcel.
     */
    public static final Creator<QueryResults> CREATOR = new Creator<QueryResults>() {
        @Override
        public QueryResults createFromParcel(Parcel parcel) {
            return new QueryResults(parcel);
        }

        @Override
        public QueryResults[] newArray(int i) {
            return new QueryResults[i];
        }
    };
}
