/*
 * Collects free-text feedback and hands it to the hosting AgentDetailsActivity through
 * gotSuggestion, which decides the next step. The submit text starts inert. It turns the primary
 * colour and becomes tappable only while the field holds non-blank text.
 */
package co.welraro.sdk.feedback.fragments;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import co.welraro.sdk.R;
import co.welraro.sdk.common.Resources;
import co.welraro.sdk.feedback.AgentDetailsActivity;

/**
 * Suggestion step shown for a rating below 3. The trimmed text goes to the host through
 * gotSuggestion.
 */
public class NegativeFeedbackFragment extends Fragment {

    public static NegativeFeedbackFragment newInstance () {
        return new NegativeFeedbackFragment();
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.welraro_fragment_negative_feedback, container, false);
        final EditText suggestion = (EditText) view.findViewById(R.id.suggestion);
        final TextView submitText = (TextView) view.findViewById(R.id.submitText);

        suggestion.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged (CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged (CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged (Editable s) {
                // Runs after every edit. The activity check skips the update once the fragment is
                // detached, since the colour lookup needs a Context.
                if (getActivity() != null) {
                    // Blank means empty after trimming, so "   " keeps submit disabled. Each
                    // non-blank edit sets a fresh listener in place of the previous one.
                    if (!s.toString().trim().equals("")) {
                        submitText.setTextColor(Resources.getColor(getActivity(), R.color.color_primary));
                        submitText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick (View v) {
                                // The host must be an AgentDetailsActivity. The field is read
                                // again at tap time, so the text sent is its current content,
                                // trimmed.
                                if (getActivity() != null)
                                    ((AgentDetailsActivity) getActivity()).gotSuggestion(suggestion.getText().toString().trim());
                            }
                        });
                    } else {
                        submitText.setTextColor(Resources.getColor(getActivity(), R.color.text_light));
                        // Removing the listener is what disables submit; the light colour alone
                        // would not stop taps.
                        submitText.setOnClickListener(null);
                    }
                }
            }
        });

        return view;
    }
}
