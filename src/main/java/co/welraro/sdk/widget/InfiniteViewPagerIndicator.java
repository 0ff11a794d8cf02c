/*
 * Draws a row of dot indicators for a pager whose positions keep growing past the item count, and
 * moves the highlight as pages are selected. setupPageIndicator must run first to fill the row
 * with mSize dots, with the first one active. onPageSelected then folds the position back into
 * range with a modulo and swaps the drawables of the previous and new dot. The dot size and both
 * drawables come from resource ids passed to the constructor.
 */
package co.welraro.sdk.widget;

import android.content.Context;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import co.welraro.sdk.R;

public class InfiniteViewPagerIndicator implements ViewPager.OnPageChangeListener {

    /**
     * mSize is the number of real items and dots; mPrev is the highlighted dot, starting at 0 to
     * match the dot made active in setupPageIndicator.
     */
    int mSize, mPrev;
    private Context mContext;
    private LinearLayout mLinearLayout;
    /**
     * Resource ids: one dimension used for both the dot's width and height, and two drawables.
     */
    private int indicatorSize, indicatorActive, indicatorInactive;
    private ViewGroup parent;

    public InfiniteViewPagerIndicator(int mSize, LinearLayout mLinearLayout, Context context, ViewGroup parent,
                                      int indicatorSize, int indicatorActive, int indicatorInactive) {
        this.mSize = mSize;
        this.mPrev = 0;
        this.mLinearLayout = mLinearLayout;
        this.mContext = context;
        this.indicatorSize = indicatorSize;
        this.indicatorActive = indicatorActive;
        this.indicatorInactive = indicatorInactive;
        this.parent = parent;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Example: with mSize 4, position 9 maps to dot 1. An mSize of 0 throws
        // ArithmeticException here.
        int pos = position % mSize;

        if (mLinearLayout != null) {
            // Both dots must exist, so a selection before setup, or with a position past the row,
            // changes nothing, not even mPrev.
            if (mLinearLayout.getChildAt(pos) != null && mLinearLayout.getChildAt(mPrev) != null) {
                ((ImageView)mLinearLayout.getChildAt(mPrev)).setImageDrawable(ContextCompat.getDrawable(mContext, indicatorInactive));
                ((ImageView)mLinearLayout.getChildAt(pos)).setImageDrawable(ContextCompat.getDrawable(mContext, indicatorActive));
                mPrev = pos;
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void setupPageIndicator() {
        mLinearLayout.removeAllViews();

        // Only a FrameLayout parent gets bottom-centered placement with a 12 pixel bottom margin;
        // other parents keep the row's current layout params.
        if (parent instanceof FrameLayout) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            params.setMargins(0, 0, 0, 12);

            mLinearLayout.setLayoutParams(params);
        }

        // One active dot is added even when mSize is 0 or 1, so the row is never empty after
        // setup.
        mLinearLayout.addView(getIndicator(true));

        for (int i = 1; i < mSize; i++) {
            mLinearLayout.addView(getIndicator(false));
        }
    }

    /**
     * Builds one square dot sized from indicatorSize, with page_indicator_padding on its left and
     * right.
     */
    private ImageView getIndicator(boolean active) {
        ImageView imageView = new ImageView(mContext);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mContext.getResources().getDimensionPixelOffset(indicatorSize),
                mContext.getResources().getDimensionPixelOffset(indicatorSize));

        params.setMargins(mContext.getResources().getDimensionPixelOffset(R.dimen.page_indicator_padding), 0,
                mContext.getResources().getDimensionPixelOffset(R.dimen.page_indicator_padding), 0);

        imageView.setLayoutParams(params);

        if (active) {
            imageView.setImageDrawable(ContextCompat.getDrawable(mContext, indicatorActive));
        } else {
            imageView.setImageDrawable(ContextCompat.getDrawable(mContext, indicatorInactive));
        }

        return imageView;
    }
}
