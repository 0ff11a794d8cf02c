/*
 * Shown after 4 or 5 stars when the user has not yet rated the app. Its button opens the app's
 * store page and closes the feedback screen. The store badge image is loaded through ImageLoader.
 */
package ai.welraro.android.sdk.feedback;

import ai.welraro.android.sdk.IdRes;
import ai.welraro.android.sdk.LayoutRes;
import ai.welraro.android.sdk.StringRes;
import ai.welraro.android.sdk.image.ImageLoader;
import ai.welraro.android.sdk.internal.AndroidUtils;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.android.sdk.internal.StringUtils;
import ai.welraro.android.sdk.util.ImageRequest;
import ai.welraro.android.sdk.widget.WelraroTextView;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

public class RateFeedbackFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(LayoutRes.welraro_fragment_rate_feedback, container, false);
        view.findViewById(IdRes.rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateOnPlayStore();
                // Finishing is safe for the rating, since showRatingStep already posted it and set
                // feedbackGiven, so onStop posts nothing more.
                getActivity().finish();
            }
        });

        WelraroTextView rating_text = (WelraroTextView) view.findViewById(IdRes.rateText);
        rating_text.setText(StringUtils.format(getString(StringRes.rate_welraro), AndroidUtils.getAppName()));

        ImageView image_play_store = (ImageView) view.findViewById(IdRes.image_play_store);
        String playStoreUrl = ImageLoader.getImageUrl("google_play");

        ImageRequest.Builder playstoreImageRequestBuilder = new ImageRequest.Builder();
        // The store image URL is passed to the request only as its tag.
        playstoreImageRequestBuilder.setTag(playStoreUrl);

        ImageLoader.downloadInto(image_play_store, playstoreImageRequestBuilder.build());

        return view;
    }

    /**
     * Tries the market: scheme first. When no app handles that scheme, it opens the web store page
     * for the same package name instead. The rated flag is set on either path, so showRatingStep
     * sends later high ratings to the share screen.
     */
    void rateOnPlayStore() {
        String appPackageName = getContext().getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appPackageName)));
            PrefUtils.setRated(getContext(), true);
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
            PrefUtils.setRated(getContext(), true);
        }
    }
}
