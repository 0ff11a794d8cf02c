/*
 * Text-entry screen that the host shows for a rating of exactly 3. A text watcher enables submit
 * only while the trimmed text is non-empty, giving it the primary color and a click listener, and
 * disables it otherwise. A click sends the trimmed text to the host's gotSuggestion, which shows
 * the thank-you screen and posts the feedback.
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
import android.widget.FrameLayout;

import co.welraro.sdk.R;
import co.welraro.sdk.common.Resources;
import co.welraro.sdk.feedback.AgentDetailsActivity;

import in.raveesh.customtype.TextView;

public class ImprovementFragment extends Fragment {

    public static ImprovementFragment newInstance () {

        return new ImprovementFragment();
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.improvement_fragment, container, false);
        final EditText suggestion = (EditText) view.findViewById(R.id.suggestion);
        final FrameLayout submit = (FrameLayout) view.findViewById(R.id.submit);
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

                // The color lookups need a context, so edits made while the fragment is detached
                // change nothing.
                if (getActivity() != null) {
                    // Whitespace-only input counts as empty.
                    if (!s.toString().trim().equals("")) {
                        submitText.setTextColor(Resources.getColor(getActivity(), R.color.color_primary));
                        // A new listener is set on each edit; it reads the text at click time, so
                        // later edits are included.
                        submit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick (View v) {

                                if (getActivity() != null)
                                    ((AgentDetailsActivity) getActivity()).gotSuggestion(suggestion.getText().toString().trim());
                            }
                        });
                    } else {
                        // Clearing the listener disables submit; before the first edit no listener
                        // is set at all.
                        submit.setBackgroundResource(R.color.white);
                        submitText.setTextColor(Resources.getColor(getActivity(), R.color.text_light));
                        submit.setOnClickListener(null);
                    }
                }

            }

        });

        return view;
    }

}
