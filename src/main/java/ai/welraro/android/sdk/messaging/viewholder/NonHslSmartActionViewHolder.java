/*
 * Shows a chat with a non-HSL smart action by adding an inflated SmartAction view to the inherited
 * bubble and filling it after the base bind. For chats that are not image or card types, a tap
 * logs the tap and passes the first parameter to the presenter as the event name.
 */
package ai.welraro.android.sdk.messaging.viewholder;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.data.local.models.Chat;
import ai.welraro.android.sdk.data.local.models.ChatModel;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.messaging.MessagingPresenter;
import ai.welraro.android.sdk.messaging.SmartAction;

import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

public class NonHslSmartActionViewHolder extends ChatItemViewHolder {

    SmartAction smartAction;
    MessagingPresenter.View presenter;

    public NonHslSmartActionViewHolder(View itemView, MessagingPresenter.View presenter) {
        super(itemView);

        this.presenter = presenter;
        // The view is inflated with the bubble as parent but not attached, so its layout params
        // fit the bubble. It is then added once here, so the bubble must exist in the layout.
        smartAction = (SmartAction) LayoutInflater.from(itemView.getContext()).inflate(R.layout.smart_action_container, bubble, false);
        bubble.addView(smartAction);
    }

    @Override
    public void bind(final Chat c) {
        super.bind(c);
        smartAction.setMessage(c);

        final ChatModel chatModel = c.getChatModel();
        final boolean isImageOrCard = chatModel.getType() == ChatModel.ChatType.IMAGE ||
                chatModel.getType() == ChatModel.ChatType.CARD;

        // Image and card chats return here and skip the minimum width, the transparent background
        // and the click listener below.
        if(isImageOrCard) return;

        bubble.setMinimumWidth(getContext().getResources().getDimensionPixelSize(R.dimen.dp200));
        smartAction.setBackgroundResource(android.R.color.transparent);

        smartAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticUtils.logSmartActionActivity(c, "Tapped");
                // The list is copied only so its first entry can be read as the event. An empty
                // list throws ArrayIndexOutOfBoundsException; otherwise the presenter still
                // receives the full list.
                final List<String> paramsList = c.getNonHslSmartActionParams();
                final String[] params = new String[paramsList.size()];
                for (int i = 0; i < params.length; i++) {
                    params[i] = paramsList.get(i);
                }
                final String event = params[0];
                presenter.onNonHslSmartActionClicked(c, event, paramsList);
            }
        });
    }
}
