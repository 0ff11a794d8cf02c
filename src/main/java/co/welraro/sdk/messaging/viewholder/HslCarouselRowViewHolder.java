/*
 * Binds one carousel item and its business into a card. It loads the thumbnail with a progress bar
 * and an error placeholder, shows or hides each text field depending on whether it is empty, and
 * builds one call-to-action button per actionable. A tap on a button, or on the card when a
 * default actionable exists, goes first to the presenter, then to the carousel click listener,
 * then to analytics. The empty flags computed during a bind also choose the line limits applied at
 * its end. The card's tag carries the default actionable from the bind to the card's click
 * listener.
 */
package co.welraro.sdk.messaging.viewholder;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;
import androidx.cardview.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import co.welraro.sdk.R;
import co.welraro.sdk.database.Business;
import co.welraro.sdk.emoji.EmojiLoader;
import co.welraro.sdk.messaging.CarouselClickListener;
import co.welraro.sdk.messaging.MessagingPresenter;
import co.welraro.sdk.model.Actionable;
import co.welraro.sdk.model.carousel.CarouselItem;
import co.welraro.sdk.utils.AnalyticsUtils;
import co.welraro.sdk.utils.StringUtils;
import co.welraro.sdk.widget.CarouselCtaView;
import co.welraro.sdk.widget.image.Image;
import co.welraro.sdk.widget.image.ImageLoadListener;

import in.raveesh.customtype.TextView;
import in.raveesh.proteus.ImageView;

public class HslCarouselRowViewHolder extends MessageHolder {
    /**
     * The description gets both min and max lines set to one of these values, so it always takes
     * exactly that many lines. It takes one when a subtitle is shown and two when none is.
     */
    private static final int LINES_FOR_DESCRIPTION_WITH_SUBTITLE = 1;
    private static final int LINES_FOR_DESCRIPTION_WITHOUT_SUBTITLE = 2;
    /**
     * Source label passed to the analytics call for button taps. Card taps use a different
     * analytics method that takes no source.
     */
    private static final String CTA_TAPPED_ANALYTICS_SOURCE = "Carousel";
    private CarouselClickListener carouselClickListener;
    private MessagingPresenter presenter;

    /**
     * Recomputed at the start of each bind and read again at its end to choose the line limits.
     */
    private boolean titleEmpty, subTitleEmpty, descriptionEmpty;


    private TextView tv_title;
    /**
     * Image view for the carousel detail image.
     * An error placeholder is shown if the image URL is empty or loading fails.
     */
    private ImageView iv_image;
    /**
     * Subtitle text of the carousel item.
     * Visible only if the sub-title is provided.
     */
    private TextView tv_subtitle;
    /**
     * Description of the carousel item.
     * Visible only if the description is provided.
     */
    private TextView tv_description;

    private TextView tv_metaText;
    private LinearLayout ll_ctaParent;
    private CardView cv_parent;
    private ProgressBar pb_loading;
    private TextView tv_toolNameText;
    /**
     * Read from the layout in the constructor, before any bind changes it, so a reused holder can
     * return to the layout's own title limit after an earlier bind set it to 1 or 3.
     */
    private final int defaultTitleMaxLines;

    public HslCarouselRowViewHolder(View v, CarouselClickListener carouselClickListener, MessagingPresenter presenter) {
        super(v);
        this.iv_image = (ImageView) v.findViewById(R.id.carousel_image);
        this.tv_title = (TextView) v.findViewById(R.id.carousel_title);
        this.tv_subtitle = (TextView) v.findViewById(R.id.carousel_sub_title);
        this.tv_description = (TextView) v.findViewById(R.id.carousel_description);
        this.tv_metaText = (TextView) v.findViewById(R.id.carousel_meta_value);
        this.ll_ctaParent = (LinearLayout) v.findViewById(R.id.carousel_cta_parent);
        this.cv_parent = (CardView) v.findViewById(R.id.carousel_card);
        this.pb_loading = (ProgressBar) v.findViewById(R.id.progressBar_imageLoading);
        this.tv_toolNameText = (TextView) v.findViewById(R.id.tool_brand_text);
        this.defaultTitleMaxLines = this.tv_title.getMaxLines();

        this.carouselClickListener = carouselClickListener;
        this.presenter = presenter;
    }

    public void setCarouselItem(final CarouselItem item, final Business business) {
        if (item.getThumbnail() != null) {
            String url = item.getThumbnail().getImageUrl();
            // Fetched on each bind and captured by the load callbacks. They check it for null
            // before use, while the empty-URL branch passes it directly, so a null drawable there
            // simply clears the image.
            final Drawable errorPlaceHolderDrawable = ContextCompat.getDrawable(iv_image.getContext(), R.drawable.ic_error_image_loading);
            // CENTER applies to the placeholder and to the image while it loads. Only a
            // successfully loaded bitmap switches the view to CENTER_CROP.
            iv_image.setScaleType(ImageView.ScaleType.CENTER);
            if (!TextUtils.isEmpty(url)) {
                Image.with(iv_image).setImageLoadListener(new ImageLoadListener() {
                    @Override
                    public void imageLoaded(Bitmap imageBitmap) {
                        // The progress bar is hidden the same way on success, error and cancel, so
                        // it never stays visible once loading ends.
                        pb_loading.setVisibility(View.INVISIBLE);
                        iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        iv_image.setImageBitmap(imageBitmap);
                    }

                    @Override
                    public void imageLoadingStarted() {
                        pb_loading.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void imageLoadingError() {
                        pb_loading.setVisibility(View.INVISIBLE);
                        if (errorPlaceHolderDrawable != null) {
                            iv_image.setImageDrawable(errorPlaceHolderDrawable);
                        }
                    }

                    @Override
                    public void onLoadCancelled() {
                        pb_loading.setVisibility(View.INVISIBLE);
                        if (errorPlaceHolderDrawable != null) {
                            iv_image.setImageDrawable(errorPlaceHolderDrawable);
                        }
                    }
                })
                        .download(url);
            } else {
                // An empty URL shows the placeholder straight away and never shows the progress
                // bar. With no thumbnail at all, the image view is cleared.
                iv_image.setImageDrawable(errorPlaceHolderDrawable);
            }
        } else {
            // With no thumbnail, the progress bar is hidden as well, in case a load from an
            // earlier bind left it visible.
            pb_loading.setVisibility(View.INVISIBLE);
            iv_image.setImageDrawable(null);
        }
        titleEmpty = StringUtils.isEmpty(item.getTitle());
        subTitleEmpty = StringUtils.isEmpty(item.getSubtitle());
        descriptionEmpty = StringUtils.isEmpty(item.getDescription());

        if (!titleEmpty) {
            tv_title.setText(StringUtils.replaceWithUserName(item.getTitle()));
            tv_title.setVisibility(View.VISIBLE);
        } else {
            tv_title.setVisibility(View.GONE);
        }
        if (!subTitleEmpty) {
            // These limits can be narrowed again at the end of the bind. When the title, subtitle
            // and description are all present, the description stays at one line. With a title and
            // description but no subtitle, it stays at two.
            tv_description.setMinLines(LINES_FOR_DESCRIPTION_WITH_SUBTITLE);
            tv_description.setMaxLines(LINES_FOR_DESCRIPTION_WITH_SUBTITLE);
            tv_subtitle.setVisibility(View.VISIBLE);
            EmojiLoader.loadWelraroEmojiText(tv_subtitle, item.getSubtitle());
        } else {
            tv_description.setMinLines(LINES_FOR_DESCRIPTION_WITHOUT_SUBTITLE);
            tv_description.setMaxLines(LINES_FOR_DESCRIPTION_WITHOUT_SUBTITLE);
            tv_subtitle.setVisibility(View.GONE);
        }
        if (!descriptionEmpty) {
            tv_description.setText(StringUtils.fromHtml(item.getDescription()));
            tv_description.setVisibility(View.VISIBLE);
        } else {
            tv_description.setVisibility(View.GONE);
        }
        if (!StringUtils.isEmpty(item.getMeta())) {
            EmojiLoader.loadWelraroEmojiText(tv_metaText, item.getMeta());
            tv_metaText.setVisibility(View.VISIBLE);
        } else {
            tv_metaText.setVisibility(View.GONE);
        }
        // The constant is the receiver of equals, so a null tool name just hides the brand text
        // and does not throw.
        if ("zomato".equals(item.getToolName())) {
            tv_toolNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_zomato_text, 0);
            tv_toolNameText.setVisibility(View.VISIBLE);
        } else {
            tv_toolNameText.setVisibility(View.GONE);
        }
        // The holder is reused across items. Without clearing, the buttons from the previous item
        // would pile up, and its default actionable would still sit on the card's tag.
        ll_ctaParent.removeAllViews();
        cv_parent.setTag(null);
        if (item.getActionables() != null && !item.getActionables().isEmpty()) {
            for (Actionable actionable : item.getActionables()) {
                // Null entries get no button but still count toward the indexOf result logged
                // below.
                if (actionable == null) {
                    continue;
                }
                // When several actionables are default, each one overwrites the card's tag, so the
                // last of them is the one the card acts on.
                if (actionable.isDefault()) {
                    cv_parent.setTag(actionable);
                }
                // Inflated with attachToRoot false so the layout parameters come from the
                // container without adding the view. It is added explicitly once it is configured.
                CarouselCtaView actionButton = (CarouselCtaView) LayoutInflater.from(ll_ctaParent.getContext()).inflate(R.layout.view_hsl_cta, ll_ctaParent, false);
                actionButton.setText(actionable.getActionableText());
                actionButton.setTag(actionable);
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button's tag holds the actionable it was built for, so the click
                        // acts on that button's own entry.
                        Actionable actionable = (Actionable) v.getTag();
                        presenter.handleActionableClicked(actionable, getAdapterPosition());
                        // The adapter position is read when the click happens, not captured at
                        // bind time.
                        carouselClickListener.carouselClicked(getAdapterPosition());
                        // A null URI is logged as CAROUSEL_DETAIL. The index comes from indexOf on
                        // the full list, so null entries are counted and equal duplicates report
                        // the first match. For example, with the list [null, A, B], tapping B logs
                        // index 2.
                        String actionableUri = actionable.getUri() != null ? actionable.getUri().name() : "CAROUSEL_DETAIL";
                        AnalyticsUtils.logCarouselCtaTapped(CTA_TAPPED_ANALYTICS_SOURCE, getAdapterPosition(),
                                business.getName(), actionableUri, item.getActionables().indexOf(actionable), actionable.getActionableText());
                    }
                });
                ll_ctaParent.addView(actionButton);
            }
        }
        // A listener is set on every bind, but it acts only when the tag holds a default
        // actionable. Otherwise a tap on the card does nothing.
        cv_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() != null) {
                    Actionable actionable = (Actionable) v.getTag();
                    presenter.handleActionableClicked(actionable, getAdapterPosition());
                    carouselClickListener.carouselClicked(getAdapterPosition());
                    // A null URI is logged as -1 here. The position is passed one-based, so
                    // position 0 is logged as 1, while button taps log the raw position.
                    String actionableUri = actionable.getUri() != null ? actionable.getUri().name() : "-1";
                    AnalyticsUtils.logCarouselTapped(getAdapterPosition() + 1, business.getName(), actionableUri);
                }
            }


        });
        // Title only: three title lines. Title and description without subtitle: 1 title line and
        // 2 description lines. All three present: one line each. Any other combination restores the
        // layout's title limit.
        if (!titleEmpty && subTitleEmpty && descriptionEmpty && StringUtils.isEmpty(item.getMeta())) {
            // The meta text must also be empty for this case. Title plus meta with nothing else
            // falls through to the default title limit.
            tv_title.setMaxLines(3);
        } else if (!titleEmpty && !descriptionEmpty && subTitleEmpty) {
            tv_title.setMaxLines(1);
            // Only the max is set here. The min of two lines set for the no-subtitle case still
            // applies.
            tv_description.setMaxLines(2);
        } else if (!titleEmpty && !subTitleEmpty && !descriptionEmpty) {
            tv_title.setMaxLines(1);
            // The subtitle's max lines are set only in this branch, so once set to one, that value
            // stays on this holder through later binds.
            tv_subtitle.setMaxLines(1);
            tv_description.setMaxLines(1);
        } else {
            // The description limits in this case stay as set by the subtitle check earlier in the
            // bind.
            tv_title.setMaxLines(defaultTitleMaxLines);
        }
    }

}
