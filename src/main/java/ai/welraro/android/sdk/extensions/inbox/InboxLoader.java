/*
 * Runs one Callable through WelraroAsync that reads the stored channels for the user's language
 * preference. When asked, it then slices the repository's banners into rows and puts those rows in
 * front, and the finished list goes to the listener.
 */
package ai.welraro.android.sdk.extensions.inbox;

import ai.welraro.android.sdk.extensions.ExtensionPreferences;
import ai.welraro.android.sdk.extensions.banner.BannerList;
import ai.welraro.android.sdk.extensions.banner.BannerRepository;
import ai.welraro.android.sdk.extensions.data.models.BannerItem;
import ai.welraro.android.sdk.extensions.storage.InboxDao;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.android.sdk.sync.AsyncListener;
import ai.welraro.android.sdk.sync.WelraroAsync;

import android.content.Context;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Builds the inbox list off the main thread: the channels of the user's language, led by the
 * banner rows, each row holding the stored banners-per-row count.
 */
class InboxLoader {

    static void load(final boolean includeBanners, Context context, AsyncListener<InboxElementList> listener) {
        // The Callable captures only the application context, so the passed context is not held
        // while it runs.
        final Context appContext = context.getApplicationContext();
        WelraroAsync.get(new Callable<InboxElementList>() {
            @Override
            public InboxElementList call() throws Exception {
                InboxElementList list = new InboxElementList();
                String language = PrefUtils.getUserLanguagePreference(appContext);
                list.addAll(InboxDao.getInstance().getInboxByLanguage(language));
                if (includeBanners) {
                    List<BannerItem> banners = BannerRepository.getInstance().getBanners();
                    // Clamped to at least 1, since a stored count of 0 or less would keep start
                    // from advancing.
                    int perRow = Math.max(1, ExtensionPreferences.getBannerPerRow(appContext));
                    int row = 0;
                    // Example: 5 banners at 2 per row give rows of 2, 2 and 1, inserted at
                    // positions 0, 1 and 2 ahead of the channels.
                    for (int start = 0; start < banners.size(); start += perRow) {
                        BannerList bannerRow = new BannerList(banners.subList(start, Math.min(start + perRow, banners.size())));
                        if (!bannerRow.getItems().isEmpty()) {
                            list.insert(row++, bannerRow);
                        }
                    }
                }
                return list;
            }
        }, listener);
    }
}
