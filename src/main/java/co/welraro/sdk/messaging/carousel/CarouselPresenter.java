package co.welraro.sdk.messaging.carousel;

import co.welraro.sdk.model.shopping.ShoppingDefaultPayload;

/**
 * Contract between the product (carousel) detail screen and its presenter.
 */
public interface CarouselPresenter {

    /** Shows the given product. */
    void setShoppingData(ShoppingDefaultPayload data);

    /** Downloads the message behind url, stores it and shows its first carousel product. */
    void fetchChatAndStore(String url);

    void resume();

    void shareClicked();

    String getShareString();

    interface View {
        void showProgressBar();

        void hideProgressbar();

        void populateView(ShoppingDefaultPayload data);

        void onShareClick(ShoppingDefaultPayload data);
    }
}
