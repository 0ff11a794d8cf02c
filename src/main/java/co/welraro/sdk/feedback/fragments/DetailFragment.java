/*
 * Shows the agent's name, an optional rating with a feedback button, and three share slots.
 * onStart starts FetchAppsTask, which queries the activities that accept a plain-text send intent,
 * keeps those with non-negative priority and sorts them by ascending priority. onPostExecute
 * stores the result in apps and fills the first two slots from it, while the third slot always
 * triggers a general share. onClick reads apps by slot index, and onStop cancels a task that is
 * still running.
 */
package co.welraro.sdk.feedback.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import co.welraro.sdk.R;
import co.welraro.sdk.common.Constants;
import co.welraro.sdk.common.Functions;
import co.welraro.sdk.common.Resources;
import co.welraro.sdk.common.ShareAdapter;
import co.welraro.sdk.database.Business;
import co.welraro.sdk.database.table.BusinessTable;
import co.welraro.sdk.feedback.AgentDetailsActivity;
import co.welraro.sdk.utils.App;

import in.raveesh.proteus.ImageView;
import in.raveesh.proteus.Proteus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DetailFragment extends Fragment implements View.OnClickListener {

    FetchAppsTask task;
    /**
     * Parallel arrays indexed by slot 0 to 2: slots 0 and 1 show fetched apps, and slot 2 is the
     * fixed "Other" entry.
     */
    int[] shareHolders = {R.id.shareHolder1, R.id.shareHolder2, R.id.shareHolder3};
    int[] shareLabels = {R.id.textViewName1, R.id.textViewName2, R.id.textViewName3};
    int[] shareIcons = {R.id.imageViewIcon1, R.id.imageViewIcon2, R.id.imageViewIcon3};
    /**
     * Reset to an empty list on every onStart and replaced by the fetched list when the task
     * finishes.
     */
    List<App> apps;

    Business business;
    String agentName;
    float rating;
    View rootView;

    /**
     * retrieveArguments reads these same keys back, defaulting to -1 for the id and 0 for the
     * rating.
     */
    public static DetailFragment newInstance (int id, String agentName, float rating) {

        DetailFragment detailFragment = new DetailFragment();

        Bundle args = new Bundle();
        args.putInt(BusinessTable.ID_DATABASE, id);
        args.putString("agentName", agentName);
        args.putFloat("rating", rating);
        detailFragment.setArguments(args);
        return detailFragment;
    }

    private void retrieveArguments () {
        Bundle args = getArguments();
        business = new Business(args.getInt(BusinessTable.ID_DATABASE, -1));
        agentName = args.getString("agentName");
        rating = args.getFloat("rating", 0.0f);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.details_fragment, container, false);
        retrieveArguments();

        TextView titleView = (TextView) rootView.findViewById(R.id.agentName);
        titleView.setText(agentName);

        // A positive rating shows the bar and wires the feedback button to the host's
        // showFeedback, which requires the host to be AgentDetailsActivity; a rating of 0, as from
        // a launch without one, hides both views.
        if (rating > 0) {
            RatingBar ratingBar = (RatingBar) rootView.findViewById(R.id.agentRating);
            ratingBar.setRating(rating);
            rootView.findViewById(R.id.agentGiveFeedback).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View v) {
                    ((AgentDetailsActivity) getActivity()).showFeedback();
                }
            });
        } else {
            rootView.findViewById(R.id.agentRating).setVisibility(View.GONE);
            rootView.findViewById(R.id.agentGiveFeedback).setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void onStart () {

        super.onStart();
        // A new task and list are created on each start, so returning to the screen fetches the
        // apps again.
        apps = new ArrayList<>();
        task = new FetchAppsTask();
        task.execute();

    }

    @Override
    public void onClick (View v) {

        // The first two slots share TEXT[0] with LINKS[0] through the app at the same index, and
        // an index error is printed instead of crashing; the third slot uses the general share and
        // closes the activity.
        if (v.getId() == R.id.shareHolder1) {
            try {
                ShareAdapter.shareToApp(getContext(), apps.get(0), ShareAdapter.getShareText(ShareAdapter.TEXT[0], ShareAdapter.LINKS[0]));
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.shareHolder2) {
            try {
                ShareAdapter.shareToApp(getContext(), apps.get(1), ShareAdapter.getShareText(ShareAdapter.TEXT[0], ShareAdapter.LINKS[0]));
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.shareHolder3) {
            Functions.shareApp(Constants.getContext(), "Assistant_Profile");
            getActivity().finish();
        }
    }

    @Override
    public void onStop () {
        super.onStop();
        if (task != null) {
            // cancel(true) also interrupts the background work, and a cancelled AsyncTask skips
            // onPostExecute.
            if (task.getStatus() == AsyncTask.Status.RUNNING) {
                task.cancel(true);
            }
        }
    }

    class FetchAppsTask extends AsyncTask<Void, Void, Integer> {

        ProgressBar progressBar;
        Bitmap shareBitmap = null;
        List<App> fetched = new ArrayList<>();

        @Override
        protected void onPreExecute () {
            // Shown before the query starts and hidden again in onPostExecute.
            progressBar = (ProgressBar) rootView.findViewById(R.id.agentdetails_progressbar);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Integer doInBackground (Void... params) {

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // The query intent matches the share that the slots later send, so only apps that
            // accept plain text are listed.
            intent.putExtra(Intent.EXTRA_TEXT, ShareAdapter.LINKS[0]);

            PackageManager packageManager = getActivity().getPackageManager();
            List<ResolveInfo> infoList = packageManager.queryIntentActivities(intent, 0);
            App app;

            for (int i = 0; i < infoList.size(); i++) {
                app = new App(infoList.get(i), packageManager);
                // Apps with a negative priority are dropped and never reach a slot.
                if (app.getPriority() >= 0) {
                    fetched.add(app);
                }
            }

            // Sorts ascending so lower priorities come first, and equal priorities keep query
            // order because Collections.sort is stable; priorities 2, 0, 1 become 0, 1, 2, and the
            // priority-0 app takes the first slot.
            Collections.sort(fetched, new Comparator<App>() {
                @Override
                public int compare (App lhs, App rhs) {
                    if (lhs.getPriority() > rhs.getPriority())
                        return 1;
                    else if (lhs.getPriority() < rhs.getPriority())
                        return -1;
                    return 0;
                }
            });

            // The tinted icon for the third slot is prepared off the main thread; onPostExecute
            // falls back to a secondary-colored tint if it is null.
            shareBitmap = Proteus.tint(Resources.getDrawable(Constants.getContext(), R.drawable.ic_smart_action_share),
                    Resources.getColor(Constants.getContext(), R.color.color_primary));

            return fetched.size();

        }

        @Override
        protected void onPostExecute (Integer count) {
            apps = fetched;
            int i = 0;
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
                rootView.findViewById(R.id.shareOptionsLayout).setVisibility(View.VISIBLE);
            }

            // With one app, slot 0 is filled, the loop breaks at i = 1 and the while loop hides
            // slot 1. With no apps neither loop runs, and the first two holders keep their layout
            // state without click listeners.
            if (count > 0) {
                for (; i < 2; i++) {
                    if (i < apps.size()) {
                        rootView.findViewById(shareHolders[i]).setOnClickListener(DetailFragment.this);
                        ((ImageView) rootView.findViewById(shareIcons[i])).setImageDrawable(apps.get(i).getIcon());
                        ((TextView) rootView.findViewById(shareLabels[i])).setText(apps.get(i).getLabel());
                    } else {
                        break;
                    }
                }
                while (i < 2) {
                    rootView.findViewById(shareHolders[i]).setVisibility(View.GONE);
                    i++;
                }
            }

            // The third slot is wired on every run, whatever the app count.
            rootView.findViewById(shareHolders[2]).setOnClickListener(DetailFragment.this);
            if (shareBitmap == null) {
                ((ImageView) rootView.findViewById(shareIcons[2])).setImageBitmap(
                        Proteus.tint(Resources.getDrawable(Constants.getContext(),
                                R.drawable.ic_smart_action_share),
                                Resources.getColor(Constants.getContext(), R.color.icon_light_secondary)));
            } else {
                ((ImageView) rootView.findViewById(shareIcons[2])).setImageBitmap(shareBitmap);
            }
            ((TextView) rootView.findViewById(shareLabels[2])).setText("Other");

        }

    }
}
