/*
 * Carousel payload that extends BasePayload with images, text, actionables and a menu URL. It is
 * filled from JSON and passed between components as a Parcelable. The base class's fields go first
 * in both directions, followed by six own fields in a fixed order, so the Parcel constructor and
 * writeToParcel must change together.
 */
package co.welraro.sdk.model.carousel;

import android.os.Parcel;
import android.os.Parcelable;

import co.welraro.sdk.model.Actionable;
import co.welraro.sdk.model.BasePayload;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CarouselPayload extends BasePayload {
    List<String> images;
    String sub_title;
    String description;
    List<Actionable> actionables;
    String title;

    /**
     * Maps the JSON key menu_url to this field; the other fields take JSON keys matching their own
     * names, such as sub_title.
     */
    @SerializedName("menu_url")
    String menuUrl;

    public CarouselPayload() {
    }

    protected CarouselPayload(Parcel in) {
        // super(in) must run first because super.writeToParcel writes the base fields ahead of
        // these ones.
        super(in);
        images = in.createStringArrayList();
        sub_title = in.readString();
        description = in.readString();
        // Actionables use the typed-list form with Actionable.CREATOR, which stores no class names
        // and so must be read back with that same creator.
        actionables = in.createTypedArrayList(Actionable.CREATOR);
        title = in.readString();
        menuUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeStringList(images);
        dest.writeString(sub_title);
        dest.writeString(description);
        dest.writeTypedList(actionables);
        dest.writeString(title);
        dest.writeString(menuUrl);
    }

    public static final Parcelable.Creator<CarouselPayload> CREATOR = new Parcelable.Creator<CarouselPayload>() {
        @Override
        public CarouselPayload createFromParcel(Parcel in) {
            return new CarouselPayload(in);
        }

        @Override
        public CarouselPayload[] newArray(int size) {
            return new CarouselPayload[size];
        }
    };

    public List<String> getImages() {
        return images;
    }

    public String getSubTitle() {
        return sub_title;
    }

    public String getDescription() {
        return description;
    }

    public List<Actionable> getActionables() {
        return actionables;
    }

    public String getTitle() {
        return title;
    }

    public String getMenuUrl() {
        return menuUrl;
    }

    @Override
    public String toString() {
        return "CarouselPayload{" +
                "images=" + images +
                ", sub_title='" + sub_title + '\'' +
                ", description='" + description + '\'' +
                ", actionables=" + actionables +
                ", title='" + title + '\'' +
                ", menuUrl='" + menuUrl + '\'' +
                '}';
    }
}
