/*
 * Shows one date's cinema venues and their session slots as a vertical list, or an error message
 * when no venues remain. newInstance packs the date and its index into the arguments. onAttach
 * takes the host activity as the target for slot selections. onCreateView builds a
 * SlotsListAdapter from the packed date, and updateVenues later swaps in a new venue list.
 * updateVenues uses the views set in onCreateView, so it must not run before the view exists.
 */
package co.welraro.sdk.movies;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.welraro.sdk.R;
import co.welraro.sdk.movies.model.MovieDetailsWrapper;

import java.util.ArrayList;

public class SingleDateSlotsFragment extends Fragment {
    private RecyclerView view;
    private static final String DATE = "movie_date";
    static final String DATE_POSITION = "date_position";
    private int datePosition;

    private TextView tv_errorSlotMessage;

    private MovieDetailsPresenter.MovieView movieView;

    /**
     * Keeps the date and its index in the arguments bundle rather than in fields, so they come
     * back when the system recreates the fragment.
     */
    public static Fragment newInstance(MovieDetailsWrapper.Date date, int datePosition) {
        SingleDateSlotsFragment singleDateSlotsFragment = new SingleDateSlotsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(DATE, date);
        bundle.putInt(DATE_POSITION, datePosition);
        singleDateSlotsFragment.setArguments(bundle);
        return singleDateSlotsFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity itself must implement MovieView; any other host fails here at attach
        // time rather than at the first slot tap.
        if (getActivity() instanceof MovieDetailsPresenter.MovieView) {
            movieView = (MovieDetailsPresenter.MovieView) getActivity();
        } else {
            throw new RuntimeException(getActivity().getClass().getSimpleName() + " must implement " + MovieDetailsPresenter.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.single_date_slots_fragment, container, false);
        view = (RecyclerView) rootView.findViewById(R.id.single_day_slot_list);
        tv_errorSlotMessage = (TextView) rootView.findViewById(R.id.error_movie_slot_message);
        view.setLayoutManager(new LinearLayoutManager(getContext()));
        Parcelable parcelable = getArguments().getParcelable(DATE);
        // When the arguments hold no Date, or the date has no venues, the list has no adapter
        // until updateVenues creates one.
        SlotsListAdapter adapter = null;
        if (parcelable instanceof MovieDetailsWrapper.Date) {
            MovieDetailsWrapper.Date date = (MovieDetailsWrapper.Date) parcelable;
            if (date.getVenues() != null) {
                datePosition = getArguments().getInt(DATE_POSITION);
                adapter = new SlotsListAdapter(date.getVenues(), movieView, datePosition);
                view.setAdapter(adapter);
            }
        }
        return rootView;
    }

    public void updateVenues(ArrayList<MovieDetailsWrapper.Venue> venues) {
        // A null list and an empty list both hide the list and show the error text. The existing
        // adapter is kept, so a later non-empty list reuses it.
        if (venues != null && venues.size() > 0) {
            tv_errorSlotMessage.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
            SlotsListAdapter adapter = (SlotsListAdapter) view.getAdapter();
            // An adapter exists only if onCreateView found venues; otherwise one is built here
            // with the date index read from the arguments.
            if (adapter == null) {
                datePosition = getArguments().getInt(DATE_POSITION);
                view.setAdapter(new SlotsListAdapter(venues, movieView, datePosition));
            } else {
                adapter.updateVenues(venues);
            }
        } else {
            view.setVisibility(View.GONE);
            tv_errorSlotMessage.setVisibility(View.VISIBLE);
        }
    }
}
