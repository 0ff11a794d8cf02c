/*
 * Shows the star bar for the first step and hands the chosen stars to
 * AgentDetailsActivity.showRatingStep when the submit label is tapped. The label and the comment
 * under the bar stay hidden until at least one star is chosen.
 */
package ai.welraro.android.sdk.feedback;

import ai.welraro.android.sdk.IdRes;
import ai.welraro.android.sdk.LayoutRes;
import ai.welraro.android.sdk.StringRes;
import ai.welraro.android.sdk.widget.WelraroTextView;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class RatingFeedbackFragment extends Fragment {
    /**
     * Whole stars from the bar; 0 until the user picks one.
     */
    int rating = 0;

    /**
     * The channel name is stored in the fragment arguments, which the framework keeps when it
     * recreates the fragment.
     */
    public static RatingFeedbackFragment newInstance(String channelName) {
        RatingFeedbackFragment fragment = new RatingFeedbackFragment();
        Bundle bundle = new Bundle();
        bundle.putString("bundle_key_channel_name", channelName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        View view = inflater.inflate(LayoutRes.welraro_fragment_get_feedback, container, false);

        // The channel name only decides whether the title is set; the text shown is a fixed string
        // resource, not the name itself.
        String title = getArguments().getString("bundle_key_channel_name", null);
        if(title != null) {
            title = getString(StringRes.welraro_feedback_how_was_your_experience) ;
            WelraroTextView name = (WelraroTextView) view.findViewById(IdRes.title) ;
            name.setText(title);
        }
        RatingBar ratingBar = (RatingBar) view.findViewById(IdRes.ratingbar);
        final TextView ratingComment = (TextView) view.findViewById(IdRes.rating_comment);
        final WelraroTextView submitText = (WelraroTextView) view.findViewById(IdRes.submitText);

        // On clicking the submit button, execute showRatingStep to send back the feedback rating
        submitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AgentDetailsActivity) getActivity()).showRatingStep(rating);
            }
        });

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // The float from the bar is truncated, e.g. 3.5 becomes 3, and that is the value
                // sent on submit.
                rating = (int) v;
                updateRatingLabel(submitText, ratingComment, rating);
            }
        });
        return view;
    }

    /**
     * Maps 1 to 5 stars to a label. Any other positive value shows both views but keeps the
     * previous label text. A rating of 0 hides both views, so submit cannot be tapped before a
     * star is chosen.
     */
    void updateRatingLabel(TextView submitText, TextView ratingComment, int rating) {
        if (rating > 0) {
            submitText.setVisibility(View.VISIBLE);
            ratingComment.setVisibility(View.VISIBLE);
            switch (rating) {
                case 1:
                    ratingComment.setText(getString(StringRes.feedback_bad));
                    break;

                case 2:
                    ratingComment.setText(getString(StringRes.feedback_not_satisfactory));
                    break;

                case 3:
                    ratingComment.setText(getString(StringRes.feedback_needs_improvement));
                    break;

                case 4:
                    ratingComment.setText(getString(StringRes.feedback_really_good));
                    break;

                case 5:
                    ratingComment.setText(getString(StringRes.feedback_loved_it));
                    break;

                default:
                    break;
            }
        } else {
            submitText.setVisibility(View.GONE);
            ratingComment.setVisibility(View.GONE);
        }
    }
}
