package ai.welraro.android.sdk.extensions.inbox;

import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.InboxUtils;
import ai.welraro.android.sdk.data.local.models.ChatModel;
import ai.welraro.android.sdk.extensions.R;
import ai.welraro.android.sdk.extensions.data.models.BusinessChatSummary;
import ai.welraro.android.sdk.image.ImageLoader;
import ai.welraro.android.sdk.internal.UIUtils;
import ai.welraro.android.sdk.util.ImageRequest;
import ai.welraro.android.sdk.util.ValidationUtils;
import ai.welraro.android.sdk.sync.AsyncListener;
import ai.welraro.android.sdk.widget.EmojiTextView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

/**
 * Chat row that adds the last message text, a failed-status icon and an optional card image.
 */
class MessageViewHolder extends ChannelViewHolder {

    private EmojiTextView lastMessage;
    ImageView cardImage;
    ProgressBar loadingSpinner;

    MessageViewHolder(View itemView, InboxAdapter.ItemActionListener listener) {
        super(itemView, listener);
        lastMessage = itemView.findViewById(R.id.tv_lastMessage);
        cardImage = itemView.findViewById(R.id.iv_cardImage);
        loadingSpinner = itemView.findViewById(R.id.pb_loading_spinner);
    }

    /**
     * Only FAILED shows an icon. Every other status clears the drawables so a reused row does not
     * keep a stale icon.
     */
    private void updateStatusIcon(Context context, ChatModel.MessageStatus status) {

        boolean isFailedMessage = status == ChatModel.MessageStatus.FAILED;

        if(isFailedMessage) {
            Drawable errorIcon = UIUtils.tint(
                    ContextCompat.getDrawable(context, R.drawable.ic_welraro_error),
                    ContextCompat.getColor(context, R.color.welraro_color_error)
            );
            //Update error icon
            lastMessage.setCompoundDrawablesWithIntrinsicBounds(errorIcon,
                    null,
                    null,
                    null);
        } else {
            //Clear icons
            lastMessage.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * Preview text never carries a status icon.
     */
    private void showPreviewText(String text) {
        lastMessage.setText(text);
        lastMessage.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    /**
     * Resets the image and spinner on every bind. loadCardImage shows them again only when needed.
     */
    private void showTextLayout() {
        /* Set visibility*/
        cardImage.setVisibility(View.GONE);
        lastMessage.setVisibility(View.VISIBLE);
        loadingSpinner.setVisibility(View.GONE);

    }

    private void loadCardImage(String url) {
        // A null or empty URL hides both the image and the spinner.
        if (ValidationUtils.notNullNonEmpty(url)) {
            loadingSpinner.setVisibility(View.VISIBLE);
            final Context context = this.cardImage.getContext();
            ImageRequest.Builder builder = new ImageRequest.Builder();
            builder.setTag(url);
            ImageLoader.getDrawable(
                    context,
                    builder.build(),
                    new AsyncListener<Drawable>() {
                        @Override
                        public void onResponse(Drawable response) {
                            onLoaded(response);
                        }

                        public void onLoaded(Drawable drawable) {
                            cardImage.setVisibility(View.VISIBLE);
                            cardImage.setImageDrawable(drawable);
                            loadingSpinner.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(WelraroException e) {
                           // On failure the placeholder is shown and the spinner is hidden.
                           showPlaceholderImage();
                        }
                    }
            );
        } else {
            cardImage.setVisibility(View.GONE);
            loadingSpinner.setVisibility(View.GONE);
        }
    }

    void showPlaceholderImage() {
        cardImage.setVisibility(View.VISIBLE);
        cardImage.setImageResource(R.drawable.img_placeholder);
        loadingSpinner.setVisibility(View.GONE);
    }

    @Override
    public void bind(final BusinessChatSummary summary) {
        // The parent binds the name, profile image, unread badge and handlers first.
        super.bind(summary);

        showTextLayout();

        final String message = summary.getChatText();
        final Context context = lastMessage.getContext();
        final ChatModel.MessageStatus status = summary.getLastChatStatus();

        // Chats older than an hour only show the preview text
        long diffInHours = InboxUtils.getTimeDifferenceInHours(summary.getLastChatTimestamp());
        // For example, a last chat two hours old gives 2, so only the preview text is shown.
        boolean hasHoursDiffLessThanOne = (diffInHours < 1);

        if (!hasHoursDiffLessThanOne) {
            showPreviewText(summary.getPreviewText());
        } else if (summary.hasLastChatImage()) {
            if (summary.getUnreadChats() > 0) {
                loadCardImage(summary.getLastChatImageUrl());
            }
            lastMessage.setText(message);
            updateStatusIcon(context, status);
        } else if (message != null) {
            lastMessage.setText(message);
            updateStatusIcon(context, status);
        } else {
            showPreviewText(summary.getPreviewText());
        }
    }

}
