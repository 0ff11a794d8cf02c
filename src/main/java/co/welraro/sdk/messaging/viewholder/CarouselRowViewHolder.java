/*
 * Fills one carousel card from a JSON item and wires its taps. setCarouselItem loads the first
 * image behind a progress and error overlay, and fills title, description, price and button label
 * from the matching keys. It then sets two tap handlers. Both turn the item into a
 * ShoppingDefaultPayload, open the detail screen with the business id and the card's adapter
 * position, notify the listener and log an analytics event; they differ only in the event they
 * log. Apart from price, a key missing from the object leaves its view as the previous bind left
 * it.
 */
package co.welraro.sdk.messaging.viewholder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import androidx.cardview.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.welraro.sdk.R;
import co.welraro.sdk.database.Business;
import co.welraro.sdk.messaging.CarouselClickListener;
import co.welraro.sdk.messaging.CarouselDetailActivity;
import co.welraro.sdk.model.shopping.ShoppingDefaultPayload;
import co.welraro.sdk.utils.AnalyticsUtils;
import co.welraro.sdk.widget.image.Image;
import co.welraro.sdk.widget.image.ImageLoadListener;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import in.raveesh.proteus.ImageView;

public class CarouselRowViewHolder extends MessageHolder {

    /**
     * Must be an Activity, because both tap handlers cast it to launch the detail screen.
     */
    private Context mContext;
    private ImageView mCarouselImageView;
    private TextView mCarouselTitle;
    private TextView mCarouselPrice;
    private TextView mCarouselDescription;
    private Button mCarouselCTA;
    private CardView mView;
    private ProgressBar mProgressBar;
    private LinearLayout viewHolderLoadingError;
    private Business businessInfo;
    private CarouselClickListener mListener;
    public int mAdapterLastPosition = 0;
    private static final String CTA_TAPPED_ANALYTICS_SOURCE = "Carousel";

    public CarouselRowViewHolder(View itemView, CarouselClickListener listener) {
        super(itemView);
        mContext = itemView.getContext();
        mCarouselImageView = (ImageView) itemView.findViewById(R.id.carousel_image);
        mCarouselTitle = (TextView) itemView.findViewById(R.id.carousel_title);
        mCarouselPrice = (TextView) itemView.findViewById(R.id.carousel_price);
        mCarouselDescription = (TextView) itemView.findViewById(R.id.carousel_description);
        mCarouselCTA = (Button) itemView.findViewById(R.id.carousel_cta);
        mView = (CardView) itemView.findViewById(R.id.carousel_card);
        mProgressBar = (ProgressBar) itemView.findViewById(R.id.progressBar_imageLoading);
        viewHolderLoadingError = (LinearLayout) itemView.findViewById(R.id.linearLayout_error_view_holder);
        mListener = listener;
    }

    public void setCarouselItem(final JsonObject object, final Business businessInfo) {
        if (object.has("images")) {
            JsonArray images = object.get("images").getAsJsonArray();
            // Only the first URL in the images array is used, trimmed of surrounding spaces.
            String imageUrl = images.get(0).getAsString().trim();
            if (imageUrl != null && !imageUrl.isEmpty()) {
                // Clears the previous picture before the download, so a recycled row does not show
                // another item's image while loading.
                mCarouselImageView.setImageDrawable(null);
                Image.with(mCarouselImageView)
                        .setImageLoadListener(new ImageLoadListener() {
                            @Override
                            public void imageLoaded(Bitmap bitmap) {
                                // Success hides both the spinner and any error view left from an
                                // earlier attempt.
                                mProgressBar.setVisibility(View.INVISIBLE);
                                if (viewHolderLoadingError.getVisibility() == View.VISIBLE) {
                                    viewHolderLoadingError.setVisibility(View.GONE);
                                }
                                mCarouselImageView.setImageBitmap(bitmap);
                            }

                            @Override
                            public void imageLoadingStarted() {
                                mProgressBar.setVisibility(View.VISIBLE);
                                viewHolderLoadingError.setVisibility(View.GONE);
                            }

                            @Override
                            public void imageLoadingError() {
                                // A failure swaps the spinner for the error view, while a
                                // cancelled load hides both.
                                mProgressBar.setVisibility(View.INVISIBLE);
                                viewHolderLoadingError.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadCancelled() {
                                mProgressBar.setVisibility(View.INVISIBLE);
                                viewHolderLoadingError.setVisibility(View.GONE);
                            }
                        }).download(imageUrl);
            }
        }

        if (object.has("title")) {
            String title = object.get("title").getAsString();
            // An empty title is set to GONE, so it takes no space in the card.
            if (title != null && !title.isEmpty()) {
                mCarouselTitle.setVisibility(View.VISIBLE);
                mCarouselTitle.setText(title);
            } else {
                mCarouselTitle.setVisibility(View.GONE);
            }
        }

        if (object.has("description")) {
            String description = object.get("description").getAsString();
            mCarouselDescription.setText(description);
        }
        // A non-empty price is shown as the rs string, a space and the value; for example, 99
        // becomes that prefix followed by " 99". The description then gets 5 lines instead of 7.
        if(object.has("price") && !object.get("price").getAsString().isEmpty()) {
            String price = mContext.getResources().getString(R.string.rs) + " " + object.get("price").getAsString();
            mCarouselPrice.setVisibility(View.VISIBLE);
            mCarouselPrice.setText(price);
            mCarouselDescription.setMaxLines(5);
        } else {
            mCarouselPrice.setVisibility(View.GONE);
            mCarouselDescription.setMaxLines(7);
        }
        if (object.has("outer_cta")) {
            String outerButtonLabel = object.get("outer_cta").getAsString();
            mCarouselCTA.setText(outerButtonLabel);
        }

        // Stored for getBusiness; the click handlers use the final parameter captured at bind
        // time.
        this.businessInfo = businessInfo;
        mCarouselCTA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The JSON item is parsed on each tap, not at bind time.
                ShoppingDefaultPayload payload = new Gson().fromJson(object, ShoppingDefaultPayload.class);
                // getAdapterPosition is read at tap time, so it reflects the card's position when
                // it is tapped.
                CarouselDetailActivity.launch((Activity) mContext, payload, businessInfo.getId(), getAdapterPosition());
                mListener.carouselClicked(getAdapterPosition());
                // The CTA event logs the zero-based position, the source Carousel, the button's
                // current label and a fixed 0.
                AnalyticsUtils.logCarouselCtaTapped(CTA_TAPPED_ANALYTICS_SOURCE, getAdapterPosition(),
                        businessInfo.getName(), "Carousel_Detail",
                        0, mCarouselCTA.getText().toString());

            }
        });

        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShoppingDefaultPayload payload = new Gson().fromJson(object, ShoppingDefaultPayload.class);
                CarouselDetailActivity.launch((Activity) mContext, payload, businessInfo.getId(), getAdapterPosition());
                mListener.carouselClicked(getAdapterPosition());
                // The card event logs a one-based position, unlike the CTA event.
                AnalyticsUtils.logCarouselTapped(getAdapterPosition() + 1, businessInfo.getName(),
                        "Carousel_Detail");

            }
        });
    }

    /**
     * Returns the business from the latest setCarouselItem call, or null before the first one.
     */
    public Business getBusiness() {
        return businessInfo;
    }
}
