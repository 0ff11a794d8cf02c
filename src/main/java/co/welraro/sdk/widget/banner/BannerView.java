/*
 * Custom RelativeLayout that shows one BannerItem as a title, subtitle and image, and inflates its
 * child layout lazily on the first setBanner call. A static title margin, computed from the page
 * height by setUpTitleMarginFromTop, is applied to the title only during that inflation, so it has
 * to be set beforehand. setBanner stores the item, fills or hides the child views and decides
 * whether the view is clickable. The click listener reads the stored item at click time, so it
 * reports the latest banner that was set.
 */
package co.welraro.sdk.widget.banner;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import co.welraro.sdk.R;
import co.welraro.sdk.model.banner.BannerItem;
import co.welraro.sdk.utils.StringUtils;
import co.welraro.sdk.widget.image.Image;

import in.raveesh.customtype.TextView;

public class BannerView extends RelativeLayout {

    private TextView title, subtitle;
    private ImageView image;
    private LinearLayout ll_subTitle;
    /**
     * Guards init so the layout is inflated into this view only once, however often setBanner
     * runs.
     */
    private boolean initialized = false;
    private BannerItem banner;

    /**
     * Fraction of the page height used as the title's top margin: a 1000 px page gives 70 px.
     */
    private static final float TITLE_MARGIN_TOP_TO_PAGE_HEIGHT = 0.07f;
    /**
     * Shared by all instances and read only in init, so changing it later does not move titles in
     * views that are already inflated; it stays 0 until setUpTitleMarginFromTop runs.
     */
    public static int titleMarginTop;

    public BannerView(Context context) {
        super(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public static void setUpTitleMarginFromTop(int pageHeight) {
        titleMarginTop = (int) (pageHeight * TITLE_MARGIN_TOP_TO_PAGE_HEIGHT);
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.banner, this, true);

        initialized = true;

        title = (TextView) findViewById(R.id.inbox_banner_name);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title.getLayoutParams();
        params.topMargin = titleMarginTop;
        title.setLayoutParams(params);
        subtitle = (TextView) findViewById(R.id.inbox_banner_subtext);
        image = (ImageView) findViewById(R.id.inbox_banner_image);
        ll_subTitle = (LinearLayout) findViewById(R.id.subtitle_background);
    }

    public void setBanner(final BannerItem banner) {
        this.banner = banner;

        if (!initialized) {
            init();
        }

        if (banner != null) {
            title.setText(banner.getTitle());
            subtitle.setText(banner.getSubTitle());
            // The placeholder background is set on every call, and an image is requested through
            // Image only when the banner has a non-empty image URL.
            image.setBackgroundResource(R.drawable.banner_placeholder);
            if (!StringUtils.isEmpty(banner.getBannerImage())) {
                Image.with(image).get(banner.getBannerImage());
            }
            if (!StringUtils.isEmpty(banner.getTitle())) {
                title.setVisibility(View.VISIBLE);
            } else {
                title.setVisibility(View.GONE);
            }

            // Visibility is toggled on the subtitle's background container. The subtitle TextView
            // is shown again here, since a null banner hides it.
            if (!StringUtils.isEmpty(banner.getSubTitle())) {
                subtitle.setVisibility(View.VISIBLE);
                ll_subTitle.setVisibility(View.VISIBLE);
            } else {
                ll_subTitle.setVisibility(View.GONE);
            }
        } else {
            image.setBackgroundResource(R.drawable.banner_placeholder);
            title.setVisibility(GONE);
            subtitle.setVisibility(GONE);
        }

        // The view is clickable only when there is a banner, its actionables are non-null and its
        // bannerType is not -1.
        if (banner == null || banner.getActionables() == null || banner.getBannerType() == -1) {
            setClickable(false);
        } else {
            setClickable(true);
        }
    }

    /**
     * Android's setOnClickListener makes the view clickable, so calling this after setBanner
     * undoes a false value set there; a click with no stored banner, or with a null listener, does
     * nothing.
     */
    public void setOnBannerClickListener(final OnBannerClickListener listener) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (banner != null && listener != null) {
                    listener.onBannerClick(banner);
                }
            }
        });
    }

    public interface OnBannerClickListener {
        void onBannerClick(BannerItem item);
    }
}
