package ai.welraro.android.sdk.messaging.viewholder;

import ai.welraro.android.sdk.IdRes;
import ai.welraro.android.sdk.StringRes;
import ai.welraro.android.sdk.data.local.models.Chat;

import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

/**
 * The "feedback given" row: the rating the user gave the assistant.
 */
public class FeedbackViewHolder extends MessageBubbleViewHolder {

    private final TextView feedbackText;

    public FeedbackViewHolder(View itemView) {
        super(itemView);
        feedbackText = itemView.findViewById(IdRes.feedback_given_text);
    }

    /**
     * Parameter 1 is the assistant's name and parameter 2 the rating. The rating the user gives
     * in AgentDetailsActivity is saved as "{feedbackgiven}" alone, which shows as "Feedback given".
     */
    @Override
    public void bind(Chat chat) {
        List<String> params = chat.getNonHslSmartActionParams();
        if (params == null || params.size() < 3) {
            feedbackText.setText(StringRes.welraro_feedback_given);
            return;
        }
        String name = params.get(1);
        String rating = params.get(2);
        String format = "1".equalsIgnoreCase(rating) ? "You gave %s a rating of %s star" : "You gave %s a rating of %s stars";
        feedbackText.setText(String.format(Locale.ENGLISH, format, name, rating));
    }
}
