/*
 * Contract between the restaurant detail screen and its presenter. The presenter loads the
 * restaurant and drives the screen through RestaurantDetailView, and getPayload exposes what was
 * loaded.
 */
package ai.welraro.android.sdk.details;

import ai.welraro.android.sdk.data.api.hsl.CarouselPayload;
import ai.welraro.android.sdk.util.LifecycleAware;
import ai.welraro.android.sdk.util.ProgressView;

import java.util.List;

/* package */ interface RestaurantDetailPresenter extends LifecycleAware {

    /**
     * In the implementation a non-null payload takes precedence over the URL, and when both are
     * null the view shows an error.
     */
    void loadRestaurant(CarouselPayload payload, String url, int restaurantId);

    /**
     * The payload shown: the one given, or the one fetched by URL; null before either.
     */
    CarouselPayload getPayload();

    /**
     * The progress and error calls used by the presenter come from ProgressView.
     */
    interface RestaurantDetailView extends ProgressView {

        void showMenuWebView(String menuUrl);

        void showTitles(String title, String subtitle);

        void showDescription(String description);

        void showImagePager();

        void showImages(List<String> imageUrls);

        void setMenuVisible(boolean visible);

        void setOrderHint(String hint);

        void showOrderBar();

        void hideOrderBar();
    }
}
