/*
 * Presenter contract for the full-screen menu. Its View adds calls to hide and show the manual
 * carousel on top of the shared multi-image contract.
 */
package co.welraro.sdk.restaurant;

import co.welraro.sdk.chat.imageloading.BaseMultipleImagesPresenter;

public interface FullScreenMenuPresenter extends BaseMultipleImagesPresenter {

    interface View extends BaseMultipleImagesPresenter.View {
        void hideManualCarousel(boolean shouldHide);
        void showManualCarousel();
    }

}
