/*
 * Shows a business image message: the constructor adds a smart-action container into the bubble,
 * and each bind passes the chat to that container and sets a card tap that opens the image viewer.
 */
package co.welraro.sdk.messaging.viewholder;

import android.view.LayoutInflater;
import android.view.View;

import co.welraro.sdk.R;
import co.welraro.sdk.chat.imageloading.ImageViewActivity;
import co.welraro.sdk.database.Chat;
import co.welraro.sdk.smartaction.SmartAction;
import co.welraro.sdk.smartaction.SmartActionsHelper;

import java.util.List;

public class BusinessImageHolder extends BusinessMessageHolder {

    SmartAction smartActionContainer;

    public BusinessImageHolder(View itemView) {
        super(itemView);
        // Inflated with bubble as its parent but not attached, so the next line can insert it at
        // child index 2 instead of appending it.
        smartActionContainer = (SmartAction) LayoutInflater.from(itemView.getContext()).inflate(R.layout.smart_action_container, bubble, false);
        bubble.addView(smartActionContainer, 2);
    }

    @Override
    public void setMessage(final Chat chat) {
        super.setMessage(chat);
        smartActionContainer.setMessage(chat);

        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parameters are read at tap time; the second one is passed to the viewer along
                // with the chat's timestamp and business id.
                List<String> params = SmartActionsHelper.getSmartActionParameters(chat);
                ImageViewActivity.launch(getContext(), params.get(1), chat.getTimeStamp(), chat.BUSINESS.getId());
            }
        });
    }
}
