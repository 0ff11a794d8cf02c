/*
 * Draws one dot ImageView per page inside a LinearLayout and swaps dot drawables as a ViewPager
 * reports page selections. setUpIndicators must run before paging callbacks are useful: it clears
 * the container, places it according to the parent layout type, and adds pageCount dots with the
 * first one selected. onPageSelected maps the pager position onto a dot with modulo pageCount, so
 * positions beyond the page count wrap around. It then moves the selected drawable from
 * lastSelectedPosition to the new dot.
 */
package ai.welraro.android.sdk.internal;

import ai.welraro.android.sdk.DimenRes;
import ai.welraro.android.sdk.IdRes;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

public class PageIndicatorController implements ViewPager.OnPageChangeListener {

    private int pageCount;
    /**
     * The index of the dot that currently shows the selected drawable; it is reset to 0 whenever
     * the dots are rebuilt.
     */
    private int lastSelectedPosition;
    private LinearLayout indicatorContainer;
    private Context context;

    /**
     * This is a dimension resource id, not a pixel size; createDot resolves it to pixels for both
     * width and height.
     */
    private int dotSize;
    private int selectedDrawableRes;
    private int unselectedDrawableRes;

    private ViewGroup parentLayout;

    public PageIndicatorController(int pageCount,
                                   LinearLayout indicatorContainer,
                                   Context context,
                                   ViewGroup parentLayout,
                                   int dotSize,
                                   int selectedDrawableRes,
                                   int unselectedDrawableRes) {
        this.pageCount = pageCount;
        this.lastSelectedPosition = 0;
        this.indicatorContainer = indicatorContainer;
        this.context = context;

        this.dotSize = dotSize;
        this.selectedDrawableRes = selectedDrawableRes;
        this.unselectedDrawableRes = unselectedDrawableRes;

        this.parentLayout = parentLayout;
    }

    public void setUpIndicators() {
        indicatorContainer.removeAllViews();
        lastSelectedPosition = 0;

        // Placement depends on the parent type. In a FrameLayout the container is centered at the
        // bottom with a 12 px bottom margin. In a RelativeLayout it sits centered below
        // carousel_view_pager with a 10 px top margin. Any other parent keeps the container's
        // existing layout params.
        if(parentLayout instanceof FrameLayout) {
            FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            params.setMargins(0, 0, 0, 12);
            indicatorContainer.setLayoutParams(params);
        }

        else if(parentLayout instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, IdRes.carousel_view_pager);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.setMargins(0, 10, 0, 0);
            indicatorContainer.setLayoutParams(params);
        }

        // The first dot starts selected to match lastSelectedPosition = 0.
        indicatorContainer.addView(createDot(true));

        // With a pageCount of 0 or 1, only the single selected dot is added.
        for(int i = 1; i < pageCount; i++) {
            indicatorContainer.addView(createDot(false));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // pageCount must be nonzero, because the modulo throws ArithmeticException on zero. With 3
        // pages, pager position 4 maps to dot 1.
        position = position % pageCount;
        // If either dot is missing, for example before setUpIndicators has run, nothing changes
        // and lastSelectedPosition keeps its old value.
        if(indicatorContainer != null && indicatorContainer.getChildAt(position) != null && indicatorContainer.getChildAt(lastSelectedPosition) != null) {
            ((ImageView) indicatorContainer.getChildAt(position)).setImageDrawable(ContextCompat.getDrawable(context, selectedDrawableRes));
            ((ImageView) indicatorContainer.getChildAt(lastSelectedPosition)).setImageDrawable(ContextCompat.getDrawable(context, unselectedDrawableRes));
            lastSelectedPosition = position;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Builds a square dot whose side comes from dotSize, with page_indicator_padding as margin on
     * both the left and right.
     */
    private ImageView createDot(boolean isSelected) {

        ImageView imageView = new ImageView(context);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(context.getResources().getDimensionPixelOffset(dotSize), context
                .getResources().getDimensionPixelOffset(dotSize));
        params.setMargins(context.getResources().getDimensionPixelOffset(DimenRes.page_indicator_padding), 0,
                context.getResources().getDimensionPixelOffset(DimenRes.page_indicator_padding), 0);
        imageView.setLayoutParams(params);

        if (isSelected) {
            imageView.setImageDrawable(ContextCompat.getDrawable(context, selectedDrawableRes));
        } else {
            imageView.setImageDrawable(ContextCompat.getDrawable(context, unselectedDrawableRes));
        }

        return imageView;
    }
}
