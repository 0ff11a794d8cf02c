/*
 * Read-only carousel entry holding actionables, text fields and a thumbnail, passed between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor handle the same
 * seven fields in the same order, and CREATOR routes unparceling through that constructor.
 */
package co.welraro.sdk.model.carousel;

import android.os.Parcel;
import android.os.Parcelable;

import co.welraro.sdk.model.Actionable;
import ai.welraro.android.sdk.data.api.model.Thumbnail;

import java.util.ArrayList;
import java.util.List;

public class CarouselItem implements Parcelable {
    public static final String TOOL_ZOMATO = "zomato";

    /**
     * No setters exist, and apart from the Parcel constructor nothing in this class assigns these
     * package-private fields.
     */
    List<Actionable> actionables;
    String meta;
    String description;
    String title;
    Thumbnail thumbnail;
    String tool_name;
    String sub_title;

    public CarouselItem() {
    }

    protected CarouselItem(Parcel in) {
        // Reads must follow the write order in writeToParcel exactly, since swapping any two lines
        // shifts every later field.
        actionables = new ArrayList<>();
        // The list is written with writeList, so each element carries its type and is rebuilt with
        // Actionable's class loader.
        in.readList(actionables, Actionable.class.getClassLoader());
        meta = in.readString();
        description = in.readString();
        title = in.readString();
        thumbnail = in.readParcelable(Thumbnail.class.getClassLoader());
        tool_name = in.readString();
        sub_title = in.readString();
    }

    public List<Actionable> getActionables() {
        return actionables;
    }

    public String getMeta() {
        return meta;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public Thumbnail getThumbnail() {
        return thumbnail;
    }

    public String getToolName() {
        return tool_name;
    }

    public String getSubtitle() {
        return sub_title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(actionables);
        dest.writeString(meta);
        dest.writeString(description);
        dest.writeString(title);
        dest.writeParcelable(thumbnail, flags);
        dest.writeString(tool_name);
        dest.writeString(sub_title);
    }

    public static final Creator<CarouselItem> CREATOR = new Creator<CarouselItem>() {
        @Override
        public CarouselItem createFromParcel(Parcel in) {
            return new CarouselItem(in);
        }

        @Override
        public CarouselItem[] newArray(int size) {
            return new CarouselItem[size];
        }
    };
}
