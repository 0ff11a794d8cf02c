/*
 * Decides what the restaurant detail screen shows and builds its order result.
 * evaluateIncomingData gets a payload, either directly or by download, and keeps it in the payload
 * field. setUpView then pushes the title, hint, menu and order bar to the view.
 * onSendButtonClicked and onPagerItemClicked later read that same field, so it must be set before
 * they run.
 */
package co.welraro.sdk.restaurant;

import android.text.TextUtils;

import co.welraro.sdk.WelraroSingleton;
import co.welraro.sdk.common.Functions;
import co.welraro.sdk.database.Chat;
import co.welraro.sdk.model.Actionable;
import co.welraro.sdk.model.BasePayload;
import co.welraro.sdk.model.carousel.CarouselPayload;
import co.welraro.sdk.utils.ChatUtils;
import co.welraro.sdk.utils.HslUtils;
import co.welraro.sdk.utils.StringUtils;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RestaurantDetailPresenterImpl implements RestaurantDetailPresenter {

    View view;
    CarouselPayload payload;
    private static final String ERROR_MESSAGE = "Error occurred while showing restaurant details!";

    RestaurantDetailPresenterImpl(View view) {
        this.view = view;
    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void evaluateIncomingData(CarouselPayload payload, String url, int restaurantId) {
        // A payload takes precedence; the URL is used only when the payload is null, and with
        // neither the screen closes with an error.
        if(payload != null) {
            this.payload = payload;
            setUpView(this.payload);
        } else if(url != null) {
            view.showProgress();
            // During the download the spinner shows and the carousel arrows and order bar are
            // hidden; setUpView shows the order bar again.
            view.hideManualCarousel(false);
            view.hideOrderLayout();
            ChatUtils.downloadChatMessageAndStore(url, restaurantId, new Callback<Chat>() {
                @Override
                public void success(Chat chat, Response response) {
                    if(chat != null) {
                        // Takes the first carousel item's first actionable payload from the stored
                        // chat model, cast to CarouselPayload.
                        CarouselPayload carouselPayload = (CarouselPayload) HslUtils.getCarouselItems(WelraroSingleton.INSTANCE.storeHslModelForChatAndGetBack(chat)).get(0).getActionables().get(0).getPayload();
                        RestaurantDetailPresenterImpl.this.payload = carouselPayload;
                        setUpView(RestaurantDetailPresenterImpl.this.payload);
                    } else {
                        view.hideProgress();
                        view.showError(ERROR_MESSAGE);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    view.hideProgress();
                    view.showError(ERROR_MESSAGE);
                }
            });
        } else {
            view.showError(ERROR_MESSAGE);
        }

    }

    private void setUpView(CarouselPayload payload) {
        view.setToolbarTitleAndSubtitle(payload.getTitle(), payload.getSubTitle());
        view.setDescription(payload.getDescription());
        // The hint is set only when the first actionable is a MESSAGE_BAR with non-empty text;
        // otherwise the field keeps its layout hint.
        if(this.payload.getActionables() != null && this.payload.getActionables().size() > 0) {
            Actionable actionable = this.payload.getActionables().get(0);
            if(actionable != null && actionable.getType() == Actionable.ActionType.MESSAGE_BAR && !TextUtils.isEmpty(actionable.getActionableText())) {
                Functions.logD(this,"success: "+actionable.getActionableText());
                view.setMessageBarHint(actionable.getActionableText());
            }
        }
        if (!StringUtils.isEmpty(payload.getMenuUrl())) {
            // A non-empty menu URL wins over the images. The spinner is not hidden here;
            // MenuWebViewClient hides it after the page loads.
            view.hideManualCarousel(true);
            view.setWebViewUrl(payload.getMenuUrl());
        } else {
            List<String> imagesUrl = payload.getImages();
            // Navigation arrows appear only for two or more images; one image or none gets no
            // arrows.
            if (imagesUrl.size() > 1) {
                view.showManualCarousel();
            } else {
                view.hideManualCarousel(true);
            }
            view.setAdapter(imagesUrl);
            view.hideProgress();
        }
        view.showOrderLayout();
    }

    @Override
    public void onSendButtonClicked(String orderText, String order_note_from) {
        // The order payload's message is joined to the typed text, and its link becomes the note.
        // When the payload or its message is null nothing happens and the screen stays open.
        BasePayload orderPayload = payload.getActionables().get(0).getPayload();
        if (orderPayload != null && orderPayload.getGogoMessage() != null) {
            orderText = StringUtils.concateWithOneSpace(orderText, orderPayload.getGogoMessage());
            view.setResultDataAndFinish(orderText, orderPayload.getLink(), order_note_from);
        }
    }

    @Override
    public void onPagerItemClicked(int index) {
        // The share string is built from the whole payload and handed to the full-screen menu
        // along with the tapped page index.
        String orderStringWithRestaurantDetails = StringUtils.getShareStringForRestaurantMenu(payload);
        view.launchFullScreenMenuActivity(index, orderStringWithRestaurantDetails);
    }

}
