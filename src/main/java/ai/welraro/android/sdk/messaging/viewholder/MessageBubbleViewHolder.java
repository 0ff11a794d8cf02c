/*
 * Base holder for text chat bubbles. The constructor looks up the views, and bind fills them from
 * a Chat in a fixed order: feedback, then title and message, then timestamp and delivery icons,
 * then a long-press that copies the text. Subclasses reuse updateTimestamp, showTitle and
 * updateFeedback with their own layouts. titleText, errorIcon, tickIcon and feedbackView are
 * null-checked because a layout may omit them; messageText, timestampText and bubble are used
 * directly and must exist.
 */
package ai.welraro.android.sdk.messaging.viewholder;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.data.local.models.Chat;
import ai.welraro.android.sdk.data.local.models.ChatModel;
import ai.welraro.android.sdk.internal.AndroidUtils;
import ai.welraro.android.sdk.internal.ChatDateUtils;
import ai.welraro.android.sdk.util.ValidationUtils;
import ai.welraro.android.sdk.widget.EmojiTextView;
import ai.welraro.android.sdk.widget.UserFeedbackView;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

public class MessageBubbleViewHolder extends RecyclerView.ViewHolder {

    protected EmojiTextView messageText;
    protected TextView titleText;
    protected TextView timestampText;
    protected View card;
    protected LinearLayout bubble;
    protected ImageView errorIcon;
    protected ImageView tickIcon;
    protected UserFeedbackView feedbackView;

    public MessageBubbleViewHolder(View view) {
        super(view);
        messageText = (EmojiTextView) view.findViewById(R.id.textViewMessage);
        titleText = (TextView) view.findViewById(R.id.textViewTitle);
        timestampText = (TextView) view.findViewById(R.id.textViewTimestamp);
        card = view.findViewById(R.id.card);
        bubble = (LinearLayout) view.findViewById(R.id.linearLayoutBubble);
        errorIcon = (ImageView) view.findViewById(R.id.error_icon);
        tickIcon = (ImageView) view.findViewById(R.id.userMessageTick);
        // The title starts hidden and the error icon INVISIBLE, and they stay that way until bind
        // or updateTimestamp shows them.
        if (titleText != null) {
            titleText.setVisibility(View.GONE);
        }
        if (errorIcon != null) {
            errorIcon.setVisibility(View.INVISIBLE);
        }
        feedbackView = (UserFeedbackView) view.findViewById(R.id.feedback_user);
    }

    /**
     * Shows the feedback view only when feedback is enabled and the chat type is not HSL_TEXT_QR.
     * getType must be non-null because equals is called on it.
     */
    protected void updateFeedback(final ChatModel chatModel) {
        if (feedbackView != null && chatModel.isFeedbackEnabled() && !chatModel.getType().equals(ChatModel.ChatType.HSL_TEXT_QR)) {
            feedbackView.setVisibility(View.VISIBLE);
            feedbackView.setChatModel(chatModel);
        } else if (feedbackView != null) {
            feedbackView.setVisibility(View.GONE);
        }
    }

    // The part of the body before the first "\r\n" is shown as the title, the rest as the message
    protected void showTitle(final Chat chat) {
        final String displayText = chat.getChatModel().getBody();
        // Example: body "Hi\r\nThere" gives index 2, title "Hi" and display text substring(4),
        // which is "There". Only the first "\r\n" splits; later ones stay in the message.
        final int titleDelimeterStartIndex = displayText.indexOf("\r\n");
        if (titleDelimeterStartIndex != -1 && titleText != null) {
            final String title = displayText.substring(0, titleDelimeterStartIndex);
            final String updatedDisplayText = displayText.substring(titleDelimeterStartIndex + 2, displayText.length());
            // Overwrites the Chat's display text, so later reads of getDisplayText, as in bind,
            // return the text without the title. The body itself is unchanged, so a repeat call
            // gives the same split.
            chat.setDisplayText(updatedDisplayText);
            titleText.setText(title);
            titleText.setVisibility(View.VISIBLE);
        } else {
            if (titleText != null) {
                titleText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * There are four outcomes. With no timestamp, the text goes INVISIBLE and keeps its space, and
     * the tick is gone. A user message still SENDING shows the sending text. A user message in any
     * other non-SENT status shows the not-sent text and the error icon. Anything else shows the
     * formatted creation time and the tick.
     */
    public void updateTimestamp(Chat chat) {
        if (chat.shouldShowTimestamp()) {
            ChatModel chatModel = chat.getChatModel();
            timestampText.setVisibility(View.VISIBLE);

            if (chatModel.fromUser() &&
                    chatModel.getMessageStatus() != ChatModel.MessageStatus.SENT) {

                if (chatModel.getMessageStatus() == ChatModel.MessageStatus.SENDING) {
                    if (tickIcon != null) {
                        tickIcon.setVisibility(View.GONE);
                    }
                    if (errorIcon != null) {
                        errorIcon.setVisibility(View.INVISIBLE);
                    }
                    timestampText.setText(R.string.sending);
                } else {
                    timestampText.setText(R.string.message_not_sent);
                    if (errorIcon != null) {
                        errorIcon.setVisibility(View.VISIBLE);
                    }

                    if (tickIcon != null) {
                        tickIcon.setVisibility(View.GONE);
                    }
                }

            } else {
                // The creation time is formatted against System.currentTimeMillis() at the moment
                // of binding.
                timestampText.setText(
                        ChatDateUtils.formatChatTime(
                                chatModel.getCreatedAt(),
                                System.currentTimeMillis()));
                if (errorIcon != null) {
                    errorIcon.setVisibility(View.INVISIBLE);
                }
                if (tickIcon != null) {
                    tickIcon.setVisibility(View.VISIBLE);
                }
            }
        } else {
            timestampText.setVisibility(View.INVISIBLE);
            if (errorIcon != null) {
                errorIcon.setVisibility(View.INVISIBLE);
            }
            if (tickIcon != null) {
                tickIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Null or empty display text hides both the message and the title. Otherwise showTitle runs
     * before setText, so the message shows only the text after the title split.
     */
    public void bind(final Chat chat) {
        updateFeedback(chat.getChatModel());
        final String displayText = chat.getDisplayText();

        if (!ValidationUtils.notNullNonEmpty(displayText)) {
            messageText.setVisibility(View.GONE);
            if (titleText != null) {
                titleText.setVisibility(View.GONE);
            }
        } else {
            showTitle(chat);
            messageText.setVisibility(View.VISIBLE);
            messageText.setText(chat.getDisplayText());
        }

        updateTimestamp(chat);

        // The tag holds the final display text, and the long-press listener reads it back from the
        // view rather than from the Chat.
        bubble.setTag(chat.getDisplayText());
        bubble.setOnLongClickListener(longClickListener);
    }

    /**
     * One listener per holder, shared by every bind. It copies the pressed view's String tag to
     * the clipboard, confirms with a toast, and returns true to consume the long press.
     */
    protected View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            final String tag = (String) view.getTag();
            AndroidUtils.copyToClipboard(getContext(), tag);
            Toast.makeText(getContext(), getContext().getString(R.string.copied_to_clipboard), Toast.LENGTH_SHORT).show();
            return true;
        }
    };

    public Context getContext() {
        return itemView.getContext();
    }
}
