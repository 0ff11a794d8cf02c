/*
 * Parses smart-action JSON with the shared Gson from IOUtils and unwraps the item lists of the
 * carousel and button subtypes. The two list getters cast their argument, so passing any other
 * subtype throws ClassCastException.
 */
package co.welraro.sdk.utils;

import co.welraro.sdk.model.Actionable;
import co.welraro.sdk.model.BaseSmartActionModel;
import co.welraro.sdk.model.button.ButtonModel;
import co.welraro.sdk.model.carousel.CarouselItem;
import co.welraro.sdk.model.carousel.CarouselModel;

import java.util.List;

public class HslUtils {
    public static BaseSmartActionModel getSmartActionModel(String json) {
        return IOUtils.getGson().fromJson(json, BaseSmartActionModel.class);
    }

    public static List<CarouselItem> getCarouselItems(BaseSmartActionModel baseSmartActionModel) {
        return ((CarouselModel) baseSmartActionModel).getData().getCarouselItems();
    }

    public static List<Actionable> getSmartActionItems(BaseSmartActionModel baseSmartActionModel) {
        return ((ButtonModel) baseSmartActionModel).getData().getItems();
    }
}
