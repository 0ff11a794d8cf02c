/*
 * Presenter for the product detail screen. A product arrives either directly through
 * setShoppingData or through fetchChatAndStore, which downloads a chat message, stores its model
 * and extracts the product from it. Both paths end in setShoppingData, which keeps the payload
 * that shareClicked and getShareString read later. Once a download starts, every outcome hides the
 * progress bar; a null url shows only a toast and never shows progress.
 */
package co.welraro.sdk.messaging.carousel;

import co.welraro.sdk.WelraroSingleton;
import co.welraro.sdk.common.Constants;
import co.welraro.sdk.common.Functions;
import co.welraro.sdk.database.Chat;
import co.welraro.sdk.model.shopping.ShoppingDefaultPayload;
import co.welraro.sdk.utils.ChatUtils;
import co.welraro.sdk.utils.HslUtils;
import co.welraro.sdk.utils.StringUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fills the product detail screen from a given payload or from a downloaded message.
 */
public class CarouselPresenterImpl implements CarouselPresenter {

    private static final String ERROR_MESSAGE = "Error occurred while showing the product details!";

    private final View view;
    private ShoppingDefaultPayload data;

    public CarouselPresenterImpl(View view) {
        this.view = view;
    }

    @Override
    public void setShoppingData(ShoppingDefaultPayload data) {
        // A null payload is stored too. After that, shareClicked does nothing and getShareString
        // returns "".
        this.data = data;
        if (data != null) {
            view.populateView(data);
            view.hideProgressbar();
        }
    }

    @Override
    public void fetchChatAndStore(String url) {
        if (url == null) {
            Functions.showShortToast(Constants.getContext(), ERROR_MESSAGE);
            return;
        }
        view.showProgressBar();
        ChatUtils.downloadChatMessageAndStore(url, new Callback<Chat>() {
            @Override
            public void success(Chat chat, Response response) {
                if (chat != null) {
                    // The first actionable of the first carousel item of the stored message holds
                    // the product.
                    try {
                        // The path is stored message, then carousel items, then item 0, then
                        // actionable 0, then its payload. An empty list at either index level
                        // lands in the catch and shows the error toast. The payload is cast, so it
                        // must be a ShoppingDefaultPayload.
                        setShoppingData((ShoppingDefaultPayload) HslUtils.getCarouselItems(
                                WelraroSingleton.INSTANCE.storeHslModelForChatAndGetBack(chat))
                                .get(0).getActionables().get(0).getPayload());
                    } catch (IndexOutOfBoundsException e) {
                        Functions.showShortToast(Constants.getContext(), ERROR_MESSAGE);
                    }
                }
                // Also reached when chat is null, which hides progress without any toast or data.
                view.hideProgressbar();
            }

            @Override
            public void failure(RetrofitError error) {
                view.hideProgressbar();
                Functions.showShortToast(Constants.getContext(), ERROR_MESSAGE);
            }
        });
    }

    @Override
    public void resume() {
    }

    @Override
    public void shareClicked() {
        if (data != null) {
            view.onShareClick(data);
        }
    }

    @Override
    public String getShareString() {
        if (data == null) {
            return "";
        }
        return StringUtils.format("I found '%s' on %s. Ask your assistant!", data.getTitle(), Functions.getAppName());
    }
}
