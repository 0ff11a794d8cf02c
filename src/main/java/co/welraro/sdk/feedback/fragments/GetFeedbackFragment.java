/*
 * Star-rating screen of the feedback flow. It reads the channel and agent names from its arguments
 * and titles itself with the agent name when both are present. Each rating change keeps the
 * whole-star value, shows or hides the submit frame and the verbal label, and submit hands the
 * value to the host activity's ratingSubmit.
 */
package co.welraro.sdk.feedback.fragments;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RatingBar;

import co.welraro.sdk.R;
import co.welraro.sdk.common.Resources;
import co.welraro.sdk.feedback.AgentDetailsActivity;

import in.raveesh.customtype.TextView;

import java.util.Locale;

public class GetFeedbackFragment extends Fragment {

    /**
     * Starts at 0 and is updated only by the rating bar listener.
     */
    private int ratingVal = 0;
    String channelName;
    String agentName;

    public static GetFeedbackFragment newInstance (String channelName, String agentName) {

        GetFeedbackFragment fragment = new GetFeedbackFragment();
        Bundle args = new Bundle();
        args.putString("channelName", channelName);
        args.putString("agentName", agentName);
        fragment.setArguments(args);
        return fragment;
    }

    private void retrieveArguments () {
        Bundle args = getArguments();
        channelName = args.getString("channelName", null);
        agentName = args.getString("agentName", null);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_get_feedback, container, false);

        retrieveArguments();

        // The title is set only when both names are non-null; the formatted string takes agentName
        // as its argument, uses Locale.ENGLISH and gets a trailing newline.
        if (channelName != null && agentName != null) {
            String title = String.format(
                    Locale.ENGLISH,
                    Resources.getString(getActivity(), R.string.feedback_agent_str_names) + "\n",
                    agentName);

            TextView realname = (TextView) view.findViewById(R.id.title);
            realname.setText(title);
        }

        RatingBar rateFeedbackOnSupportBar = (RatingBar) view.findViewById(R.id.ratingbar);
        final TextView submit = (TextView) view.findViewById(R.id.submitText);
        final FrameLayout submitFrame = (FrameLayout) view.findViewById(R.id.submit);
        final android.widget.TextView ratingComment = (android.widget.TextView) view.findViewById(R.id.rating_comment);

        // Passes the current ratingVal; the cast requires the host to be AgentDetailsActivity.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {

                ((AgentDetailsActivity) getActivity()).ratingSubmit(ratingVal);
            }
        });

        rateFeedbackOnSupportBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged (RatingBar ratingBar, float rating, boolean fromUser) {
                // The cast truncates toward zero, so a half-star value such as 3.5 becomes 3.
                ratingVal = (int) rating;
                showOrHideSubmitAndRatingCommentView(submitFrame, ratingComment, ratingVal);
            }
        });
        return view;
    }

    /**
     * Values 1 to 5 each get their own label; another positive value keeps the previous text, and
     * 0 hides both the submit frame and the label.
     */
    private void showOrHideSubmitAndRatingCommentView (FrameLayout submit, android.widget.TextView ratingComment, int ratingVal) {

        if (ratingVal > 0) {
            submit.setVisibility(View.VISIBLE);
            ratingComment.setVisibility(View.VISIBLE);

            switch (ratingVal) {
                case 1:
                    ratingComment.setText("\"Bad\"");
                    break;

                case 2:
                    ratingComment.setText("\"Not Satisfactory\"");
                    break;

                case 3:
                    ratingComment.setText("\"Needs Improvement\"");
                    break;

                case 4:
                    ratingComment.setText("\"Really Good\"");
                    break;

                case 5:
                    ratingComment.setText("\"Loved It\"");
                    break;

            }
        } else {
            submit.setVisibility(View.GONE);
            ratingComment.setVisibility(View.GONE);
        }
    }

}
