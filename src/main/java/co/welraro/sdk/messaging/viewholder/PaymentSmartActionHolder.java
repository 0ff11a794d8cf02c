/*
 * Shows a business message with a payment smart action. The constructor inflates one
 * PaymentSmartActionView into the bubble, and each bind passes it the chat, the one-touch flag,
 * the parsed PaymentSmartAction and whether the chat id is among the completed payments. Taps on
 * that view go to the presenter's proceedToPayment with the view's current one-touch state and CTA
 * text.
 */
package co.welraro.sdk.messaging.viewholder;

import android.view.LayoutInflater;
import android.view.View;

import co.welraro.sdk.R;
import co.welraro.sdk.database.Chat;
import co.welraro.sdk.messaging.MessagingPresenter;
import co.welraro.sdk.model.payment.PaymentSmartAction;
import co.welraro.sdk.smartaction.PaymentSmartActionView;
import co.welraro.sdk.smartaction.SmartActionsHelper;
import co.welraro.sdk.utils.ChatUtils;

public class PaymentSmartActionHolder extends BusinessMessageHolder {
    PaymentSmartActionView view_paymentSmartAction;
    MessagingPresenter messagingPresenter;
    PaymentSmartAction paymentSmartAction;
    String action;

    public PaymentSmartActionHolder(View itemView, MessagingPresenter messagingPresenter, Listener toggleOneTouchListener) {
        super(itemView);
        this.messagingPresenter = messagingPresenter;

        // Inflated with attachToRoot false so it gets the bubble's layout params, then added
        // explicitly once; later binds only update it.
        view_paymentSmartAction = (PaymentSmartActionView) LayoutInflater.from(itemView.getContext())
                .inflate(R.layout.payment_smart_action, bubble, false);
        view_paymentSmartAction.setListener(toggleOneTouchListener);
        bubble.addView(view_paymentSmartAction);
    }

    public void setMessage(final Chat chat, boolean shouldDoOneTouchPayment) {
        super.setMessage(chat);

        boolean isRequestCompleted = ChatUtils
                .getPaymentCompletedChatIds()
                .contains(chat.id);
        action = SmartActionsHelper.hasExplicitSmartAction(chat);
        paymentSmartAction = ChatUtils.getPaymentSmartAction(chat);
        view_paymentSmartAction.setMessage(chat, shouldDoOneTouchPayment, paymentSmartAction, isRequestCompleted);
        view_paymentSmartAction.setCustomClickListener(onPaymentRequestListener);

        // Clearing the card's click listener and foreground means the card itself neither reacts
        // to taps nor shows a pressed state, so taps go through the payment view.
        card.setOnClickListener(null);
        card.setForeground(null);
    }

    /**
     * Reads the one-touch state at click time rather than the flag passed to setMessage, so a
     * toggle made after binding is honoured; it uses the paymentSmartAction saved by the latest
     * bind.
     */
    private View.OnClickListener onPaymentRequestListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            boolean shouldDoOneTouchPayment = view_paymentSmartAction.shouldDoOneTouchPayment();
            messagingPresenter.proceedToPayment(shouldDoOneTouchPayment, chat, paymentSmartAction, view_paymentSmartAction.getCtaText());
        }
    };

    /**
     * Handed to the payment view in the constructor; the method receives the Chat whose one-touch
     * check state is toggled.
     */
    public interface Listener {
        void toggleOneTouchCheckState(Chat chat);
    }
}
