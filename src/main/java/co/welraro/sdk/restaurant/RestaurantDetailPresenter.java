/*
 * Contract between the restaurant detail screen and its presenter: the presenter receives the
 * incoming payload or URL and the send action, and drives the screen through View.
 */
package co.welraro.sdk.restaurant;

import co.welraro.sdk.model.carousel.CarouselPayload;

import java.util.List;

public interface RestaurantDetailPresenter extends FullScreenMenuPresenter {
    void evaluateIncomingData(CarouselPayload carouselPayload, String url, int restaurantId);

    /**
     * order_note_from labels which screen sent the order and is passed back unchanged in the
     * activity result.
     */
    void onSendButtonClicked(String orderText, String order_note_from);

    interface View extends FullScreenMenuPresenter.View {
        void setToolbarTitleAndSubtitle(String title, String subtitle);

        void setDescription(String description);

        void setAdapter(List<String> imagesUrl);

        void hideOrderLayout();

        void showOrderLayout();

        void setResultDataAndFinish(String order, String orderNote, String menuFrom);

        void launchFullScreenMenuActivity(int index, String restaurantDetails);

        void setMessageBarHint(String hint);

        void setWebViewUrl(String url);
    }
}
