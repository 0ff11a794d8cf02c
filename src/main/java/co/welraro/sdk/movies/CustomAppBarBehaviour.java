/*
 * Collapses the app bar with animation on a downward drag and expands it when a scroll runs past
 * the top of the content, at most once per nested-scroll gesture. Because super is not called, the
 * base class's own handling of these scroll callbacks is skipped and the bar only snaps open or
 * shut.
 */
package co.welraro.sdk.movies;

import android.content.Context;
import com.google.android.material.appbar.AppBarLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

public class CustomAppBarBehaviour extends AppBarLayout.Behavior {
    /**
     * Set once the bar has been moved in the current gesture and cleared in onStopNestedScroll, so
     * each gesture can move the bar at most once.
     */
    private boolean isScrolling = false;

    public CustomAppBarBehaviour(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed) {
        if (!isScrolling && dy >= 0) {
            if (dy > 0) {
                child.setExpanded(false, true);
                isScrolling = true;
            }
        }
    }


    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // Negative unconsumed dy means the content was already at its top and the user kept
        // dragging down.
        if (dyUnconsumed < 0) {
            if (!isScrolling) {
                child.setExpanded(true, true);
                isScrolling = true;
            }
        }
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target) {
        isScrolling = false;
    }
}
