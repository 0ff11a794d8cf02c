/*
 * Renders a chat message's smart action as either a tinted icon with a label or a downloaded
 * image. setMessage clears old children and hides the view for a location action while location
 * sharing is off. Otherwise it inflates the label layout when SmartActionsHelper reports an
 * explicit action, or the image layout loaded from the second action parameter. The label path
 * derives the expired flag from the message JSON's expiry_time and the message timestamp; the
 * image path sizes the view against maxWidth, fixed once in the constructor.
 */
package co.welraro.sdk.smartaction;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Build;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import co.welraro.sdk.R;
import co.welraro.sdk.common.Resources;
import co.welraro.sdk.common.ShareAdapter;
import co.welraro.sdk.database.Chat;
import co.welraro.sdk.preferences.Preferences;
import co.welraro.sdk.restaurant.FullScreenMenuActivity;
import co.welraro.sdk.widget.image.Image;
import co.welraro.sdk.widget.image.ImageLoadListener;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import in.raveesh.customtype.TextView;
import in.raveesh.proteus.ImageView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmartAction extends FrameLayout {



    private final String TAG = "Actions";

    /**
     * Pixel width for image content: display width minus the dp80 and dp16 dimensions. At 3x
     * density on a 1080px display that is 1080 - 240 - 48 = 792. Image heights are capped at this
     * same value.
     */
    private final int maxWidth;

    /**
     * Set only by the explicit-action branch of setMessage or by setExpired; the image branch
     * leaves the previous value untouched.
     */
    private boolean expired = false;

    /**
     * Theme bubble colors, resolved once in the constructor; backgroundColor fills the image
     * layout for user messages and textColor is applied to the action label.
     */
    int backgroundColor;
    int textColor;


    public SmartAction(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attribute order fixes the indexes: 0 is bubbleColor and 1 is bubbleTextColor, each with
        // a resource fallback when the theme lacks it.
        TypedArray themeTypedArray = context.getTheme().obtainStyledAttributes(new int[]{
                R.attr.bubbleColor,
                R.attr.bubbleTextColor

        });
        backgroundColor = themeTypedArray.getColor(0, Resources.getColor(context, R.color.color_primary));
        textColor = themeTypedArray.getColor(1,Resources.getColor(context, R.color.white));

        final Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        final Point p = new Point();
        display.getSize(p);
        maxWidth = p.x - getResources().getDimensionPixelSize(R.dimen.dp80) - getResources().getDimensionPixelSize(R.dimen.dp16);
        // Recycled only after both colors are read; the array must not be used afterwards.
        themeTypedArray.recycle();

    }

    public SmartAction(Context context) {
        this(context, null, 0);
    }
    public SmartAction(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setMessage(final Chat message) {
        // A rebound view drops the previous message's layout before the new one is added.
        removeAllViews();
        // The type key is compared with equals below, so the helper must return a non-null string.
        final String smartAction = SmartActionsHelper.getSmartActionType(message);
        boolean showSmartAction = true;

        if (smartAction.equals(SmartActionsHelper.Actions.LOCATION.key)) {
            showSmartAction = Preferences.isLocationSharingOn();
        }

        // Returns before any child is added, leaving the view empty and GONE.
        if (!showSmartAction) {
            setVisibility(GONE);
            return;
        }
        if(SmartActionsHelper.hasExplicitSmartAction(message)!=null){
            if(smartAction.equals(SmartActionsHelper.Actions.PAYMENT.key)){
                SmartActionsHelper.getSmartActionPaymentParameters(message, SmartActionsHelper.getSmartActionParameters(message));
            }
        }


        if(SmartActionsHelper.hasExplicitSmartAction(message)!=null) {
            // Inflated with attachToRoot false so the root's layout params apply, then added
            // explicitly.
            final View layout = LayoutInflater.from(getContext()).inflate(R.layout.smart_action_with_text, SmartAction.this, false);
           FrameLayout smartActionLayout  = (FrameLayout) layout.findViewById(R.id.smartActionLayout);
            addView(layout);
            String amount = "";
            if (message.getJsonString() != null) {
                // The current time in milliseconds is the default threshold; compared against
                // elapsed seconds, it is a bound the elapsed time won't realistically exceed, so a
                // missing expiry_time leaves the action live.
                long expiryTime = System.currentTimeMillis();
                JsonParser parser = new JsonParser();
                JsonObject smartActionObject = null;
                try {
                    // A parse failure leaves smartActionObject null, keeping the default expiry
                    // and an empty amount.
                    smartActionObject = parser.parse(message.getJsonString()).getAsJsonObject();
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }

                if (smartActionObject != null) {
                    try {
                        expiryTime = smartActionObject.has("expiry_time") ? smartActionObject.get("expiry_time").getAsLong() : expiryTime;
                        amount = smartActionObject.has("amount") ? smartActionObject.get("amount").getAsString() : amount;
                    } catch (NumberFormatException e) {
                        // Reached when expiry_time is a non-integer string such as "300.9"; it is
                        // reparsed as a float and truncated to 300.
                        expiryTime = (long) new JsonParser().parse(message.getJsonString()).getAsJsonObject().get("expiry_time").getAsFloat();
                    }
                }

                long chatTimestamp = message.getTimeStamp();
                long currentTimeStamp = System.currentTimeMillis();
                // expiry_time is treated as seconds after the message timestamp: created at
                // 10:00:00 and viewed at 10:05:30 gives 330 seconds, so an expiry_time of 300
                // marks it expired.
                long sinceChatCreation = (currentTimeStamp - chatTimestamp) / 1000;
                if (sinceChatCreation > expiryTime) {
                    expired = true;
                } else expired = false;
            } else {
                // Without JSON there is no expiry, so the action stays enabled.
                expired = false;
            }

            ImageView smartActionImage = (ImageView) layout.findViewById(R.id.smartActionImage);
            final TextView smartActionText = (TextView) layout.findViewById(R.id.smartActionText);

            Drawable actionDrawable = SmartActionsHelper.getSmartActionDrawable(smartAction,message);

            if (actionDrawable != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // mutate() gives this view its own drawable state so the white tint doesn't spread
                // to other users of the same drawable; setTint needs API 21.
                actionDrawable.mutate().setTint(ContextCompat.getColor(getContext(), R.color.white));
            }

            if (expired){
                smartActionLayout.setEnabled(false);
                smartActionText.setText(getContext().getResources().getString(R.string.payment_smart_action_expired));
            }else {
                String smartInfo = SmartActionsHelper.getSmartActionLabel(smartAction, message);
                // Payment labels append the currency string and the JSON amount to the helper's
                // label; other actions use the label alone.
                String smartActionString = smartAction.equals(SmartActionsHelper.Actions.PAYMENT.key) ? smartInfo + this.getResources().getString(R.string.rs) + amount : smartInfo;
                smartActionLayout.setEnabled(true);
                smartActionText.setText(smartActionString);
            }
            smartActionImage.setImageDrawable(actionDrawable);
            smartActionText.setTextColor(textColor);
        }
        else{
            LayoutInflater mInflater = LayoutInflater.from(getContext());
            // With attachToRoot true, inflate returns this SmartAction itself, so the background
            // set below lands on this view in both cases.
            final View layout = mInflater.inflate(R.layout.smart_action_image, SmartAction.this, true);

            if (message.fromUser()){
                layout.setBackgroundColor(backgroundColor);
            }
            else{
                setBackgroundResource(R.color.white);
            }

            final ImageView image = (ImageView) layout.findViewById(R.id.smartActionImage);
            final ProgressBar mProgressBar = (ProgressBar) layout.findViewById(R.id.progressBar_imageLoading);
            final LinearLayout viewHolderLoadingError = (LinearLayout) layout.findViewById(R.id.linearLayout_error_view_holder);

            final String url;
            // Resets indicators left over from a previous bind before the new download starts.
            viewHolderLoadingError.setVisibility(View.GONE);
            mProgressBar.setVisibility(INVISIBLE);
            // The image URL is the second action parameter, so the list needs at least two
            // entries.
            url = SmartActionsHelper.getSmartActionParameters(message).get(1);
            // Clears any bitmap from a previous message while the new one loads.
            image.setImageResource(android.R.color.transparent);
            Image.with(image)
                    .setImageLoadListener(new ImageLoadListener() {
                        @Override
                        public void imageLoadingStarted() {
                            // Falls back to a 3:4 aspect ratio unless the URL carries w/h parameters
                            int imageHeight = 4;
                            int imageWidth = 3;
                            final String origRegex = "w=\\d+&h=\\d+";
                            final Pattern pattern = Pattern.compile(origRegex);
                            final Matcher m = pattern.matcher(url);
                            // For a URL containing "w=600&h=400" the width becomes 600 and the
                            // height 400, replacing the 3:4 default.
                            if (m.find()) {
                                String matched = m.group().trim();
                                String[] splitString = matched.split("&");
                                String width = splitString[0];
                                String height = splitString[1];
                                imageWidth = Integer.parseInt(width.split("=")[1]);
                                imageHeight = Integer.parseInt(height.split("=")[1]);
                            }

                            ViewGroup.LayoutParams layoutParams = getLayoutParams();
                            // Multiplying before dividing keeps integer precision; the height is
                            // capped at maxWidth, so a 3:4 image at 792 wide would be 1056 tall
                            // but gets 792.
                            layoutParams.height = Math.min(maxWidth * imageHeight / imageWidth, maxWidth);
                            layoutParams.width = maxWidth;
                            setLayoutParams(layoutParams);
                            mProgressBar.setVisibility(VISIBLE);
                        }

                        @Override
                        public void imageLoaded(Bitmap bitmap) {
                            mProgressBar.setVisibility(GONE);
                            if (viewHolderLoadingError.getVisibility() == VISIBLE) {
                                viewHolderLoadingError.setVisibility(View.GONE);
                            }

                            // The real bitmap size replaces the URL hint: a 1000x2000 bitmap at
                            // maxWidth 792 gives a height of 1584.
                            int imageHeight = bitmap.getHeight();
                            int imageWidth = bitmap.getWidth();
                            ViewGroup.LayoutParams layoutParams = getLayoutParams();
                            int height = maxWidth * imageHeight / imageWidth;
                            // extractThumbnail scales and center-crops to maxWidth by the uncapped
                            // height, while the view itself is capped below, so a tall image shows
                            // as a square window.
                            Bitmap thumbImage = ThumbnailUtils.extractThumbnail(bitmap, maxWidth, height);

                            layoutParams.height = Math.min(height, maxWidth);
                            layoutParams.width = maxWidth;
                            setLayoutParams(layoutParams);

                            image.setImageBitmap(thumbImage);
                            image.setClickable(true);
                            image.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Opens the full-screen viewer only when neither the spinner
                                    // nor the error view is showing.
                                    if (viewHolderLoadingError.getVisibility() != VISIBLE
                                            && mProgressBar.getVisibility() != VISIBLE) {
                                        FullScreenMenuActivity.launch(image.getContext(), url,
                                                ShareAdapter.TEXT[0], message.BUSINESS.getId());
                                    }
                                }
                            });
                        }

                        @Override
                        public void onLoadCancelled() {

                        }

                        @Override
                        public void imageLoadingError() {
                            // On failure the spinner hides, the error view appears and taps are
                            // disabled.
                            try {
                                mProgressBar.setVisibility(INVISIBLE);
                                viewHolderLoadingError.setVisibility(VISIBLE);
                                image.setClickable(false);
                            } catch (Exception e) {
                                Log.e(TAG, e.getMessage());

                            }
                        }
                    }).download(url);
        }
        // Both branches end visible, which undoes an earlier GONE from the location check.
        setVisibility(VISIBLE);
    }



    /**
     * Reflects the last setMessage label computation or setExpired call.
     */
    public boolean hasExpired() {
        return expired;
    }
    /**
     * An override that the next setMessage with an explicit action replaces with a recomputed
     * value.
     */
    public void setExpired(boolean expired){
        this.expired = expired;
    }




}
