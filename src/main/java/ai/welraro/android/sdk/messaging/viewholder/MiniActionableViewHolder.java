/*
 * Binds a smart-action chat whose message text comes from the action model rather than the chat
 * body, optionally adding a tappable mini actionable. bind sets feedback, title, timestamp and a
 * long-press copy on the card, then the message text, then the mini actionable. Last it sets the
 * message margins, which depend on whether the actionable is shown. Taps on the actionable go to
 * the presenter passed to the constructor.
 */
package ai.welraro.android.sdk.messaging.viewholder;

import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.data.api.hsl.Actionable;
import ai.welraro.android.sdk.data.api.hsl.BaseSmartActionModel;
import ai.welraro.android.sdk.data.api.model.TextModel;
import ai.welraro.android.sdk.data.api.model.TextSmartActionData;
import ai.welraro.android.sdk.data.local.models.Chat;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.AndroidUtils;
import ai.welraro.android.sdk.messaging.MessagingPresenter;
import ai.welraro.android.sdk.util.ValidationUtils;
import ai.welraro.android.sdk.widget.EmojiTextView;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

public class MiniActionableViewHolder extends ChatItemViewHolder {

    protected EmojiTextView miniActionableText;
    protected LinearLayout actionableContainer;
    protected MessagingPresenter presenter;

    public MiniActionableViewHolder(View itemView, MessagingPresenter presenter) {
        super(itemView);
        miniActionableText = (EmojiTextView) itemView.findViewById(R.id.mini_actionable);
        actionableContainer = (LinearLayout) itemView.findViewById(R.id.mini_actionable_container);
        this.presenter = presenter;
    }

    @Override
    public void bind(final Chat chat) {
        updateFeedback(chat.getChatModel());
        final BaseSmartActionModel smartActionModel = chat.getSmartActionModel();

        // This visibility is provisional; the later check on the action text decides whether
        // messageText stays visible.
        if (!ValidationUtils.notNullNonEmpty(chat.getDisplayText())) {
            messageText.setVisibility(View.GONE);
        } else  {
            showTitle(chat);
            messageText.setVisibility(View.VISIBLE);
        }

        updateTimestamp(chat);

        // The chat must carry a smart action model; a null one throws here.
        final String text = smartActionModel.getText();
        // The card's copy tag is the action text, not the display text.
        card.setTag(text);
        card.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                final String tag = (String) view.getTag();
                AndroidUtils.copyToClipboard(getContext(), tag);
                Toast.makeText(getContext(), getContext().getString(R.string.copied_to_clipboard), Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        setChat(chat);

        if (ValidationUtils.notNullNonEmpty(text)) {
            messageText.setText(text);
            messageText.setVisibility(View.VISIBLE);
        } else {
            // A missing text is logged with the body, business name and sender flag, and the
            // message is hidden instead of shown empty.
            final String logString = ";Message: " + chat.getChatModel().getBody() +
                    ";Business: " + chat.getChatModel().getBusinessViaName() + ";From: " + chat.getChatModel()
                    .fromUser();
            AnalyticUtils.logException(new WelraroException("HSL with text is missing\n" + logString));
            messageText.setVisibility(View.GONE);
        }

        // Only a TextModel can carry a mini actionable; any other model type takes the hidden
        // branch.
        final TextSmartActionData smartActionData = (smartActionModel instanceof TextModel) ? ((TextModel) smartActionModel).getData() : null;
        final Resources resources = miniActionableText.getContext().getResources();
        int paddingMargin;
        if (smartActionData != null && smartActionData.getMiniActionable() != null) {
            final Actionable miniActionable = smartActionData.getMiniActionable();
            miniActionableText.setVisibility(View.VISIBLE);
            miniActionableText.setText(miniActionable.getActionableText());
            // The listener is set on every bind and cleared in the other branch, so a recycled
            // holder keeps no actionable from an earlier chat.
            actionableContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    presenter.handleActionableClicked(miniActionable);
                }
            });
            // The message's bottom margin is dp20 with the actionable and dp6 without it.
            paddingMargin = resources.getDimensionPixelSize(R.dimen.dp20);
        } else {
            miniActionableText.setVisibility(View.GONE);
            actionableContainer.setOnClickListener(null);
            paddingMargin = resources.getDimensionPixelSize(R.dimen.dp6);
        }

        // Left and right margins use dp12 and the top uses dp8; only the bottom margin varies.
        int verticalPadding = resources.getDimensionPixelSize(R.dimen.dp8);
        int horizontalPadding = resources.getDimensionPixelSize(R.dimen.dp12);
        applyMargins(messageText, horizontalPadding, verticalPadding, horizontalPadding, paddingMargin);
    }
    /**
     * Margins apply only when the view's layout params support them; otherwise the call does
     * nothing. requestLayout is needed because changing the params object in place does not by
     * itself start a new layout pass.
     */
    private void applyMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }
}
