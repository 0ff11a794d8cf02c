/*
 * Inbox element for the banner row. It keeps, in the given order, only those banners whose channel
 * exists and is active when looked up by via name. Equality and hash depend only on the kept
 * items, so two lists holding equal banners compare equal.
 */
package ai.welraro.android.sdk.extensions.banner;

import ai.welraro.android.sdk.data.local.DataHelper;
import ai.welraro.android.sdk.data.local.models.Business;
import ai.welraro.android.sdk.extensions.data.models.BannerItem;
import ai.welraro.android.sdk.extensions.data.models.InboxElement;
import ai.welraro.android.sdk.internal.AnalyticUtils;

import java.util.ArrayList;
import java.util.List;

public class BannerList implements InboxElement {
    private List<BannerItem> items;

    public BannerList(List<BannerItem> allBanners) {
        items = new ArrayList<>();

        // allBanners must not be null; the try covers only the lookup of each single banner, not
        // the loop itself.
        for (BannerItem bannerItem : allBanners) {
            try {
                Business channel = DataHelper.getBusiness(bannerItem.getViaName());
                if (channel != null && channel.isActive()) {
                    items.add(bannerItem);
                }
            } catch (NullPointerException npe) {
                AnalyticUtils.logException(npe);
            }
        }
    }

    public List<BannerItem> getItems() {
        return items;
    }

    @Override
    public int getElementType() {
        // element type of a banner row
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class is checked, so an instance of a subclass never equals a BannerList.
        if (o == null || BannerList.class != o.getClass()) return false;

        BannerList that = (BannerList) o;

        return items != null ? items.equals(that.items) : that.items == null;
    }

    @Override
    public int hashCode() {
        return items != null ? items.hashCode() : 0;
    }
}
