package co.welraro.sdk.model.carousel;

import co.welraro.sdk.model.BaseSmartActionModel;

public class CarouselModel extends BaseSmartActionModel<CarouselData> {
}
