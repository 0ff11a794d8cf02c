/*
 * Puts a SmartAction view inside the inherited message bubble. The view is inflated and added
 * once, in the constructor. Each bind stores the chat through the parent class and then gives it
 * to that view.
 */
package ai.welraro.android.sdk.messaging.viewholder;

import ai.welraro.android.sdk.LayoutRes;
import ai.welraro.android.sdk.data.local.models.Chat;
import ai.welraro.android.sdk.messaging.SmartAction;

import android.view.LayoutInflater;
import android.view.View;

public class SmartActionViewHolder extends ChatItemViewHolder {
    private SmartAction smartAction;

    public SmartActionViewHolder(View itemView) {
        super(itemView);

        // Inflated with the bubble as parent for layout params but not attached, then added
        // explicitly so it is added only once.
        smartAction = (SmartAction) LayoutInflater.from(itemView.getContext()).inflate(LayoutRes.smart_action_container, bubble, false);
        bubble.addView(smartAction);
    }

    @Override
    public void bind(Chat chatModel) {
        super.bind(chatModel);
        smartAction.setMessage(chatModel);
    }
}
