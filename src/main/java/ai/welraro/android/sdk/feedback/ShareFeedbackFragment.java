/*
 * Shown after 4 or 5 stars once the user has already rated the app. It fills both texts with the
 * app name and starts a text share through ShareUtils when the share view is tapped.
 */
package ai.welraro.android.sdk.feedback;

import ai.welraro.android.sdk.IdRes;
import ai.welraro.android.sdk.LayoutRes;
import ai.welraro.android.sdk.StringRes;
import ai.welraro.android.sdk.internal.AndroidUtils;
import ai.welraro.android.sdk.internal.StringUtils;
import ai.welraro.android.sdk.share.ShareUtils;
import ai.welraro.android.sdk.widget.WelraroTextView;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class ShareFeedbackFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(LayoutRes.welraro_fragment_share_feedback, container, false);
        WelraroTextView tvShareText = (WelraroTextView) view.findViewById(IdRes.shareText);
        tvShareText.setText(  StringUtils.format(getResources().getString(StringRes.share_welraro), AndroidUtils.getAppName()));

        WelraroTextView share_response = (WelraroTextView) (view.findViewById(IdRes.share_response));
        share_response.setText(getString(StringRes.feedback_share_response, AndroidUtils.getAppName()));

        view.findViewById(IdRes.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the store button, sharing does not finish the activity, so the feedback
                // screen stays open afterwards.
                ShareUtils.shareText(getActivity());
            }
        });

        return view;
    }
}
