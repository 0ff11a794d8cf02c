/*
 * Specializes BaseSmartActionModel with CarouselData as its type argument and adds no members.
 */
package ai.welraro.android.sdk.data.api.model.carousel;

import ai.welraro.android.sdk.data.api.hsl.BaseSmartActionModel;

import androidx.annotation.Keep;

@Keep
public class CarouselModel extends BaseSmartActionModel<CarouselData> {
}
