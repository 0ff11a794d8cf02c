/*
 * Shows the host ProfileCitrusCardActivity's cardOptions list in a RecyclerView. The adapter reads
 * the activity's field again on every count and bind and keeps no copy of its own, so a change to
 * the list appears only after the adapter is notified. Each row is the platform's one-line list
 * item, with the card's icon set at its left.
 */
package co.welraro.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.citrus.sdk.payment.CardOption;

import co.welraro.view.activity.ProfileCitrusCardActivity;

/**
 * Rows of the saved cards held in the activity's cardOptions: the card's icon, type and number.
 */
public class SavedCardsAdapter extends RecyclerView.Adapter<SavedCardsAdapter.CardViewHolder> {

    private final ProfileCitrusCardActivity activity;

    public SavedCardsAdapter(ProfileCitrusCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The platform layout's TextView has the id text1, which the holder looks up.
        View view = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        CardOption card = activity.cardOptions.get(position);
        holder.text.setText(card.getCardType() + "  " + card.getCardNumber());
        // The icon goes on the left at its own size; the other three sides get no drawable.
        holder.text.setCompoundDrawablesWithIntrinsicBounds(card.getOptionIcon(activity), null, null, null);
    }

    @Override
    public int getItemCount() {
        // A list that has not been set yet shows no rows instead of throwing.
        return activity.cardOptions == null ? 0 : activity.cardOptions.size();
    }

    static class CardViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        CardViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(android.R.id.text1);
        }
    }
}
