/*
 * Last screen after text feedback goes through showThankYou; it only inflates a fixed layout and
 * has no logic of its own.
 */
package ai.welraro.android.sdk.feedback;

import ai.welraro.android.sdk.LayoutRes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class ThankYouFragment extends Fragment {
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.welraro_fragment_thank, container, false);
    }
}
