package co.welraro.sdk.feedback.fragments;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.welraro.sdk.R;

/**
 * Last step after a suggestion was given; the host sends the suggestion.
 */
public class ThankFragment extends Fragment {

    public static ThankFragment newInstance () {
        return new ThankFragment();
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.welraro_fragment_thank, container, false);
    }
}
