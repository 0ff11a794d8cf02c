/*
 * Shows a smart-action chat message as a bubble holding the message time, optional text and a
 * vertical list of action buttons. Each button view, and the card when a default exists, is tagged
 * with its index in actionables. The shared onClick looks up that index, passes the Actionable to
 * the presenter and logs the tap with the chat and the index.
 */
package ai.welraro.android.sdk.messaging.viewholder;

import ai.welraro.android.sdk.ColorRes;
import ai.welraro.android.sdk.DimenRes;
import ai.welraro.android.sdk.IdRes;
import ai.welraro.android.sdk.LayoutRes;
import ai.welraro.android.sdk.data.api.hsl.Actionable;
import ai.welraro.android.sdk.data.api.hsl.BaseSmartActionModel;
import ai.welraro.android.sdk.data.local.models.Chat;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.ChatDateUtils;
import ai.welraro.android.sdk.internal.SmartActionUtils;
import ai.welraro.android.sdk.messaging.MessagingPresenter;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

public class SmartActionViewHolder2 extends ChatItemViewHolder implements View.OnClickListener {

    private final LinearLayout actionsContainer;
    private MessagingPresenter presenter;

    private List<Actionable> actionables;

    /**
     * The button container is created in code and added to the bubble once here, so bind only
     * replaces its children.
     */
    public SmartActionViewHolder2(View itemView, MessagingPresenter presenter) {
        super(itemView);
        this.presenter = presenter;
        this.actionsContainer = new LinearLayout(getContext());
        actionsContainer.setOrientation(LinearLayout.VERTICAL);
        bubble.addView(actionsContainer);

    }

    @Override
    public void bind(Chat chat) {
        updateFeedback(chat.getChatModel());
        setChat(chat);

        // The creation time is formatted against the current clock; an empty result hides the
        // timestamp.
        String timestamp = ChatDateUtils.formatChatTime(chat.getChatModel().getCreatedAt(), System.currentTimeMillis());
        if (!TextUtils.isEmpty(timestamp)) {
            timestampText.setText(timestamp);
            timestampText.setVisibility(View.VISIBLE);
        } else {
            timestampText.setVisibility(View.GONE);
        }

        BaseSmartActionModel model = chat.getSmartActionModel();
        // A chat with no smart-action model stops after the feedback, chat and timestamp are set.
        if (null == model) {
            return;
        }
        String text = model.getText();
        if (!TextUtils.isEmpty(text)) {
            messageText.setText(text);
            messageText.setVisibility(View.VISIBLE);
        } else {
            messageText.setVisibility(View.GONE);
        }

        bubble.setMinimumWidth(getContext().getResources().getDimensionPixelSize(DimenRes.dp200));

        // Makes sure only the first default button's index goes on the card tag.
        boolean isDefaultSet = false;
        actionables = SmartActionUtils.getButtonItems(model);
        // Old buttons and the card listener are cleared, so a recycled holder makes the card
        // clickable only if this model has a default.
        actionsContainer.removeAllViews();
        card.setOnClickListener(null);
        // An empty list hides the container and leaves the card without a click listener.
        if (null != actionables && actionables.size() == 0) {
            actionsContainer.setVisibility(View.GONE);
        } else {
            actionsContainer.setVisibility(View.VISIBLE);
            int mButtons = actionables.size();
            for (int i = 0; i < mButtons; i++) {
                Actionable button = actionables.get(i);

                // For example, with defaults at indexes 1 and 3, the card tag becomes 1.
                if (!isDefaultSet && button.isDefault()) {
                    card.setTag(i);
                    isDefaultSet = true;
                }

                // One button uses the plain text layout. Two or more use the multi-CTA layout with
                // a transparent background, primary-color text, a visible divider, and bold text
                // for defaults.
                if (mButtons == 1) { //Single Action
                    View toAdd = LayoutInflater.from(getContext()).inflate(LayoutRes.smart_action_with_text, actionsContainer, false);
                    TextView textView = toAdd.findViewById(IdRes.smartActionText);
                    actionsContainer.addView(toAdd);
                    textView.setText(button.getActionableText());
                    toAdd.setTag(i);
                    toAdd.setOnClickListener(this);
                } else { //Multiple Actions
                    View toAdd = LayoutInflater.from(getContext()).inflate(LayoutRes.smart_action_with_multiple_cta, null);
                    TextView textView = toAdd.findViewById(IdRes.smartActionText);
                    actionsContainer.addView(toAdd);
                    toAdd.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
                    textView.setTextColor(ContextCompat.getColor(getContext(), ColorRes.welraro_color_primary));
                    View divider = toAdd.findViewById(IdRes.smartActionDivider);
                    divider.setVisibility(View.VISIBLE);
                    if (button.isDefault()) {
                        textView.setTypeface(null, Typeface.BOLD);
                    } else {
                        textView.setTypeface(null, Typeface.NORMAL);
                    }
                    textView.setText(button.getActionableText());
                    toAdd.setTag(i);
                    toAdd.setOnClickListener(this);
                }
            }
            // The card listener is set only when a default was found, so a card tap reaches
            // onClick with the default's index tag.
            if (isDefaultSet) {
                card.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer index set in bind. It is resolved against actionables as assigned
        // by the most recent bind.
        int tag = (int) v.getTag();
        final Actionable button = actionables.get(tag);
        presenter.handleActionableClicked(button);
        AnalyticUtils.logSmartActionActivityForHslTapped(chat, button, tag);
    }

}
