/*
 * Adds a SmartAction view as the second child of the user bubble and fills it from the chat after
 * the inherited bind.
 */
package ai.welraro.android.sdk.messaging.viewholder;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.data.local.models.Chat;
import ai.welraro.android.sdk.data.local.models.ChatModel;
import ai.welraro.android.sdk.messaging.SmartAction;

import android.view.LayoutInflater;
import android.view.View;

public class UserSmartActionViewHolder extends UserMessageViewHolder {

    private SmartAction smartAction;

    public UserSmartActionViewHolder(View itemView) {
        super(itemView);

        smartAction = (SmartAction) LayoutInflater.from(itemView.getContext()).inflate(R.layout.smart_action_container, bubble, false);
        // Index 1 places the action right after the bubble's first child, so the bubble must
        // already hold at least one child.
        bubble.addView(smartAction, 1);

    }

    @Override
    public void bind(final Chat c) {
        super.bind(c);

        smartAction.setMessage(c);

        // Replaces the card listener set by super.bind with one that has the same retry-on-FAILED
        // behaviour.
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (c.getChatModel().getMessageStatus() == ChatModel.MessageStatus.FAILED) {
                    retrySending(c);
                }
            }
        });
    }

}
