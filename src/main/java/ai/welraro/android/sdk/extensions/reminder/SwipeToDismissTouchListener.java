package ai.welraro.android.sdk.extensions.reminder;

import android.view.MotionEvent;
import android.view.View;

/**
 * Lets the user drag a view upward. On release past swipeThreshold pixels it fades out and reports
 * a dismissal; otherwise it reports a cancel.
 */
abstract class SwipeToDismissTouchListener implements View.OnTouchListener {

    private final int swipeThreshold;
    private float touchOffset;
    private boolean dismissing;
    private float initialY;

    protected SwipeToDismissTouchListener(int threshold) {
        swipeThreshold = threshold;
    }

    private void applyAlpha(View view, float alpha) {
        view.setAlpha(alpha);
        onAlphaChanged(alpha);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        float yFirstToNotify;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onSwipeStart();
                dismissing = false;
                view.animate().scaleX(1.25f).scaleY(1.25f).start();
                initialY = view.getY();
                // Keeps the gap between view and finger, so the view follows the finger without
                // jumping to it.
                touchOffset = view.getY() - event.getRawY();

                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dismissing) {
                    yFirstToNotify = event.getRawY() + touchOffset;
                    // Dragging below the start position is ignored.
                    if (yFirstToNotify > initialY) {
                        return true;
                    }

                    float normalizedOffset = initialY - yFirstToNotify;
                    // Beyond the threshold the view stays where it last was.
                    if (normalizedOffset > swipeThreshold) {
                        return true;
                    }

                    // progress runs from 1 at the start to 0 at the threshold, and alpha adds 0.1
                    // to it, capped at 1. With a threshold of 200 and 100 pixels moved, progress
                    // is 0.5 and alpha is 0.6.
                    float progress = 1 - (normalizedOffset / swipeThreshold);
                    float alpha = (0.1f + progress);
                    alpha = alpha > 1 ? 1 : alpha;
                    onSwipeProgress(progress);
                    applyAlpha(view, alpha);
                    view.setY(yFirstToNotify);
                }

                return true;
            case MotionEvent.ACTION_UP:
                // dismissing stays true until the next ACTION_DOWN, which blocks further moves.
                if (!dismissing) {
                    float finalTouchPos = event.getRawY() + touchOffset;
                    if (initialY - finalTouchPos > swipeThreshold) {
                        dismissing = true;
                        applyAlpha(view, 0f);
                        onSwipeProgress(0f);
                        onSwipeDismissed();

                    } else {
                        onSwipeCancel();
                    }
                    return false;
                }

                return true;
            case MotionEvent.ACTION_CANCEL:
                if (!dismissing) {
                    onSwipeCancel();
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * onAlphaChanged is called when the alpha changes.
     * <p>
     * The swipeAlpha changed. You can apply it to any view that need to be faded.
     */
    public abstract void onAlphaChanged(float swipeAlpha);

    /**
     * onSwipeStart is called when the item is being touched, if your application needs
     * to lock the scrolling, do it here.
     */
    public abstract void onSwipeStart();

    /**
     * onSwipeProgress is called when the item is being swiped, if your application needs
     * to show something. This gives the current progress as a float in [0..1].
     */
    public abstract void onSwipeProgress(float progress);

    /**
     * onSwipeCancel is called when the swipe is canceled because the threshold
     * was not meet. You can unlock the scroll here.
     */
    public abstract void onSwipeCancel();

    /**
     * onSwipeDismissed is called when the view has been swiped past the threshold
     * and faded out.
     */
    public abstract void onSwipeDismissed();
}
