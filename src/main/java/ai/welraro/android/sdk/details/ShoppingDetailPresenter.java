/*
 * Contract between the shopping detail screen and its presenter. The presenter loads or receives a
 * ShoppingDefaultPayload, builds the share text and handles actionable taps. The view shows the
 * payload and loading states, opens settings screens and returns order results.
 */
package ai.welraro.android.sdk.details;

import ai.welraro.android.sdk.data.api.hsl.Actionable;
import ai.welraro.android.sdk.data.api.hsl.ShoppingDefaultPayload;
import ai.welraro.android.sdk.util.LifecycleAware;

/* package */ interface ShoppingDetailPresenter extends LifecycleAware {

    void loadSmartAction(String url, int restaurantId, String shoppingText);

    void showShoppingDefault(ShoppingDefaultPayload shoppingDefaultPayload);

    String getShareMessage();

    void onActionClick(Actionable actionable);

    interface ShoppingDetailView {
        void showShoppingDefault(ShoppingDefaultPayload shoppingDefaultPayload);

        void showLoading();

        void hideLoading();

        void startLoading();

        void showUnavailable();

        void openAppSettings();

        void sendOrderResult(String actionableText, String gogoMessage, String apkUrl);

        void stopLoading();

        /**
         * Returns whether the settings screen was opened. When it returns false, the presenter
         * shows the unavailable state.
         */
        boolean tryOpenSettings(String defaultPackageAddress, String defaultActivityAddress);
    }
}
