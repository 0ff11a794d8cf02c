/*
 * Shows a user's emoji message as a tinted thumb image with a timestamp, and lets a tap on that
 * image resend the message once its status is FAILED.
 */
package ai.welraro.android.sdk.messaging.viewholder;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.data.local.models.Chat;
import ai.welraro.android.sdk.data.local.models.ChatModel;
import ai.welraro.android.sdk.internal.UIUtils;
import ai.welraro.android.sdk.messaging.ChatService;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class EmojiMessageViewHolder extends MessageBubbleViewHolder {

    private ImageView thumbEmoji;
    private ImageView thumbsUp;

    public EmojiMessageViewHolder(View itemView) {
        super(itemView);
        // Rebinds the timestamp to R.id.timeunit, replacing the view the base constructor looked
        // up, because updateTimestamp writes to this field.
        timestampText = (TextView) itemView.findViewById(R.id.timeunit);
        thumbEmoji = (ImageView) itemView.findViewById(R.id.thumb_user_emot);

        final Drawable originalDrawable = ContextCompat
                .getDrawable(itemView.getContext(), R.drawable.img_msg_thumb);

        final int tintColor = ContextCompat
                .getColor(itemView.getContext(), R.color.welraro_bubble_from_user_bg);

        // The thumb drawable gets the same colour as user bubbles through UIUtils.tint before it
        // is set on the image.
        Drawable mutableDrawable = UIUtils.tint(originalDrawable, tintColor);
        thumbEmoji.setImageDrawable(mutableDrawable);

        thumbsUp = (ImageView) itemView.findViewById(R.id.errorThumbsUp);
        ImageView tick = (ImageView) itemView.findViewById(R.id.userMessageTick);

        // The layout may lack the thumbs-up view, so it is hidden only when found.
        if (thumbsUp != null) {
            thumbsUp.setVisibility(View.GONE);
        }
    }

    @Override
    public void bind(final Chat chat) {
        updateTimestamp(chat);

        // The status is checked when the tap happens, not at bind time, so a message that fails
        // after binding can still be retried.
        thumbEmoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (chat.getChatModel().getMessageStatus() == ChatModel.MessageStatus.FAILED) {
                    retrySending(chat);
                }
            }
        });
    }

    public void retrySending(Chat chat) {
        ChatService.retrySending(chat);
    }
}
