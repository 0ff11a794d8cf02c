package co.welraro.sdk.model.banner;

import co.welraro.sdk.model.BaseSmartActionData;

import java.util.List;

/**
 * Data of a BANNERS smart action: the banners, under the JSON key "items".
 */
public class BannerData implements BaseSmartActionData {
    List<BannerItem> items;

    public List<BannerItem> getItems() {
        return items;
    }
}
