/*
 * Smart-action payload holding carousel items, returned as the stored list without copying.
 */
package co.welraro.sdk.model.carousel;

import co.welraro.sdk.model.BaseSmartActionData;

import java.util.List;

public class CarouselData implements BaseSmartActionData {
    List<CarouselItem> items;

    public List<CarouselItem> getCarouselItems() {
        return items;
    }
}
