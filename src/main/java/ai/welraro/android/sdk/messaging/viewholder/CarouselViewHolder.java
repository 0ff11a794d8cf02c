/*
 * Fills one carousel card from a CarouselItem: a thumbnail loaded asynchronously, title, subtitle,
 * description and meta text, call-to-action buttons, an optional mini actionable and an optional
 * top caption. bind sets every view each time because the holder is recycled. bindGeneration lets
 * image callbacks from an earlier bind be dropped. Taps on the CTA buttons and on the card go to
 * the presenter, the ItemSelectListener and CarouselAnalytics. A card with no default actionable
 * but with a thumbnail opens the image full screen.
 */
package ai.welraro.android.sdk.messaging.viewholder;

import ai.welraro.android.sdk.DimenRes;
import ai.welraro.android.sdk.DrawableRes;
import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.IdRes;
import ai.welraro.android.sdk.LayoutRes;
import ai.welraro.android.sdk.data.api.hsl.Actionable;
import ai.welraro.android.sdk.data.api.model.carousel.CarouselItem;
import ai.welraro.android.sdk.data.local.models.Business;
import ai.welraro.android.sdk.details.FullScreenMenuActivity;
import ai.welraro.android.sdk.image.ImageLoader;
import ai.welraro.android.sdk.internal.WelraroUtils;
import ai.welraro.android.sdk.internal.StringUtils;
import ai.welraro.android.sdk.messaging.ItemSelectListener;
import ai.welraro.android.sdk.messaging.MessagingPresenter;
import ai.welraro.android.sdk.util.ImageRequest;
import ai.welraro.android.sdk.util.ValidationUtils;
import ai.welraro.android.sdk.sync.AsyncListener;
import ai.welraro.android.sdk.widget.CarouselCtaView;
import ai.welraro.android.sdk.widget.EmojiTextView;
import ai.welraro.android.sdk.widget.WelraroSelectableRoundedImageView;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;

import java.util.List;

public class CarouselViewHolder extends MessageBubbleViewHolder {

    WelraroSelectableRoundedImageView imageView;
    ProgressBar imageProgress;
    private EmojiTextView titleView, subtitleView, descriptionView, metaView;
    private ConstraintLayout textContainer;
    ItemSelectListener itemListener;
    private LinearLayout ctaContainer;
    private View cardView;
    MessagingPresenter presenter;

    /**
     * Taken from the item in bind and set to null when a mini actionable or top caption takes
     * over. adjustTextContainerHeight reads its size, and clickListener uses indexOf on it for the
     * analytics index.
     */
    List<Actionable> actionables;
    private final int paddingBottom;
    private final int paddingTop;
    EmojiTextView miniActionableView;
    private EmojiTextView topCaptionView;
    String analyticsSource;
    private boolean compact;
    private String overflowCaption;
    /**
     * Incremented at the start of each bind; an image callback compares its captured value with
     * this field to detect that the holder was rebound.
     */
    private int bindGeneration;

    ConstraintLayout hslRowParent;
    /**
     * Shared by every CTA view. Each view's tag holds its Actionable, set when the view is
     * inflated in bind. A tap reports to the presenter and the item listener, then logs the URI
     * name, or "CAROUSEL_DETAIL" when there is no URI.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Actionable actionable = (Actionable) v.getTag();
            presenter.handleActionableClicked(actionable, getAdapterPosition());
            itemListener.onItemSelected(getAdapterPosition());
            String name;
            if (actionable.getUri() != null) {
                name = actionable.getUri().name();
            } else {
                name = "CAROUSEL_DETAIL";
            }
            CarouselAnalytics.sendCarouselCtaTapped("Carousel", getAdapterPosition(), analyticsSource, name, actionables.indexOf(actionable), actionable.getActionableText());
        }
    };

    public CarouselViewHolder(View itemView, ItemSelectListener listener, MessagingPresenter presenter, String analyticsSource, boolean compact, String overflowCaption) {
        super(itemView);
        this.analyticsSource = analyticsSource;
        this.compact = compact;
        this.overflowCaption = overflowCaption;
        imageView = itemView.findViewById(IdRes.carousel_image);
        titleView = itemView.findViewById(IdRes.carousel_title);
        subtitleView = itemView.findViewById(IdRes.carousel_sub_title);
        descriptionView = itemView.findViewById(IdRes.carousel_description);
        metaView = itemView.findViewById(IdRes.carousel_meta_value);
        ctaContainer = itemView.findViewById(IdRes.carousel_cta_parent);
        cardView = itemView.findViewById(IdRes.carousel_card);
        hslRowParent = itemView.findViewById(IdRes.carousel_hsl_row_parent);
        textContainer = itemView.findViewById(IdRes.carousel_text_container);
        imageProgress = itemView.findViewById(IdRes.progressBar_imageLoading);
        miniActionableView = itemView.findViewById(IdRes.mini_actionable);
        topCaptionView = itemView.findViewById(IdRes.top_caption);
        this.itemListener = listener;
        this.presenter = presenter;
        paddingBottom = itemView.getResources().getDimensionPixelSize(DimenRes.dp6);
        paddingTop = itemView.getResources().getDimensionPixelSize(DimenRes.dp8);
    }

    /**
     * Reserves aspectRatioHeight dp of the text height for each actionable. Example: textHeight
     * 300 px, aspectRatioHeight 40, two actionables and density 2 gives 300 - 160 = 140 px. A
     * result of zero or less becomes height 0. bind calls this after actionables may have been set
     * to null, so mini-actionable and caption cards subtract nothing.
     */
    private void adjustTextContainerHeight(int aspectRatioHeight, int textHeight) {
        ViewGroup.LayoutParams params = textContainer.getLayoutParams();
        if (actionables != null) {
            Resources r = getContext().getResources();
            textHeight = (int) (textHeight - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, aspectRatioHeight * actionables.size(), r.getDisplayMetrics()));
        }

        if (textHeight > 0) {
            params.height = Math.round(textHeight);
        } else {
            params.height = 0;
        }
        textContainer.setLayoutParams(params);
    }

    void hideImageProgress() {
        imageProgress.setVisibility(View.INVISIBLE);
    }


    /**
     * Every branch below sets visibility or content explicitly, so values left from the previous
     * item do not stay on the recycled views.
     */
    public void bind(final String type, final CarouselItem mCarouselItem, int maxTextHeight, int aspectRatioHeight) {
        String thumbnailUrl = null;
        // Captured as a final local so the image callbacks can check it later against the field.
        final int generation = ++bindGeneration;
        actionables = mCarouselItem.getActionables();

        boolean shouldHideTitle = !ValidationUtils.notNullNonEmpty(mCarouselItem.getTitle());
        boolean shouldHideSubTitle = !ValidationUtils.notNullNonEmpty(mCarouselItem.getSubtitle());
        boolean shouldHideDescription = !ValidationUtils.notNullNonEmpty(mCarouselItem.getDescription());
        boolean shouldHideMeta = !ValidationUtils.notNullNonEmpty(mCarouselItem.getMeta());
        // The top caption appears only on non-compact cards that were given a non-empty overflow
        // caption.
        boolean showTopCaption = !compact && ValidationUtils.notNullNonEmpty(overflowCaption);
        boolean showMiniActionable = mCarouselItem.getMiniActionable() != null;
        // A mini actionable or a top caption replaces all text and the CTA list. Nulling
        // actionables also leaves the CTA container empty below.
        if (showMiniActionable || showTopCaption) {
            actionables = null;
            shouldHideDescription = true;
            shouldHideMeta = true;
            shouldHideSubTitle = true;
            shouldHideTitle = true;
        }
        // A non-positive aspectRatioHeight leaves the text container height as it was.
        if (aspectRatioHeight > 0) {
            adjustTextContainerHeight(aspectRatioHeight, maxTextHeight);
        }
        if (showTopCaption) {
            topCaptionView.setVisibility(View.VISIBLE);
            topCaptionView.setText(overflowCaption);
        }
        // There are three image cases. With a URL, the image loads and the progress bar shows.
        // With a thumbnail but an empty URL, the placeholder shows. With no thumbnail, the image
        // is cleared.
        if (null != mCarouselItem.getThumbnail()) {

            thumbnailUrl = mCarouselItem.getThumbnail().getImageUrl();
            final Drawable placeholder = ContextCompat.getDrawable(imageView.getContext(), DrawableRes.img_placeholder);
            if (!TextUtils.isEmpty(thumbnailUrl)) {
                imageProgress.setVisibility(View.VISIBLE);

                // The card counts as image-only when it has no actionables and all four text
                // fields are hidden. Such a card rounds all four radii, a captioned card rounds
                // only the last two, and any other card rounds the first two.
                final boolean showImageWithAction = actionables == null || actionables.isEmpty();
                final boolean isImageOnly = showImageWithAction && shouldHideTitle && shouldHideSubTitle && shouldHideDescription && shouldHideMeta;
                int corner = (int) imageView.getResources().getDimension(DimenRes.card_corner_radius);
                if (showTopCaption) {
                    imageView.setCornerRadii(0, 0, corner, corner);
                } else if (isImageOnly) {
                    imageView.setCornerRadii(corner, corner, corner, corner);
                } else {
                    imageView.setCornerRadii(corner, corner, 0, 0);
                }
                // The URL is the request tag, and FIT_CENTER is the scale type that setBitmap
                // later reads back from this request.
                final ImageRequest request = new ImageRequest.Builder()
                        .setTag(thumbnailUrl)
                        .setCacheStrategy(ImageRequest.CacheStrategy.SOURCE)
                        .setScaleType(ImageRequest.ScaleType.FIT_CENTER)
                        .setErrorId(DrawableRes.img_placeholder)
                        .build();
                ImageLoader.getBitmap(imageView.getContext(), request, new AsyncListener() {
                    @Override
                    public void onResponse(Object response) {
                        // If bind ran again while the load was pending, this callback belongs to
                        // an old item and must not touch the reused views.
                        if (generation != bindGeneration) {
                            return;
                        }
                        setBitmap((Bitmap) response);

                    }

                    // The bitmap is set first, then setImageScaleType hides the progress bar, then
                    // applyImageAspectRatio uses the bitmap's size.
                    private void setBitmap(Bitmap bitmap) {
                        imageView.setImageBitmap(bitmap);
                        ImageRequest.ScaleType currentRequest = request.getScaleType();
                        setImageScaleType(currentRequest);
                        applyImageAspectRatio(bitmap, type);
                    }

                    // A current-generation failure only hides the progress bar; it does not change
                    // the drawable here.
                    @Override
                    public void onError(WelraroException e) {
                        if (generation != bindGeneration) {
                            return;
                        }
                        hideImageProgress();
                    }
                });
            } else {
                hideImageProgress();
                imageView.setImageDrawable(placeholder);
            }
        } else {
            hideImageProgress();
            imageView.setImageDrawable(null);
        }

        // Padding is removed only when all four text fields are hidden, so an image-only card has
        // no empty band.
        if (shouldHideTitle && shouldHideSubTitle && shouldHideDescription && shouldHideMeta) {
            textContainer.setPadding(0, 0, 0, 0);
        } else {
            textContainer.setPadding(0, paddingTop, 0, paddingBottom);
        }

        if (!shouldHideTitle) {
            String title = StringUtils.replaceWithUserName(mCarouselItem.getTitle(), WelraroUtils.getUserFirstName());
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
            titleView.setSingleLine(true);
        } else {
            titleView.setVisibility(View.GONE);
        }

        // With no meta value on a non-compact card, the title may wrap to any number of lines.
        // This overrides the single-line setting made just above.
        if (!shouldHideMeta) {
            metaView.setText(mCarouselItem.getMeta());
            metaView.setVisibility(View.VISIBLE);
        } else {
            metaView.setVisibility(View.GONE);
            if (!compact) {
                titleView.setMaxLines(Integer.MAX_VALUE);
                titleView.setSingleLine(false);
            }
        }

        if (!shouldHideSubTitle) {
            if (!compact) {
                subtitleView.setMaxLines(Integer.MAX_VALUE);
                subtitleView.setSingleLine(false);
            } else {
                subtitleView.setSingleLine(true);
            }
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(mCarouselItem.getSubtitle());
        } else {
            subtitleView.setVisibility(View.GONE);
        }
        if (!shouldHideDescription) {
            descriptionView.setText(mCarouselItem.getDescription());
            descriptionView.setVisibility(View.VISIBLE);
        } else {
            descriptionView.setVisibility(View.GONE);
        }

        // Old CTA views and the old card tag are cleared first, so a reused card never keeps a
        // previous item's buttons or default action.
        ctaContainer.removeAllViews();
        cardView.setTag(null);
        if (actionables != null && !actionables.isEmpty() && !showMiniActionable) {
            // a single actionable on a non-compact card uses the text-style CTA
            if (actionables.size() == 1 && !compact) {
                // A default actionable is also stored on the card, which lets a tap on the whole
                // card trigger it.
                Actionable actionable = actionables.get(0);
                if (actionable.isDefault()) {
                    cardView.setTag(actionable);
                }
                View ctaView = LayoutInflater.from(getContext()).inflate(LayoutRes.smart_action_with_text, ctaContainer, false);
                TextView textView = ctaView.findViewById(IdRes.smartActionText);
                textView.setText(actionable.getActionableText());
                ctaView.setTag(actionable);
                ctaView.setOnClickListener(clickListener);
                ctaContainer.addView(ctaView);
            } else {
                // This loop goes over the item's own list and skips null entries. When several
                // entries are default, each overwrites the card tag, so the last one wins.
                for (Actionable actionable : mCarouselItem.getActionables()) {
                    if (actionable != null) {
                        if (actionable.isDefault()) {
                            cardView.setTag(actionable);
                        }
                        CarouselCtaView ctaView = (CarouselCtaView) LayoutInflater.from(ctaContainer.getContext()).inflate(LayoutRes.view_hsl_cta, ctaContainer, false);
                        ctaView.setText(actionable.getActionableText());
                        ctaView.setTag(actionable);
                        ctaView.setOnClickListener(clickListener);
                        ctaContainer.addView(ctaView);
                    }
                }
            }
        }
        // A mini actionable tap goes only to the single-argument presenter call, with no
        // item-listener call and no analytics.
        if (showMiniActionable) {
            final Actionable miniActionable = mCarouselItem.getMiniActionable();
            miniActionableView.setVisibility(View.VISIBLE);
            miniActionableView.setText(miniActionable.getActionableText());
            miniActionableView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.handleActionableClicked(miniActionable);
                }
            });
        } else {
            miniActionableView.setVisibility(View.GONE);
        }
        // Copied into a final local so the anonymous listener can capture it.
        final String finalThumbnailUrl = thumbnailUrl;
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A card tag means a default actionable exists, and its name is logged as "-1"
                // when it has no URI. Without a tag, a non-empty thumbnail URL opens the
                // full-screen viewer with the presenter's business id and names.
                if (null != v.getTag()) {
                    final Actionable actionable = (Actionable) v.getTag();
                    presenter.handleActionableClicked(actionable, getAdapterPosition());
                    itemListener.onItemSelected(getAdapterPosition());

                    String name = "-1";
                    if (actionable.getUri() != null) {
                        name = actionable.getUri().name();
                    }
                    CarouselAnalytics.sendCarouselTapped(getAdapterPosition(), analyticsSource, name);
                } else if (ValidationUtils.notNullNonEmpty(finalThumbnailUrl)) {
                    Business business = presenter.getBusiness();
                    FullScreenMenuActivity.start(v.getContext(),
                            finalThumbnailUrl, business.getId(), business.getViaName(), business.getName());
                }
            }
        });
    }

    /**
     * Runs only for type "-1". The bitmap's width over height becomes the image view's dimension
     * ratio; for example, 800 x 400 gives "2.0". Cloning copies the parent's current constraints
     * so only this ratio changes when they are reapplied.
     */
    void applyImageAspectRatio(Bitmap bitmap, String type) {
        if ("-1".equals(type)) {
            // get aspect ratio
            float aspectRatio = bitmap.getWidth() / (float) bitmap.getHeight();

            // create constraint set
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(hslRowParent);

            // update aspect ratio of imageview based on acquired aspect ratio
            constraintSet.setDimensionRatio(imageView.getId(), String.valueOf(aspectRatio));

            // apply constraint to layout
            constraintSet.applyTo(hslRowParent);
        }
    }

    /**
     * Always hides the progress bar first. FIT_CENTER maps to the same ImageView scale type, and
     * any other value maps to CENTER_CROP.
     */
    void setImageScaleType(ImageRequest.ScaleType request) {
        imageProgress.setVisibility(View.INVISIBLE);
        if (request.equals(ImageRequest.ScaleType.FIT_CENTER)) {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }
}
