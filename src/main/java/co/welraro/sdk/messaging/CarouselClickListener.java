/*
 * Callback through which a carousel row reports the position a user tapped.
 */
package co.welraro.sdk.messaging;

public interface CarouselClickListener {
    void carouselClicked(int selectedPosition);
}
