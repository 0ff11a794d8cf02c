/*
 * Joins the remote banner service and the local store. A sync fetches from the service and saves
 * the items only when the response is an update with no error. Reads come from the store unless
 * the stored set is past its expiry. The staleness check is passed straight to the store, which
 * bases both its staleness and expiry checks on the last sync time.
 */
package co.welraro.sdk.model.banner.source;

import co.welraro.sdk.model.banner.BannerItem;
import co.welraro.sdk.model.banner.source.local.BannerPersistentStore;
import co.welraro.sdk.model.banner.source.remote.BannerService;
import co.welraro.sdk.model.banner.source.remote.BannerServiceResponse;
import co.welraro.sdk.utils.StringUtils;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class BannerDataManagerImpl implements BannerDataManager {
    private BannerService service;
    private BannerPersistentStore persistentStore;

    public BannerDataManagerImpl(BannerService service, BannerPersistentStore persistentStore) {
        this.service = service;
        this.persistentStore = persistentStore;
    }

    @Override
    public BannerServiceResponse getBannersForSync(JsonObject params) {
        // The call blocks, and the response is returned whether or not it was stored, so callers
        // can inspect its error.
        BannerServiceResponse result = service.getBanners(params);
        if (StringUtils.isEmpty(result.getError()) && result.isUpdate()) {
            persistentStore.storeBanners(result.getData().getData().getItems());
        }
        return result;
    }

    @Override
    public List<BannerItem> getBanners() {
        if (persistentStore.areBannersExpired()) {
            // Expired banners are replaced by a single placeholder item of type -1
            BannerItem item = new BannerItem();
            item.setBannerType(-1);
            List<BannerItem> list = new ArrayList<>();
            list.add(item);
            return list;
        } else {
            return persistentStore.getBanners();
        }
    }

    @Override
    public boolean areBannersStale() {
        return persistentStore.areBannersStale();
    }

}
