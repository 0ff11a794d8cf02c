/*
 * Binds the generic smart-action model to BannerData, giving banners a concrete model type.
 */
package co.welraro.sdk.model.banner;

import co.welraro.sdk.model.BaseSmartActionModel;

public class BannerModel extends BaseSmartActionModel<BannerData> {
}
