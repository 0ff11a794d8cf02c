/*
 * Shows a message the user sent in a bubble; before Lollipop the bubble is tinted with the user
 * bubble colour and padded in code. After the base bind, a tap on the card retries sending while
 * the message status is FAILED. Retrying forces the timestamp on so the sending or failure state
 * stays visible.
 */
package ai.welraro.android.sdk.messaging.viewholder;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.data.local.models.Chat;
import ai.welraro.android.sdk.data.local.models.ChatModel;
import ai.welraro.android.sdk.internal.AndroidUtils;
import ai.welraro.android.sdk.messaging.ChatService;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

public class UserMessageViewHolder extends MessageBubbleViewHolder {

    public UserMessageViewHolder(View itemView) {
        super(itemView);

        // Pre-Lollipop devices get a tinted bubble background and explicit padding
        if (!AndroidUtils.isLollipopOrHigher()) {
            final int bubbleColor = ContextCompat
                    .getColor(getContext(), R.color.welraro_bubble_from_user_bg);

            final Drawable recolorableBg = ContextCompat
                    .getDrawable(getContext(), R.drawable.user_message_bubble);

            // DrawableCompat.wrap returns a drawable that setTint can act on at older API levels.
            // The tint goes on the wrapper, which then becomes the background.
            final Drawable bubble_bg = DrawableCompat.wrap(recolorableBg);
            DrawableCompat.setTint(bubble_bg, bubbleColor);
            bubble.setBackground(bubble_bg);

            final Resources resources = getContext().getResources();
            final int startPadding = resources.getDimensionPixelSize(R.dimen.dp10);
            final int endPadding = resources.getDimensionPixelSize(R.dimen.dp16);
            final int topPadding = resources.getDimensionPixelSize(R.dimen.dp8);
            final int bottomPadding = resources.getDimensionPixelSize(R.dimen.dp8);
            // Padding is start dp10, end dp16, and dp8 top and bottom, applied in left, top,
            // right, bottom order.
            bubble.setPadding(startPadding, topPadding, endPadding, bottomPadding);
        }
    }

    @Override
    public void bind(final Chat c) {
        super.bind(c);
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (c.getChatModel().getMessageStatus() == ChatModel.MessageStatus.FAILED) {
                    retrySending(c);
                }
            }
        });
    }

    public View getCard() {
        return card;
    }

    protected void retrySending(Chat chat) {
        // Turning the timestamp on first makes the next updateTimestamp show the sending or
        // not-sent text instead of hiding the row.
        chat.setShowTimestamp(true);
        ChatService.retrySending(chat);
    }
}
