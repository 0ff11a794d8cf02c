package ai.welraro.android.sdk.feedback;

import ai.welraro.android.sdk.ColorRes;
import ai.welraro.android.sdk.IdRes;
import ai.welraro.android.sdk.LayoutRes;
import ai.welraro.android.sdk.StringRes;
import ai.welraro.android.sdk.internal.AndroidUtils;
import ai.welraro.android.sdk.util.SimpleTextWatcher;
import ai.welraro.android.sdk.widget.WelraroTextView;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/*
This fragment is shown to query the user when his/her rating of the agent is 3 stars.
 */
public class ImprovementFeedbackFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.improvement_fragment, container, false);

        final EditText suggestion = (EditText) view.findViewById(IdRes.suggestion);
        final FrameLayout submitButton = (FrameLayout) view.findViewById(IdRes.submit);
        final WelraroTextView submitText = (WelraroTextView) view.findViewById(IdRes.submitText);
        WelraroTextView title = (WelraroTextView) view.findViewById(IdRes.feedback_how_to_improve_text);
        // The prompt is formatted with the app name.
        title.setText(getString(StringRes.feedback_howImprove, AndroidUtils.getAppName()));

        // On editing text in suggestion, execute this
        suggestion.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(final Editable s) {
                // The watcher can fire after the fragment is detached; without an activity the
                // colour lookup has no context.
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // Blank or whitespace-only input counts as empty, so "   " keeps submit disabled.
                if (!s.toString().trim().equals("")) {
                    // Set the fragment submit button to be colored.
                    submitText.setTextColor(androidx.core.content.ContextCompat.getColor(activity,
                            ColorRes.welraro_color_primary));

                    // On submit button being clicked, show the thank you screen and send the suggestion
                    submitButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getActivity() != null) {
                                ((AgentDetailsActivity) getActivity()).showThankYou(suggestion.getText().toString().trim());
                            }
                        }
                    });
                } else {
                    //If the text is not present in suggestion, set the submit button to be white.
                    submitButton.setBackgroundResource(android.R.color.white);
                    submitText.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(),
                            ColorRes.welraro_text_light));
                    // With no listener, a tap on an empty form does nothing.
                    submitButton.setOnClickListener(null);
                }
            }
        });
        return view;
    }
}
