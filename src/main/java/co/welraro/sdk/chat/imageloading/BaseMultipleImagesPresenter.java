package co.welraro.sdk.chat.imageloading;

import co.welraro.sdk.base.BasePresenterNew;
import co.welraro.sdk.base.BaseViewNew;

/**
 * Presenter of a screen that pages through images; it hears which page was tapped.
 */
public interface BaseMultipleImagesPresenter extends BasePresenterNew {

    void onPagerItemClicked(int index);

    interface View extends BaseViewNew {
    }
}
