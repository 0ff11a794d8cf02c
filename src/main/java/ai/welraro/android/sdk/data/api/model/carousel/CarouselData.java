/*
 * Gson-mapped carousel payload: a width name, a top caption, an aspect-ratio string and a list of
 * CarouselItem, plus string constants naming the allowed widths and ratios.
 */
package ai.welraro.android.sdk.data.api.model.carousel;

import ai.welraro.android.sdk.data.api.hsl.BaseSmartActionData;

import androidx.annotation.Keep;
import androidx.annotation.StringDef;

import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

@Keep
public class CarouselData implements BaseSmartActionData {

    String width;

    public static final String THIN = "THIN";
    public static final String MEDIUM = "MEDIUM";
    public static final String FAT = "FAT";
    public static final String BIG = "BIG";

    /**
     * Source-retained StringDef: lint limits strings annotated with it to the four width names,
     * and nothing of it reaches bytecode.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({THIN, MEDIUM, FAT, BIG})
    @Keep
    public @interface CarouselItemType {
    }

    @SerializedName("top_caption")
    String topCaption;

    @SerializedName("image_aspect_ratio")
    String imageAspectRatio;

    public static final String RATIO_FROM_IMAGE = "-1";
    /**
     * 16/9 is about 1.78, held as a string to match the type of imageAspectRatio.
     */
    public static final String RATIO_16_9 = "1.78";

    List<CarouselItem> items;

    public List<CarouselItem> getCarouselItems() {
        return items;
    }

    public String getImageAspectRatio() {
        return imageAspectRatio;
    }

    public String getTopCaption() {
        return topCaption;
    }

    public String getWidth() {
        // Falls back to THIN when the JSON omits width, so this never returns null; any other
        // string, even an unknown name, is returned as is.
        return width != null ? width : THIN;
    }
}
