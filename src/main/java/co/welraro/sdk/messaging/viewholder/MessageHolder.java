/*
 * Binds one chat message to a RecyclerView row. The constructor looks up the shared bubble, card,
 * text and status views once, and setMessage fills them from a Chat on every bind. setMessage
 * splits an optional title off the message text, renders the body through the emoji loader,
 * refreshes the status line and installs a long-press copy handler on the card. Subclasses reuse
 * the protected views and override setMessage or updateTimeStampOrSendingStatus. The status method
 * is public, so it can also be called on its own to refresh only the status line.
 */
package co.welraro.sdk.messaging.viewholder;

import android.content.Context;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import co.welraro.sdk.R;
import co.welraro.sdk.common.Constants;
import co.welraro.sdk.common.Functions;
import co.welraro.sdk.database.Chat;
import co.welraro.sdk.database.table.ChatTable;
import co.welraro.sdk.emoji.EmojiLoader;
import co.welraro.sdk.utils.DatetimeUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import in.raveesh.customtype.TextView;
import in.raveesh.proteus.ImageView;

public class MessageHolder extends RecyclerView.ViewHolder {
    protected View rootView;
    protected TextView body;
    protected TextView title;
    protected TextView timestamp;
    protected CardView card;
    protected LinearLayout bubble;
    protected ImageView errorImageView;
    protected CircleImageView profile;
    protected ImageView deliveredIcon;

    public MessageHolder(View itemView) {
        super(itemView);
        rootView = itemView;

        body = (TextView) itemView.findViewById(R.id.textViewMessage);
        title = (TextView) itemView.findViewById(R.id.textViewTitle);
        timestamp = (TextView) itemView.findViewById(R.id.textViewTimestamp);
        card = (CardView) itemView.findViewById(R.id.card);
        bubble = (LinearLayout) itemView.findViewById(R.id.linearLayoutBubble);
        errorImageView = (ImageView) itemView.findViewById(R.id.error_icon);
        deliveredIcon = (ImageView) itemView.findViewById(R.id.userMessageTick);

        // Title and error icon are null-checked here and in every method below, since findViewById
        // returns null when a layout lacks the id; both start hidden until a bind shows them.
        if (title != null)
            title.setVisibility(View.GONE);

        if (errorImageView != null)
            errorImageView.setVisibility(View.GONE);
    }

    public void setMessage(final Chat chat) {
        // An empty READABLE_TEXT hides the body and the title.
        if (chat.READABLE_TEXT.equalsIgnoreCase("")) {
            body.setVisibility(View.GONE);
            if (title != null) title.setVisibility(View.GONE);
        } else {
            // Text before the first CRLF becomes the title, and the rest overwrites
            // chat.READABLE_TEXT in place, so the body and the long-press copy both use the
            // stripped text. For example, "Offer", CRLF, "Get 10% off" gives the title "Offer" and
            // the body "Get 10% off". The +2 skips both separator characters. Without a title view
            // the message is not split.
            int separatorIndex = chat.MESSAGE.indexOf("\r\n");
            if ((separatorIndex != -1) && (title != null)) {
                String titleText = chat.MESSAGE.substring(0, separatorIndex);
                chat.READABLE_TEXT = chat.MESSAGE.substring(separatorIndex + 2, chat.MESSAGE.length());
                title.setText(titleText);
                title.setVisibility(View.VISIBLE);
            } else if (title != null) {
                title.setVisibility(View.GONE);
            }

            body.setVisibility(View.VISIBLE);
            EmojiLoader.loadWelraroEmojiText(body, chat.READABLE_TEXT);
        }

        updateTimeStampOrSendingStatus(chat);

        // Returning true consumes the long press, so a click listener on the card does not also
        // fire after it.
        card.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Functions.copyToClipboard(rootView.getContext(), chat.READABLE_TEXT);
                Functions.logD(MessageHolder.this, "Sort id:" + chat.getSortId());
                Toast.makeText(Constants.getContext(), getContext().getString(R.string.copied_to_clipboard), Toast.LENGTH_SHORT).show();
                return true;
            }
        });
    }

    public void updateTimeStampOrSendingStatus(final Chat chat) {
        // With the timestamp shown there are three states. Business messages and sent user
        // messages show the formatted time and the delivered tick. Sending shows the sending text
        // with both icons hidden. Any other LOGGED value shows the not-sent text with the error
        // icon.
        if (chat.isShowTimestamp()) {
            timestamp.setVisibility(View.VISIBLE);
            if ((chat.fromTo == ChatTable.FROM_BUSINESS) || (chat.LOGGED == ChatTable.LOG_SENT)) {
                timestamp.setText(DatetimeUtils.getTimestampText(chat.getTimeStamp()));
                if (errorImageView != null) errorImageView.setVisibility(View.GONE);
                if (deliveredIcon != null) deliveredIcon.setVisibility(View.VISIBLE);
            }
            else if (chat.LOGGED == ChatTable.LOG_SENDING) {
                if (deliveredIcon != null) deliveredIcon.setVisibility(View.GONE);
                if (errorImageView != null) errorImageView.setVisibility(View.GONE);
                timestamp.setText(R.string.sending);
            } else {
                timestamp.setText(R.string.message_not_sent);
                if (errorImageView != null) errorImageView.setVisibility(View.VISIBLE);
                if (deliveredIcon != null) deliveredIcon.setVisibility(View.GONE);
            }
        } else {
            timestamp.setVisibility(View.GONE);
            if (deliveredIcon != null) deliveredIcon.setVisibility(View.GONE);
        }
    }

    public Context getContext() {
        return rootView.getContext();
    }
}
