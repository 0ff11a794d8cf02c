/*
 * Offers to share the app after a good rating. newInstance puts the business id in the fragment
 * arguments. onCreateView builds a Business from that id and fills the prompt and response texts
 * with the app name. The share button passes the business name and the host activity to
 * Functions.shareApp.
 */
package co.welraro.sdk.feedback.fragments;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.welraro.sdk.R;
import co.welraro.sdk.common.Functions;
import co.welraro.sdk.database.Business;
import co.welraro.sdk.database.table.BusinessTable;

/**
 * Step for a rating above 3 once the user has rated the app in the store: offers to share the
 * app. The share is reported as started from the rated business.
 */
public class ShareFeedbackFragment extends Fragment {

    /**
     * Create the fragment through this factory: the id must sit in the arguments, which the system
     * keeps when it recreates the fragment.
     */
    public static ShareFeedbackFragment newInstance (int businessId) {
        ShareFeedbackFragment fragment = new ShareFeedbackFragment();
        Bundle args = new Bundle();
        args.putInt(BusinessTable.ID_DATABASE, businessId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.welraro_fragment_share_feedback, container, false);
        // Arguments exist only when the fragment came from newInstance. If the key is absent, -1
        // is read instead.
        final Business business = new Business(getArguments().getInt(BusinessTable.ID_DATABASE, -1));
        ((TextView) view.findViewById(R.id.shareText)).setText(getString(R.string.share_welraro, Functions.getAppName()));
        ((TextView) view.findViewById(R.id.share_response)).setText(getString(R.string.feedback_share_response, Functions.getAppName()));
        view.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                Functions.shareApp(getActivity(), business.getName());
            }
        });
        return view;
    }
}
