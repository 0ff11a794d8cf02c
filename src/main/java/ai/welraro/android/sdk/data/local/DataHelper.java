/*
 * Static shortcuts that fetch a Business by numeric id or by via name through the shared
 * BusinessCache, which tries memory before the database.
 */
package ai.welraro.android.sdk.data.local;

import ai.welraro.android.sdk.data.local.cache.BusinessCache;
import ai.welraro.android.sdk.data.local.models.Business;

import androidx.annotation.Keep;

@Keep
public class DataHelper {

    public static Business getBusiness(int businessId) {
        return BusinessCache.getInstance().getBusinessById(businessId);
    }

    public static Business getBusiness(String viaName) {
        return BusinessCache.getInstance().getBusinessByViaName(viaName);
    }
}
