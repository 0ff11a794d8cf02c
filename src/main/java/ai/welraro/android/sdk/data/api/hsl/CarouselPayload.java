/*
 * Carousel card payload with images, titles, a description, nested actions and a menu URL, parsed
 * from JSON and extending the base Parcel layout. JSON keys match the snake_case field names
 * directly, except menuUrl, which maps from menu_url.
 */
package ai.welraro.android.sdk.data.api.hsl;

import android.os.Parcel;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class CarouselPayload extends BasePayload {

    List<String>       images;
    String             sub_title;
    String             description;
    /**
     * Nested actionables are parsed by whatever Gson uses for Actionable, e.g.
     * ActionableDeserializer when it is registered.
     */
    List<Actionable>   actionables;
    String             title;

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

    public List<Actionable> getActionables() {
        return actionables;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getImages() {
        return images;
    }

    @SerializedName("menu_url")
    String menuUrl;

    public String getMenuUrl() {
        return menuUrl;
    }

    public CarouselPayload() {
    }


    public String getSubTitle() {
        return sub_title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // A null images list is written as a marker and comes back as null from
        // createStringArrayList.
        dest.writeStringList(images);
        dest.writeString(sub_title);
        dest.writeString(description);
        // writeTypedList stores no class names, so each element is rebuilt through
        // Actionable.CREATOR as a plain Actionable.
        dest.writeTypedList(actionables);
        dest.writeString(title);
        dest.writeString(menuUrl);
    }

    /**
     * Reads in write order: base fields via super, then images, sub_title, description,
     * actionables, title and menuUrl.
     */
    protected CarouselPayload(Parcel in) {
        super(in);

        this.images = in.createStringArrayList();
        this.sub_title = in.readString();
        this.description = in.readString();
        this.actionables = in.createTypedArrayList(Actionable.CREATOR);
        this.title = in.readString();
        this.menuUrl = in.readString();
    }

    public static final Creator<CarouselPayload> CREATOR = new Creator<CarouselPayload>() {
        @Override
        public CarouselPayload createFromParcel(Parcel in) {
            return new CarouselPayload(in);
        }

        @Override
        public CarouselPayload[] newArray(int size) {
            return new CarouselPayload[size];
        }
    };
}
