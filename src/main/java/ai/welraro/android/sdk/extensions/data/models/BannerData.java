package ai.welraro.android.sdk.extensions.data.models;

import ai.welraro.android.sdk.data.api.hsl.BaseSmartActionData;

import androidx.annotation.Keep;

import java.util.List;

/**
 * Data of a BANNERS smart action: the banners, under the JSON key "items".
 */
@Keep
public class BannerData implements BaseSmartActionData {

    List<BannerItem> items;

    public List<BannerItem> getItems() {
        return items;
    }
}
