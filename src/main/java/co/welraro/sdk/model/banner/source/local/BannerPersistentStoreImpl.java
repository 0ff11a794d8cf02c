/*
 * Caches banners in a private SharedPreferences file as one JSON array, and tracks freshness
 * through the last sync time kept in Preferences. A save writes the array, stamps the sync time
 * and broadcasts NEW_BANNERS_AVAILABLE. Reads decode the array back into items. The stale and
 * expired checks compare the hours since that stamp against 1 and 24.
 */
package co.welraro.sdk.model.banner.source.local;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import co.welraro.sdk.R;
import co.welraro.sdk.common.Functions;
import co.welraro.sdk.model.banner.BannerItem;
import co.welraro.sdk.model.banner.source.BannerDataManager;
import co.welraro.sdk.model.banner.source.BannerLoadingListener;
import co.welraro.sdk.preferences.Preferences;
import co.welraro.sdk.utils.IOUtils;
import co.welraro.sdk.utils.StringUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class BannerPersistentStoreImpl implements BannerPersistentStore {
    private static final String FILE = "BANNERS_STORAGE";
    private static final String BANNERS_KEY = "banners";

    private Context context;
    private SharedPreferences sharedPreferences;
    private Gson gson;

    public BannerPersistentStoreImpl(Context context) {
        this.context = context;
        // The given context is kept for broadcasts and string lookups, while the preferences are
        // opened on the application context.
        this.sharedPreferences = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
        this.gson = IOUtils.getGson();
    }

    @Override
    public void storeBanners(List<BannerItem> bannerItems) {
        // A null or empty list changes nothing: the old banners stay, the sync time is not
        // refreshed and no broadcast goes out.
        if (null != bannerItems && bannerItems.size() > 0) {
            JsonArray jsonArray = new JsonArray();
            for (BannerItem bannerItem : bannerItems) {
                // Each item is first serialized to its own JSON string, so the array holds
                // strings, not objects, and getBanners relies on this shape.
                jsonArray.add(gson.toJson(bannerItem, BannerItem.class));
            }
            sharedPreferences.edit().putString(BANNERS_KEY, jsonArray.toString()).apply();

            Preferences.setLastBannersDataSyncTime(System.currentTimeMillis());
            Intent intent = new Intent();
            intent.setAction(BannerDataManager.NEW_BANNERS_AVAILABLE);
            context.sendBroadcast(intent);
            Functions.logD(this, bannerItems.size() + " New Banners Saved");
        }
    }

    @Override
    public List<BannerItem> getBanners() {
        List<BannerItem> bannerItems = new ArrayList<>();

        // A missing key yields an empty list. A value that is not a JSON array of strings makes
        // the parse calls throw, and nothing here catches it.
        String jsonString = sharedPreferences.getString(BANNERS_KEY, "");
        if (!StringUtils.isEmpty(jsonString)) {
            JsonArray jsonBanners = new JsonParser().parse(jsonString).getAsJsonArray();
            for (int i = 0; i < jsonBanners.size(); i++) {
                String jsonBannerString = jsonBanners.get(i).getAsString();
                BannerItem bannerItem = gson.fromJson(jsonBannerString, BannerItem.class);
                bannerItems.add(bannerItem);
            }
        }

        return bannerItems;
    }

    @Override
    public void getBannersAsync(BannerLoadingListener listener) {
        listener.onFailure(context.getString(R.string.yikes));
    }

    @Override
    public boolean areBannersStale() {
        // Example: an hour difference of 3 counts as stale (3 >= 1) but not expired (3 < 24).
        return getBannerStorageTime() >= 1L;
    }

    @Override
    public boolean areBannersExpired() {
        return getBannerStorageTime() >= 24L;
    }

    private long getBannerStorageTime() {
        long storedAt = Preferences.getLastBannersDataSyncTime();
        return Functions.getTimeDifferenceInHours(storedAt);
    }
}
