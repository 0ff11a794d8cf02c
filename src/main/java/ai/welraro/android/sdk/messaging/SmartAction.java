/*
 * A FrameLayout that renders one chat message's smart action, either as a text button or as an
 * image. setMessage clears the old children and picks the branch from the chat type. The text
 * branch labels its button through SmartActionsHelper.getActionLabel. The image branch sizes the
 * view from w= and h= values found in the image url, capped at maxWidth, then asks ImageLoader for
 * a rounded drawable. The load callbacks toggle the progress, error and image views, and after a
 * successful load a tap either retries a failed send or opens the image full screen. Theme colors
 * and maxWidth are read once, in the constructor.
 */
package ai.welraro.android.sdk.messaging;

import ai.welraro.android.sdk.AttrIds;
import ai.welraro.android.sdk.ColorRes;
import ai.welraro.android.sdk.DimenRes;
import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.IdRes;
import ai.welraro.android.sdk.LayoutRes;
import ai.welraro.android.sdk.LogUtils;
import ai.welraro.android.sdk.data.local.models.Chat;
import ai.welraro.android.sdk.data.local.models.ChatModel;
import ai.welraro.android.sdk.details.FullScreenMenuActivity;
import ai.welraro.android.sdk.image.ImageLoader;
import ai.welraro.android.sdk.internal.AndroidUtils;
import ai.welraro.android.sdk.sync.AsyncListener;
import ai.welraro.android.sdk.util.ImageRequest;
import ai.welraro.android.sdk.util.ImageTransform;
import ai.welraro.android.sdk.util.ValidationUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Keep
public class SmartAction extends FrameLayout {

    /**
     * Theme colors read in the constructor. backgroundColor fills the image bubble only for
     * messages from the user, and textColor colors the label of the text action.
     */
    int backgroundColor;
    int textColor;
    /**
     * Screen width minus the dp80 and dp16 dimensions, in pixels. For example, on a 1080 px screen
     * where these resolve to 240 and 48 px, maxWidth is 792.
     */
    final int maxWidth;
    private boolean expired = false;

    public SmartAction(@NonNull Context context) {
        this(context, null);
    }

    public SmartAction(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartAction(@NonNull final Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Values are read back by their index in this array: 0 is bubbleColor and 1 is
        // bubbleTextColor. When the theme does not set an attribute, the color resource passed as
        // the default is used.
        TypedArray attributes = context.getTheme().obtainStyledAttributes(new int[]{
                AttrIds.bubbleColor,
                AttrIds.bubbleTextColor});

        backgroundColor = attributes.getColor(0, ContextCompat.getColor(context, ColorRes.welraro_color_primary));
        textColor = attributes.getColor(1, ContextCompat.getColor(context, ColorRes.welraro_text_color_cta));
        maxWidth = AndroidUtils.getScreenWidth(context)
                - getResources().getDimensionPixelSize(DimenRes.dp80)
                - getResources().getDimensionPixelSize(DimenRes.dp16);

        // The TypedArray must be recycled only after both colors are read, because it cannot be
        // used afterwards.
        attributes.recycle();
    }

    /**
     * Inflated with attachToRoot false, so the returned view is the layout's own root, and it is
     * added here explicitly. The label comes from the chat's action type and its body.
     */
    private void createSmartAction(final Chat chat) {

        final ChatModel chatModel = chat.getChatModel();
        View smartActionLayout = LayoutInflater.from(getContext()).inflate(LayoutRes.smart_action_with_text, this, false);
        FrameLayout button = smartActionLayout.findViewById(IdRes.smartActionLayout);
        addView(smartActionLayout);
        final TextView textView = smartActionLayout.findViewById(IdRes.smartActionText);
        String label = SmartActionsHelper.getActionLabel(chat.getNonHslSmartActionType(), chatModel.getBody());
        button.setEnabled(true);
        textView.setText(label);
        textView.setTextColor(textColor);
    }

    private void createSmartActionImage(final Chat chat) {

        final ChatModel chatModel = chat.getChatModel();
        final int widthRatio; // width:height defaults to 3:4 when the url has no size
        final int heightRatio;

        // With attachToRoot true, inflate returns this SmartAction itself, so
        // bubble.setBackgroundColor below colors the whole view.
        View bubble = LayoutInflater.from(getContext()).inflate(LayoutRes.smart_action_image, this, true);

        if (chatModel.fromUser()) {
            bubble.setBackgroundColor(backgroundColor);
        } else {
            setBackgroundResource(android.R.color.transparent);
        }

        final ImageView imageView = (ImageView) bubble.findViewById(IdRes.smartActionImage);
        final ProgressBar progressBar = (ProgressBar) bubble.findViewById(IdRes.progressBar_imageLoading);
        final LinearLayout errorLayout = (LinearLayout) bubble.findViewById(IdRes.linearLayout_error_view_holder);
        // The error view starts hidden and the progress bar invisible. The progress bar is shown
        // only once the size has been set and the request is about to start.
        errorLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.INVISIBLE);

        //extract image url
        final String imageUrl = chat.getNonHslSmartActionParams().get(1);
        // Clears any drawable left from an earlier bind while the new one loads.
        imageView.setImageResource(android.R.color.transparent);
        // Matches only width followed directly by height. "w=600&h=400" matches, while
        // "h=400&w=600" does not and falls back to the 3:4 default.
        String regex = "w=\\d+&h=\\d+";

        // Compile regular expression
        Pattern pattern = Pattern.compile(regex);

        // Match regex against input String
        Matcher matcher = pattern.matcher(imageUrl);

        //check if image size is contained in url
        if (matcher.find()) {
            //extract image size ratio from url
            String imgSize = matcher.group().trim();
            // "w=600&h=400" splits into "w=600" and "h=400", and the text after each "=" is
            // parsed, giving widthRatio 600 and heightRatio 400.
            String[] imgSizeParts = imgSize.split("&");
            String widthString = imgSizeParts[0];
            String heightString = imgSizeParts[1];
            widthRatio = Integer.parseInt(widthString.split("=")[1]);
            heightRatio = Integer.parseInt(heightString.split("=")[1]);
        } else {
            //set default ratios
            widthRatio = 3;
            heightRatio = 4;
        }


        // The view must already have layout params, for example from its parent, since they are
        // changed in place and set back.
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        // Height is never taller than maxWidth, and multiplying before dividing keeps integer
        // precision. With maxWidth 792: 600x400 gives 400*792/600 = 528, while the 3:4 default
        // gives 1056, which is capped to 792.
        layoutParams.height = Math.min((heightRatio * maxWidth) / widthRatio, maxWidth);
        layoutParams.width = maxWidth;

        this.setLayoutParams(layoutParams);
        progressBar.setVisibility(View.VISIBLE);

        ImageRequest.Builder builder = new ImageRequest.Builder();
        builder.setTag(imageUrl);
        builder.setScaleType(ImageRequest.ScaleType.CENTER_CROP);
        // The decoded image is requested at the same size as the box computed above.
        builder.setOverrideSize(layoutParams.width, layoutParams.height);

        LogUtils.logD(SmartAction.class.getSimpleName(), "Message: " + chat.getDisplayText());
        int cornerRadius = getResources().getDimensionPixelSize(DimenRes.card_corner_radius);

        // Corner rounding depends on whether the message has display text: only the bottom corners
        // are rounded when it has text, and all four otherwise.
        if(ValidationUtils.notNullNonEmpty(chat.getDisplayText())){
            builder.setTransformations(ImageTransform.bottomRounded(cornerRadius));
        }else {
            builder.setTransformations(ImageTransform.allRounded(cornerRadius));
        }

        // onResponse casts the result to a Drawable and passes it, together with the views
        // captured here, to onImageLoadSuccess. onError shows the error view instead.
        ImageLoader.getDrawable(imageView.getContext(), builder.build(), new AsyncListener() {
            @Override
            public void onResponse(Object object) {
                onDrawableReady((Drawable) object);
            }

            @Override
            public void onError(WelraroException e) {
                onImageLoadFailure(progressBar, errorLayout, imageView);
            }

            public void onDrawableReady(Drawable drawable) {
                onImageLoadSuccess(drawable, progressBar, imageView, errorLayout, imageUrl, chat);
            }
        });
    }

    public boolean hasExpired() {
        return expired;
    }

    /**
     * Hides the progress bar, shows the error view and makes the image unclickable, so a failed
     * load cannot open the full-screen viewer.
     */
    void onImageLoadFailure(ProgressBar bar, LinearLayout layout, ImageView imageView) {

        bar.setVisibility(View.INVISIBLE);
        layout.setVisibility(View.VISIBLE);
        imageView.setClickable(false);

    }

    /**
     * Shows the drawable, hides any error view, and installs the tap handler. The handler reads
     * the message status and view visibility at tap time, not at load time.
     */
    void onImageLoadSuccess(Drawable drawable, final ProgressBar progressBar, final ImageView imageView,
                                   final LinearLayout errorLayout,
                                   final String imageUrl, final Chat chat) {

        final ChatModel chatModel = chat.getChatModel();

        progressBar.setVisibility(View.GONE);
        imageView.setImageDrawable(drawable);

        if (errorLayout.getVisibility() == View.VISIBLE) {
            errorLayout.setVisibility(View.GONE);
        }

        imageView.setClickable(true);

        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A FAILED message takes priority, so a tap resends it instead of opening the
                // image. Otherwise the image opens only when neither the error view nor the
                // progress bar is showing.
                if (chatModel.getMessageStatus() == ChatModel.MessageStatus.FAILED) {
                    ChatService.retrySending(chat);
                } else if (errorLayout.getVisibility() != View.VISIBLE && progressBar.getVisibility() != View.VISIBLE) {
                    FullScreenMenuActivity.start(imageView.getContext(), imageUrl, chatModel.getBusinessId(),
                            chatModel.getBusinessViaName(), chatModel.getBusinessName());
                }
            }
        });
    }

    /**
     * SMART_ACTION chats get the text button, and every other chat type goes down the image path.
     */
    public void setMessage(Chat chat) {
        // A rebound view drops the previous message's layout before the new one is added.
        removeAllViews();
        if (chat.getChatModel().getType() == ChatModel.ChatType.SMART_ACTION) {
            createSmartAction(chat);
        } else {
            createSmartActionImage(chat);
        }
    }



}
