/*
 * Collects free text after a rating of 1 or 2 and hands it to AgentDetailsActivity.showThankYou,
 * which shows the thank-you screen and posts the text. The submit label is enabled while the box
 * holds non-blank text and disabled while it is blank.
 */
package ai.welraro.android.sdk.feedback;

import ai.welraro.android.sdk.ColorRes;
import ai.welraro.android.sdk.IdRes;
import ai.welraro.android.sdk.LayoutRes;
import ai.welraro.android.sdk.util.SimpleTextWatcher;
import ai.welraro.android.sdk.widget.WelraroTextView;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

public class NegativeFeedbackFragment extends Fragment {

    /**
     * Holds the last non-blank text, trimmed. It is not cleared when the box is emptied, but the
     * label is not clickable then.
     */
    String feedbackText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(LayoutRes.welraro_fragment_negative_feedback, container, false);
        EditText suggestion = (EditText) view.findViewById(IdRes.suggestion);
        final WelraroTextView submitText = (WelraroTextView) view.findViewById(IdRes.submitText);
        suggestion.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().trim().equals("")) {
                    enableSubmit(submitText);
                    feedbackText = s.toString().trim();
                } else {
                    disableSubmit(submitText);
                }

            }
        });
        return view;
    }

    /**
     * The listener reads feedbackText at click time, so edits made after enabling are still the
     * ones sent.
     */
    void enableSubmit(WelraroTextView submitText) {
        submitText.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), ColorRes.welraro_color_primary));
        submitText.setClickable(true);
        submitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AgentDetailsActivity) getActivity()).showThankYou(feedbackText);
            }
        });
    }

    /**
     * Makes the label unclickable and greys it out; the click listener itself stays set.
     */
    void disableSubmit(WelraroTextView submitText) {
        submitText.setBackgroundResource(android.R.color.white);
        submitText.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), ColorRes.welraro_text_color_secondary));
        submitText.setClickable(false);
    }
}
