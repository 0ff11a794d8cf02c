/*
 * Asks the user to rate the app in the store. The prompt names the app through
 * Functions.getAppName. Tapping rate opens the store listing for the host's own package and then
 * finishes the hosting activity, which ends the feedback flow.
 */
package co.welraro.sdk.feedback.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.welraro.sdk.R;
import co.welraro.sdk.common.Functions;
import co.welraro.sdk.preferences.Preferences;

/**
 * Step for a rating above 3 when the user has not rated the app in the store yet. The host has
 * already sent the rating.
 */
public class RateFeedbackFragment extends Fragment {

    public static RateFeedbackFragment newInstance () {
        return new RateFeedbackFragment();
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.welraro_fragment_rate_feedback, container, false);
        ((TextView) view.findViewById(R.id.rateText)).setText(getString(R.string.rate_welraro, Functions.getAppName()));
        view.findViewById(R.id.rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                rateOnPlayStore();
                getActivity().finish();
            }
        });
        return view;
    }

    private void rateOnPlayStore () {
        String appPackageName = getActivity().getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            Preferences.setRated(true);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            Preferences.setRated(true);
        }
    }
}
