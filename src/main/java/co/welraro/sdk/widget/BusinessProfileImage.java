/*
 * Shows a business's image as the background of a text view. It uses a bundled icon when the
 * business has one; otherwise it downloads an image and scales it to the view's height, with a
 * placeholder while loading or when there is no URL. mBusiness records the latest business, so a
 * download that finishes after the view was given another business is dropped. setDisable turns
 * the view into a grey outline only while no real image has been set for the current business.
 */
package co.welraro.sdk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;

import co.welraro.sdk.R;
import co.welraro.sdk.common.Constants;
import co.welraro.sdk.common.Functions;
import co.welraro.sdk.database.Business;
import co.welraro.sdk.utils.StringUtils;
import co.welraro.sdk.widget.image.Image;
import co.welraro.sdk.widget.image.ImageLoadListener;

import in.raveesh.customtype.TextView;

public class BusinessProfileImage extends TextView {

    public BusinessProfileImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private Business mBusiness;

    public void setBusiness(final Business business) {
        mBusiness = business;
        mBusinessImageSet = false;

        int drawable = business.getBusinessIconResource();
        // The placeholder resource marks that there is no bundled icon; any other value is used
        // directly.
        if (drawable != R.drawable.ic_home_placeholder) {
            setBackgroundResource(drawable);
            mBusinessImageSet = true;
        } else {
            if (!StringUtils.isEmpty(business.getImageUrl())) {
                Image.with(Constants.getContext(), new ImageLoadListener() {
                    @Override
                    public void imageLoaded(Bitmap bitmap) {
                        // The identity check drops results from an earlier setBusiness call, as
                        // when the view is rebound to a different business.
                        if (mBusiness != business) {
                            return;
                        }
                        // Scaled to a square whose side is the layout height in pixels; for
                        // example, 96 gives a 96×96 logo. This needs layout params with a positive
                        // fixed height.
                        int size = getLayoutParams().height;
                        Functions.logD(this, "Size:" + size);
                        // The bitmap is stored only when this download's business is still the one
                        // set on the view.
                        mBusiness.setLogo(Bitmap.createScaledBitmap(bitmap, size, size, true));
                        BitmapDrawable drawable = new BitmapDrawable(getContext().getResources(), mBusiness.getLogo());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            setBackground(drawable);
                        } else {
                            setBackgroundDrawable(drawable);
                        }
                        // Clears the text so only the image shows.
                        setText("");
                        mBusinessImageSet = true;
                    }

                    @Override
                    public void imageLoadingStarted() {
                        // Shows the placeholder while the download runs; a failed download leaves
                        // it in place.
                        setBackgroundResource(R.drawable.ic_home_placeholder);
                    }

                    @Override
                    public void imageLoadingError() {

                    }

                    @Override
                    public void onLoadCancelled() {

                    }

                }).download(business.getImageUrl());

            } else {
                setBackgroundResource(R.drawable.ic_home_placeholder);
            }
        }
    }

    /**
     * Reset for each new business; once true, setDisable() keeps any real image.
     */
    private boolean mBusinessImageSet = false;

    public void setDisable(boolean isDisabled) {
        // Passing false changes nothing; the grey state is not undone here.
        if (isDisabled && !mBusinessImageSet) {
            setBackgroundResource(R.drawable.greystrokecircle);
            setTextColor(ContextCompat.getColor(getContext(), R.color.text_disabled_light));
        }
    }

}
