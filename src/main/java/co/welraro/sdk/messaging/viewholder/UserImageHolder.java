/*
 * Shows a user's image message. It adds a SmartAction container as the bubble's second child, at
 * index 1, and binds it after the normal user message bind.
 */
package co.welraro.sdk.messaging.viewholder;

import android.view.LayoutInflater;
import android.view.View;

import co.welraro.sdk.R;
import co.welraro.sdk.chat.imageloading.ImageViewActivity;
import co.welraro.sdk.database.Chat;
import co.welraro.sdk.database.table.ChatTable;
import co.welraro.sdk.smartaction.SmartAction;
import co.welraro.sdk.smartaction.SmartActionsHelper;

public class UserImageHolder extends UserMessageHolder {
    SmartAction smartActionContainer;

    public UserImageHolder(View itemView) {
        super(itemView);

        smartActionContainer = (SmartAction) LayoutInflater.from(itemView.getContext())
                .inflate(R.layout.smart_action_container, bubble, false);
        bubble.addView(smartActionContainer, 1);
    }

    @Override
    public void setMessage(final Chat chat) {
        super.setMessage(chat);

        smartActionContainer.setMessage(chat);

        // Replaces the retry-only click listener set by UserMessageHolder. A tap opens the image
        // viewer with the second smart action parameter, the timestamp and the business id; a
        // failed message is retried instead.
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((chat.LOGGED != ChatTable.LOG_FAILED)) {
                    ImageViewActivity.launch(getContext(),
                            SmartActionsHelper.getSmartActionParameters(chat).get(1),
                            chat.getTimeStamp(),
                            chat.BUSINESS.getId());
                } else {
                    retry(chat);
                }
            }
        });
    }
}
