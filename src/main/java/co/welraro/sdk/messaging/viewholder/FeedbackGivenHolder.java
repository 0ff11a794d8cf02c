/*
 * Shows a one-line note telling the user which expert they rated and with how many stars. It
 * reuses the response-time text view and hides that view's icon.
 */
package co.welraro.sdk.messaging.viewholder;

import android.view.View;

import co.welraro.sdk.R;
import co.welraro.sdk.database.Chat;
import co.welraro.sdk.smartaction.SmartActionsHelper;

import in.raveesh.customtype.TextView;

import java.util.List;
import java.util.Locale;

public class FeedbackGivenHolder extends MessageHolder{

    TextView textView;

    public FeedbackGivenHolder(View itemView) {
        super(itemView);
        itemView.findViewById(R.id.imageViewResponseTime).setVisibility(View.GONE);
        textView = (TextView) itemView.findViewById(R.id.lightTextViewResponseTime);
    }

    @Override
    public void setMessage(Chat chat) {
        List<String> params = SmartActionsHelper.getSmartActionParameters(chat);
        String format = "You gave %s a rating of %s stars";
        String expertName = params.get(1);
        String rating = params.get(2);
        // Only exactly "1" picks the singular; for example, expert X with rating 1 gives "You gave
        // X a rating of 1 star", and any other value keeps "stars".
        if(rating.equalsIgnoreCase("1")) {
            format = "You gave %s a rating of %s star";
        }
        format = String.format(Locale.ENGLISH, format, expertName, rating);

        textView.setText(format);
    }
}
