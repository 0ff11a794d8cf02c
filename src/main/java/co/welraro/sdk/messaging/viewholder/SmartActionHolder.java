/*
 * Shows a business message with a SmartAction container appended to the bubble. Each bind fills
 * the container from the chat and recolours the card for the "genius" action. When the chat has no
 * image or card, the bind also widens the card and bubble to full width and makes the whole card
 * tappable. Tapping an expired action shows a toast; otherwise the tap is logged to analytics and
 * broadcast through ExplicitActions.
 */
package co.welraro.sdk.messaging.viewholder;

import android.content.Context;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import co.welraro.sdk.R;
import co.welraro.sdk.common.Functions;
import co.welraro.sdk.database.Chat;
import co.welraro.sdk.smartaction.ExplicitActions;
import co.welraro.sdk.smartaction.SmartAction;
import co.welraro.sdk.smartaction.SmartActionsHelper;
import co.welraro.sdk.utils.AnalyticsUtils;

public class SmartActionHolder extends BusinessMessageHolder {
    SmartAction smartActionContainer;
    String action;

    public SmartActionHolder(View itemView) {
        super(itemView);
        smartActionContainer = (SmartAction) LayoutInflater.from(itemView.getContext())
                .inflate(R.layout.smart_action_container, bubble, false);
        bubble.addView(smartActionContainer);
    }

    @Override
    public void setMessage(final Chat chat) {
        super.setMessage(chat);
        action = SmartActionsHelper.hasExplicitSmartAction(chat);
        smartActionContainer.setMessage(chat);

        if (action.equals("genius")) {
            card.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.smart_action_genius_color));
            body.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        }

        if (!SmartActionsHelper.hasImageOrCard(chat)) {
            smartActionContainer.setBackgroundResource(R.color.color_primary);
            // The layout params are fetched, changed and set back so the new MATCH_PARENT width
            // takes effect on the next layout pass.
            ViewGroup.LayoutParams bubbleLayoutParams = bubble.getLayoutParams();
            bubbleLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            bubble.setLayoutParams(bubbleLayoutParams);
            ViewGroup.LayoutParams cardParams = card.getLayoutParams();
            cardParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            card.setLayoutParams(cardParams);
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (smartActionContainer.hasExpired()) {
                        Context context = view.getContext();
                        // Uses the tapped view's context when it is available, and otherwise falls
                        // back to the holder root's context with a shorter toast.
                        if (context != null) {
                            Toast.makeText(
                                    context,
                                    context.getString(R.string.payment_smart_action_expired),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Functions.showShortToast(getContext(),
                                    getContext().getResources().getString(R.string.payment_smart_action_expired));
                        }
                    } else {
                        // Only an action that has not expired is logged as "Tapped" and broadcast
                        // with the "Message_Page" source.
                        AnalyticsUtils.logSmartActionActivity(chat, "Tapped");
                        ExplicitActions.broadcast(chat, "Message_Page");
                    }
                }
            });
        }
    }
}
