/*
 * Drives the shopping detail view. It takes a ShoppingDefaultPayload either handed in or loaded
 * through a chat request, and keeps it for resume and for the share text. A TEXT_ONLY tap returns
 * the actionable text, message and link as an order result. An APP_ACTION tap either opens the app
 * settings or, for auto-start, fetches a JSON table from FeedbackApi and looks up an entry by
 * manufacturer, then model, then SDK level. When that lookup fails it tries the manufacturer's
 * default entry, and failing that it shows the unavailable state.
 */
package ai.welraro.android.sdk.details;

import ai.welraro.android.sdk.Callback;
import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.data.api.FeedbackApi;
import ai.welraro.android.sdk.data.api.hsl.Actionable;
import ai.welraro.android.sdk.data.api.hsl.MessageBasedPayload;
import ai.welraro.android.sdk.data.api.hsl.ShoppingDefaultPayload;
import ai.welraro.android.sdk.data.api.model.carousel.CarouselItem;
import ai.welraro.android.sdk.data.local.models.Chat;
import ai.welraro.android.sdk.internal.ChatHelper;
import ai.welraro.android.sdk.internal.SmartActionUtils;
import ai.welraro.android.sdk.util.ServiceFactory;

import android.text.TextUtils;

import com.google.gson.JsonObject;

import okhttp3.OkHttpClient;

import retrofit2.Response;

import java.util.List;
import java.util.Locale;

/* package */ class ShoppingDetailPresenterImpl implements ShoppingDetailPresenter {
    ShoppingDetailView view;
    /**
     * Last payload shown. resume redraws it, and getShareMessage requires it to be non-null.
     */
    ShoppingDefaultPayload payload;

    ShoppingDetailPresenterImpl(ShoppingDetailView view) {
        this.view = view;
    }

    @Override
    public void resume() {
        if (payload != null) {
            view.showShoppingDefault(payload);
        }
    }

    @Override
    public void loadSmartAction(String url, int businessId, String shoppingText) {
        // Both callbacks hide the loading state again.
        view.showLoading();
        ChatHelper.requestChatSimple(shoppingText, url, businessId, new Callback() {
            public void handleChat(Chat chat) {
                view.hideLoading();

                chat.getChatModel();
                List<CarouselItem> carouselItems = SmartActionUtils.getCarouselItems(chat.getSmartActionModel());

                // Takes the first carousel item's first actionable and assumes its payload is a
                // ShoppingDefaultPayload.
                payload = (ShoppingDefaultPayload) carouselItems.get(0).getActionables().get(0).getPayload();
                view.showShoppingDefault(payload);
            }

            @Override
            public void failure(WelraroException error) {
                view.hideLoading();
            }

            @Override
            public void success(Object o) {
                handleChat((Chat) o);
            }
        });
    }

    @Override
    public void showShoppingDefault(ShoppingDefaultPayload shoppingDefaultPayload) {
        // A null payload is ignored, and the loading state is left as it is.
        if (shoppingDefaultPayload != null) {
            payload = shoppingDefaultPayload;
            view.hideLoading();
            view.showShoppingDefault(shoppingDefaultPayload);
        }
    }

    @Override
    public String getShareMessage() {
        // Empty title, or empty price and subtitle, gives "". When price and subtitle are both
        // set, the price form is used: price 499, subtitle Sale and title Shoes give the text
        // ending in "Rs.499! Shoes". When only one of them is set, the plain form is used,
        // followed by the title.
        if (TextUtils.isEmpty(payload.getTitle())
                || (TextUtils.isEmpty(payload.getPrice()) && TextUtils.isEmpty(payload.getSubTitle()))) {
            return "";
        } else {
            return !TextUtils.isEmpty(payload.getPrice()) && !TextUtils.isEmpty(payload.getSubTitle())
                    ? "Available on Examplechat for Rs." + (TextUtils.isEmpty(payload.getPrice()) ?
                    payload.getSubTitle() : payload.getPrice()) + "! " + payload.getTitle() : "Available on Examplechat! " + payload.getTitle();
        }
    }

    @Override
    public void onActionClick(Actionable actionable) {
        // A tap with a null type, or an APP_ACTION tap with a null or unmatched uri, does nothing.
        if (actionable.getType() == null) return;
        switch (actionable.getType()) {
            case TEXT_ONLY:
                // A TEXT_ONLY actionable must carry a MessageBasedPayload.
                MessageBasedPayload payload = (MessageBasedPayload) actionable.getPayload();
                view.sendOrderResult(actionable.getActionableText(), payload.getGogoMessage(), payload.getLink());
                break;
            case APP_ACTION:
                if (actionable.getUri() == null) return;
                switch (actionable.getUri()) {
                    case ANDROID_SETTINGS:
                        view.openAppSettings();
                        break;
                    case AUTO_START_SETTINGS:
                        showLoading();
                        break;
                }
        }
    }

    /**
     * Starts the view's loading state and then fetches the auto-start address table
     * asynchronously, building a new HTTP client on every call.
     */
    private void showLoading() {
        view.startLoading();
        //download json
        FeedbackApi feedbackApi = ServiceFactory.createService(FeedbackApi.class,
                new OkHttpClient.Builder().build());
        feedbackApi.fetchOemAutoStartAddress()
                .enqueue(new retrofit2.Callback<JsonObject>() {
                    @Override
                    public void onResponse(retrofit2.Call<JsonObject> call, Response<JsonObject> response) {
                        // The view is read when the callback fires. Nothing happens when the view
                        // is null; when response.isSuccessful() is false the view shows unavailable.
                        ShoppingDetailView view = ShoppingDetailPresenterImpl.this.view;
                        if (view != null) {
                            view.stopLoading();
                            if (response.isSuccessful()) {
                                resolveDeviceSettings(response.body());
                            } else {
                                view.showUnavailable();
                            }
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<JsonObject> call, Throwable t) {
                        // A network failure also stops loading and shows the unavailable state.
                        if (view != null) {
                            view.stopLoading();
                            view.showUnavailable();
                        }
                    }
                });
    }

    /**
     * Reads the manufacturer-level fallback keys default_package_address and
     * default_activity_address.
     */
    private void tryDefaultSettings(JsonObject object) {
        String defaultPackageAddress = object.get("default_package_address").getAsString();
        String defaultActivityAddress = object.get("default_activity_address").getAsString();

        if (!view.tryOpenSettings(defaultPackageAddress, defaultActivityAddress)) {
            view.showUnavailable();
        }
    }

    private void resolveDeviceSettings(JsonObject object) {
        // Lookup keys are upper-cased with Locale.ROOT, so the JSON keys must be upper case. A
        // manufacturer "abc" is looked up as "ABC", and SDK level 33 as "33".
        String deviceManufacturer = android.os.Build.MANUFACTURER.toUpperCase(Locale.ROOT);
        if (object.has(deviceManufacturer)) {
            JsonObject deviceInfo = object.getAsJsonObject(deviceManufacturer);

            String deviceModel = android.os.Build.MODEL.toUpperCase(Locale.ROOT);
            if (deviceInfo.has(deviceModel)) {
                JsonObject model = deviceInfo.getAsJsonObject(deviceModel);

                String sdkVersion = "" + android.os.Build.VERSION.SDK_INT;
                if (model.has(sdkVersion)) {
                    JsonObject info = model.getAsJsonObject(sdkVersion);

                    String packageAddress = info.get("package_address").getAsString();
                    String activityAddress = info.get("activity_address").getAsString();

                    // Success ends the lookup. A failed open, or a missing model or SDK entry,
                    // falls through to the manufacturer's default.
                    if (view.tryOpenSettings(packageAddress, activityAddress)) {
                        return;
                    }
                }
            }

            tryDefaultSettings(deviceInfo);
        } else {
            // A manufacturer with no entry goes straight to the unavailable state, and no default
            // is tried.
            view.showUnavailable();
        }
    }
}
