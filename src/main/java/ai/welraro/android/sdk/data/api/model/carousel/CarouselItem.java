/*
 * One carousel card. Gson fills its text fields, thumbnail, actionables and mini actionable, and
 * Parcelable lets the card be flattened and rebuilt. writeToParcel and the Parcel constructor
 * handle the eight fields in one fixed order. The nested Thumbnail and Actionable values travel as
 * their own Parcelables.
 */
package ai.welraro.android.sdk.data.api.model.carousel;

import ai.welraro.android.sdk.data.api.hsl.Actionable;
import ai.welraro.android.sdk.data.api.model.Thumbnail;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@Keep
public class CarouselItem implements Parcelable {

    List<Actionable> actionables;

    String meta;

    String description;

    String title;

    Thumbnail thumbnail;

    @SerializedName("tool_name")
    String toolName;

    @SerializedName("sub_title")
    String subTitle;

    @SerializedName("mini_actionable")
    Actionable miniActionable;

    public List<Actionable> getActionables() {
        return actionables;
    }

    public String getDescription() {
        return description;
    }

    public String getMeta() {
        return meta;
    }

    public Actionable getMiniActionable() {
        return miniActionable;
    }

    public String getSubtitle() {
        return subTitle;
    }

    public Thumbnail getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public String getToolName() {
        return toolName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout: actionables, meta, description, title, thumbnail,
        // toolName, subTitle, miniActionable. A new field must go at the same position in both
        // methods.
        dest.writeList(this.actionables);
        dest.writeString(this.meta);
        dest.writeString(this.description);
        dest.writeString(this.title);
        dest.writeParcelable(this.thumbnail, flags);
        dest.writeString(this.toolName);
        dest.writeString(this.subTitle);
        dest.writeParcelable(this.miniActionable, flags);
    }

    /**
     * No-arg constructor for Gson; all fields stay null until deserialization sets them.
     */
    public CarouselItem() {
    }

    protected CarouselItem(Parcel in) {
        // readList appends into an existing list, so one is created first; a null list written
        // earlier comes back empty, not null.
        this.actionables = new ArrayList<Actionable>();
        in.readList(this.actionables, Actionable.class.getClassLoader());
        this.meta = in.readString();
        this.description = in.readString();
        this.title = in.readString();
        // The class loader lets readParcelable resolve the concrete class recorded in the parcel;
        // a null written by writeParcelable reads back as null.
        this.thumbnail = in.readParcelable(Thumbnail.class.getClassLoader());
        this.toolName = in.readString();
        this.subTitle = in.readString();
        this.miniActionable = in.readParcelable(Actionable.class.getClassLoader());
    }

    public static final Parcelable.Creator<CarouselItem> CREATOR = new Parcelable.Creator<CarouselItem>() {
        @Override
        public CarouselItem createFromParcel(Parcel source) {
            return new CarouselItem(source);
        }

        @Override
        public CarouselItem[] newArray(int size) {
            return new CarouselItem[size];
        }
    };
}
