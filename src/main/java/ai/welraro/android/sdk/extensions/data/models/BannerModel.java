/*
 * Fixes the generic BaseSmartActionModel to BannerData under a concrete class name.
 */
package ai.welraro.android.sdk.extensions.data.models;

import ai.welraro.android.sdk.data.api.hsl.BaseSmartActionModel;

import androidx.annotation.Keep;

@Keep
public class BannerModel extends BaseSmartActionModel<BannerData> {
}
