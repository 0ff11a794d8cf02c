/*
 * Shows dot indicators under the carousel pager and moves the highlight as pages are selected,
 * using fixed sizes and the sdk_indicator drawables. setupPageIndicator builds one dot per item,
 * and only when there is more than one item. onPageSelected folds the pager position with a modulo
 * and swaps the drawables of the previous and current dot.
 */
package co.welraro.sdk.widget;

import android.content.Context;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import co.welraro.sdk.R;

public class SDKInfiniteViewPagerIndicator implements ViewPager.OnPageChangeListener {

    Context mContext;
    LinearLayout mLinearLayout;
    /**
     * prev starts at the default 0, matching the first dot, which is made active.
     */
    int prev;
    int size;

    public SDKInfiniteViewPagerIndicator(Context context, LinearLayout linearLayout, int size) {
        this.mContext = context;
        this.mLinearLayout = linearLayout;
        this.size = size;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Example: with size 3, position 7 maps to dot 1. No child is checked for null, so this
        // relies on setupPageIndicator having built dots at both prev and pos.
        int pos = position % size;

        ((ImageView)mLinearLayout.getChildAt(prev)).setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.sdk_indicator_inactive));
        ((ImageView)mLinearLayout.getChildAt(pos)).setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.sdk_indicator_active));

        prev = pos;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void setupPageIndicator() {
        mLinearLayout.removeAllViews();

        // With one item or none, the row is left empty and its layout params are left as they
        // were.
        if (size > 1) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The row must be a child of a RelativeLayout that also holds carousel_view_pager; the
            // margin puts the dots 10 pixels below it.
            params.addRule(RelativeLayout.BELOW, R.id.carousel_view_pager);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.setMargins(0, 10, 0, 0);

            mLinearLayout.setLayoutParams(params);

            mLinearLayout.addView(getIndicator(true));

            for (int i = 1; i < size; i++) {
                mLinearLayout.addView(getIndicator(false));
            }
        }
    }

    /**
     * Each dot is sized by indicator_circle_size and gets page_indicator_padding on both sides.
     */
    private in.raveesh.proteus.ImageView getIndicator(boolean active) {
        in.raveesh.proteus.ImageView imageView = new in.raveesh.proteus.ImageView(mContext);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mContext.getResources().getDimensionPixelOffset(R.dimen.indicator_circle_size),
                mContext.getResources().getDimensionPixelOffset(R.dimen.indicator_circle_size));

        params.setMargins(mContext.getResources().getDimensionPixelOffset(R.dimen.page_indicator_padding), 0,
                mContext.getResources().getDimensionPixelOffset(R.dimen.page_indicator_padding), 0);

        imageView.setLayoutParams(params);

        if (active) {
            imageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.sdk_indicator_active));
        } else {
            imageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.sdk_indicator_inactive));
        }

        return imageView;
    }
}
