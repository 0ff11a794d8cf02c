/*
 * Binds each venue to a row that shows its name, its distance and a SlotsLayout of its sessions,
 * and turns slot taps into a selection on the movie view. Each row's SlotsLayout reports back to
 * this adapter with the venue's adapter position and the session index. The adapter looks both up
 * in its current venue list and passes the venue, the session and its own date index to the
 * MovieView.
 */
package co.welraro.sdk.movies;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.welraro.sdk.R;
import co.welraro.sdk.movies.model.MovieDetailsWrapper;

import java.util.ArrayList;

public class SlotsListAdapter extends RecyclerView.Adapter<SlotsListAdapter.SlotViewHolder> implements SlotsLayout.SlotSelectionListener {
    private MovieDetailsPresenter.MovieView movieView;
    private ArrayList<MovieDetailsWrapper.Venue> venues;
    private int datePosition;

    static class SlotViewHolder extends RecyclerView.ViewHolder {
        private SlotsLayout flowLayout;
        private TextView placeText;
        private TextView distanceText;

        SlotViewHolder(View itemView, SlotsLayout.SlotSelectionListener listener) {
            super(itemView);
            flowLayout = (SlotsLayout) itemView.findViewById(R.id.date_flow);
            placeText = (TextView) itemView.findViewById(R.id.location_text);
            distanceText = (TextView) itemView.findViewById(R.id.distance_text);
            flowLayout.setSlotSelectionListener(listener);
        }
    }

    SlotsListAdapter(ArrayList<MovieDetailsWrapper.Venue> venues, MovieDetailsPresenter.MovieView movieView, int datePosition) {
        this.venues = venues;
        this.movieView = movieView;

        this.datePosition = datePosition;
    }

    @Override
    public SlotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.slot_layout_single_item, parent, false);
        return new SlotViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(SlotViewHolder holder, int position) {
        MovieDetailsWrapper.Venue venue = venues.get(position);
        holder.placeText.setText(venue.getName());
        holder.distanceText.setText(venue.getDistance());
        // The bound position becomes the venue index that taps report, and onSlotSelected looks
        // that index up.
        holder.flowLayout.setSlots(venue.getSessions(), position);
    }

    @Override
    public int getItemCount() {
        return venues.size();
    }

    void updateVenues(ArrayList<MovieDetailsWrapper.Venue> venues) {
        this.venues = venues;
        // Replaces the list and rebinds every row, so each SlotsLayout is refilled and its venue
        // index is set again.
        notifyDataSetChanged();
    }

    @Override
    public void onSlotSelected(int venuePosition, int slotPosition) {
        // Indexes are read from the list at tap time, so they refer to whatever list updateVenues
        // installed last.
        MovieDetailsWrapper.Venue venue = venues.get(venuePosition);
        MovieDetailsWrapper.Session session = venue.getSessions().get(slotPosition);
        movieView.onSlotSelected(datePosition, venue, session);
    }
}
