package co.welraro.sdk.restaurant;

/**
 * Tapping the menu image shows or hides the previous/next controls, so the image can be seen
 * whole.
 */
public class FullScreenMenuPresenterImpl implements FullScreenMenuPresenter {

    private final View view;
    private boolean isManualCarouselShown = true;

    FullScreenMenuPresenterImpl(View view) {
        this.view = view;
    }

    @Override
    public void onPagerItemClicked(int index) {
        if (isManualCarouselShown) {
            view.hideManualCarousel(false);
        } else {
            view.showManualCarousel();
        }
        isManualCarouselShown = !isManualCarouselShown;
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
}
