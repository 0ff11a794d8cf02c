/*
 * Loads restaurant details either from a payload it is given or by requesting a chat for a URL and
 * taking the payload of the first carousel item's first actionable. It then pushes the titles,
 * description, order hint, and either a menu web page or the images to the view, and always ends
 * by showing the order bar. The loaded payload is kept in a field so the activity can read it
 * through getPayload when it builds an order result.
 */
package ai.welraro.android.sdk.details;

import ai.welraro.android.sdk.Callback;
import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.data.api.hsl.Actionable;
import ai.welraro.android.sdk.data.api.hsl.CarouselPayload;
import ai.welraro.android.sdk.data.api.model.carousel.CarouselItem;
import ai.welraro.android.sdk.data.local.models.Chat;
import ai.welraro.android.sdk.internal.ChatHelper;
import ai.welraro.android.sdk.internal.SmartActionUtils;
import ai.welraro.android.sdk.util.ValidationUtils;

import android.text.TextUtils;

import java.util.List;

/* package */ class RestaurantDetailPresenterImpl implements RestaurantDetailPresenter {
    RestaurantDetailView view;

    CarouselPayload payload;
    String userId;
    int businessId;
    int restaurantId;

    RestaurantDetailPresenterImpl(RestaurantDetailView view, String userId, int businessId) {
        this.view = view;
        this.userId = userId;
        this.businessId = businessId;
    }

    @Override
    public void loadRestaurant(CarouselPayload payload, String url, int restaurantId) {
        // A given payload is shown at once and no network request is made.
        if (payload != null) {
            this.payload = payload;
            showRestaurant(this.payload);
        } else if (url != null) {
            // While the remote load runs, the progress bar is shown and the menu and order bar
            // stay hidden. showRestaurant brings them back.
            view.showProgress();
            view.setMenuVisible(false);
            view.hideOrderBar();

            ChatHelper.requestChat(url, userId, businessId, restaurantId, new Callback() {
                public void handleChat(Chat chat) {
                    // A null chat leaves the view exactly as it is.
                    if (chat != null) {
                        chat.getChatModel();
                        List<CarouselItem> carouselItems = SmartActionUtils.getCarouselItems(chat.getSmartActionModel());

                        CarouselItem carousel = carouselItems.get(0);

                        // Assumes the first carousel item's first actionable carries a
                        // CarouselPayload.
                        RestaurantDetailPresenterImpl.this.payload = (CarouselPayload) carousel.getActionables()
                                .get(0).getPayload();
                        showRestaurant(RestaurantDetailPresenterImpl.this.payload);
                    }
                }

                @Override
                public void failure(WelraroException error) {
                    view.hideProgress();
                    // In RestaurantDetailActivity, showError also finishes the screen.
                    view.showError("Error occurred while showing restaurant details!");
                }

                @Override
                public void success(Object o) {
                    handleChat((Chat) o);
                }
            });
        } else {
            view.showError("Error occurred while showing restaurant details!");
        }
    }

    @Override
    public CarouselPayload getPayload() {
        return payload;
    }

    /**
     * Reads both the argument and the field. Both callers pass the field, so the two are the same,
     * and the field must be set before this method is called.
     */
    void showRestaurant(CarouselPayload payload) {
        view.showTitles(payload.getTitle(), payload.getSubTitle());
        view.showDescription(payload.getDescription());

        if (this.payload.getActionables() != null && this.payload.getActionables().size() > 0) {
            final Actionable actionable = this.payload.getActionables().get(0);
            // The order hint is set only when the first actionable is a MESSAGE_BAR with non-empty
            // text.
            if (actionable != null && actionable.getType() == Actionable.ActionType.MESSAGE_BAR) {
                if (!TextUtils.isEmpty(actionable.getActionableText())) {
                    view.setOrderHint(actionable.getActionableText());
                }
            }
        }
        // A menu URL takes precedence over images. On that path the progress bar stays up until
        // the web view client hides it.
        if (ValidationUtils.notNullNonEmpty(payload.getMenuUrl())) {
            view.setMenuVisible(true);
            view.showMenuWebView(payload.getMenuUrl());
        } else {
            List<String> images = payload.getImages();
            // With 3 images the pager is shown. With one image, or none, only the menu is made
            // visible.
            if (images.size() > 1) {
                view.showImagePager();
            } else {
                view.setMenuVisible(true);
            }
            view.showImages(images);
            view.hideProgress();
        }
        // Runs on both paths, so the order bar appears once any payload is shown.
        view.showOrderBar();
    }
}
