package co.welraro.sdk.utils;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Animates a view's height: open to the height its content wants, or shut to a given height. The
 * listener hears when the animation has finished, with the view that was opened (or shut, when
 * only one view moves).
 */
public class CollapseExpandAnimUtil {

    private static final long DURATION = 300;

    public interface SimpleAnimationListener {
        void onViewAnimationEnd(View view);
    }

    public static void expandToWrapContent(View view, SimpleAnimationListener listener) {
        animateHeight(view, view.getHeight(), measureWrapContentHeight(view), view, listener);
    }

    public static void collapse(View view, int collapsedHeight, SimpleAnimationListener listener) {
        animateHeight(view, view.getHeight(), collapsedHeight, view, listener);
    }

    /**
     * Shuts one view to newHeight while the other opens; the listener is told once, with the
     * opened view, when the opening ends.
     */
    public static void collapseOneAndExpandOther(View toCollapse, View toExpand, SimpleAnimationListener listener,
                                                 int newHeight) {
        animateHeight(toCollapse, toCollapse.getHeight(), newHeight, toCollapse, null);
        animateHeight(toExpand, toExpand.getHeight(), measureWrapContentHeight(toExpand), toExpand, listener);
    }

    private static int measureWrapContentHeight(View view) {
        int width = view.getWidth() > 0 ? view.getWidth() : ((View) view.getParent()).getWidth();
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    private static void animateHeight(final View view, int from, final int to, final View reported,
                                      final SimpleAnimationListener listener) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = (Integer) animation.getAnimatedValue();
                view.setLayoutParams(params);
            }
        });
        animator.addListener(new BaseAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onViewAnimationEnd(reported);
                }
            }
        });
        animator.start();
    }
}
