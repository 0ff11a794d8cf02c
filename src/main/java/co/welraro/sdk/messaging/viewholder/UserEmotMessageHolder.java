/*
 * Shows a user's emoticon message: a thumbs-up icon with its own status views and no text body. It
 * skips the base setMessage, only refreshing the status and making the icon retry sending when the
 * message failed.
 */
package co.welraro.sdk.messaging.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.welraro.sdk.R;
import co.welraro.sdk.arch.ChatService;
import co.welraro.sdk.database.Chat;
import co.welraro.sdk.database.table.ChatTable;
import co.welraro.sdk.utils.DatetimeUtils;

public class UserEmotMessageHolder extends MessageHolder {
    /**
     * These private fields hide MessageHolder's timestamp and deliveredIcon. Inside this class
     * they refer to the timeunit view and the tick view, while the base fields keep what the
     * superclass constructor found.
     */
    private TextView timestamp;
    private ImageView thumbEmotIcon;
    private in.raveesh.proteus.ImageView errorThumbsUpView;
    private in.raveesh.proteus.ImageView deliveredIcon;

    public UserEmotMessageHolder(View itemView) {
        super(itemView);
        timestamp = (TextView) itemView.findViewById(R.id.timeunit);
        thumbEmotIcon = (ImageView) itemView.findViewById(R.id.thumb_user_emot);
        errorThumbsUpView = (in.raveesh.proteus.ImageView) itemView.findViewById(R.id.errorThumbsUp);
        deliveredIcon = (in.raveesh.proteus.ImageView) itemView.findViewById(R.id.userMessageTick);

        if (errorThumbsUpView != null) {
            errorThumbsUpView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setMessage(final Chat chat) {
        // super.setMessage is not called, so the base body, title and long-press copy logic never
        // runs for this row.
        updateTimeStampOrSendingStatus(chat);

        thumbEmotIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chat.LOGGED == ChatTable.LOG_FAILED) {
                    retry(chat);
                }
            }
        });
    }

    public void retry(Chat chat) {
        ChatService.retrySending(chat);
    }

    @Override
    public void updateTimeStampOrSendingStatus(Chat chat) {
        if (chat.isShowTimestamp()) {
            timestamp.setVisibility(View.VISIBLE);
            // The tick is shown first and each branch then adjusts it. It stays visible for
            // business or sent messages and is hidden while sending or after a failure, when the
            // error thumbs-up view appears instead.
            deliveredIcon.setVisibility(View.VISIBLE);
            if ((chat.fromTo == ChatTable.FROM_BUSINESS) || (chat.LOGGED == ChatTable.LOG_SENT)) {
                timestamp.setText(DatetimeUtils.getTimestampText(chat.getTimeStamp()));
                if (errorThumbsUpView != null) errorThumbsUpView.setVisibility(View.GONE);
                if (deliveredIcon != null && timestamp.getVisibility() == View.VISIBLE) deliveredIcon.setVisibility(View.VISIBLE);
            }
            else if (chat.LOGGED == ChatTable.LOG_SENDING) {
                timestamp.setText(R.string.sending);
                if (errorThumbsUpView != null) errorThumbsUpView.setVisibility(View.GONE);
                if (deliveredIcon != null) deliveredIcon.setVisibility(View.GONE);
            } else {
                if (errorThumbsUpView != null) errorThumbsUpView.setVisibility(View.VISIBLE);
                if (deliveredIcon != null) deliveredIcon.setVisibility(View.GONE);
            }
        } else {
            timestamp.setVisibility(View.GONE);
            deliveredIcon.setVisibility(View.GONE);
        }
    }
}
