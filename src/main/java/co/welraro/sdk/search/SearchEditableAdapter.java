/*
 * Extends the result adapter with an optional extra row after the API results that echoes the
 * user's typed text. incrementSize, 0 or 1, is added to the base count, and getItemViewType marks
 * the last position as the user row only while it is 1. addUserItem and removeUserItem flip that
 * flag and send the matching insert, change or remove notice. The user row uses the same layout,
 * but its holder reports clicks with the typed text, not a position.
 */
package co.welraro.sdk.search;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import co.welraro.sdk.R;
import co.welraro.sdk.common.Functions;

public class SearchEditableAdapter extends ResultsAdapter {

    /**
     * 0 or 1: whether the user-input row is present at the end.
     */
    private int incrementSize = 0;
    private static final int USER_INPUT_ITEM = 0;
    private static final int API_RESULT_ITEM = 1;

    public SearchEditableAdapter(OnSearchInteractionListener listener) {
        super(listener);
    }

    /**
     * Example: 4 results plus the user row give a count of 5; position 4 is USER_INPUT_ITEM and
     * positions 0 to 3 are API_RESULT_ITEM.
     */
    @Override
    public int getItemViewType(int position) {
        // The user input item, when shown, is the last one
        return incrementSize == 1 && position == getItemCount() - 1 ? USER_INPUT_ITEM : API_RESULT_ITEM;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount() + incrementSize;
    }

    @Override
    public ResultsAdapter.SmartResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SmartResultViewHolder viewHolder;
        // Both types inflate the same layout; only the holder class, and so the click behavior,
        // differs.
        switch (viewType) {
            case USER_INPUT_ITEM:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.smart_result_item, parent, false);
                viewHolder = new UserInputViewHolder(view, listener);
                break;
            default:
                viewHolder = super.onCreateViewHolder(parent, viewType);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ResultsAdapter.SmartResultViewHolder holder, int position) {

        // Checks the holder's type, not the position, so it relies on getItemViewType to pick the
        // holder.
        if (holder.getItemViewType() == USER_INPUT_ITEM) {
            // Meta and caption are hidden for this row; the image is left untouched.
            holder.metaText.setVisibility(View.GONE);
            holder.sponsorName.setVisibility(View.GONE);
            holder.itemView.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.title.getLayoutParams();
            // Only CENTER_VERTICAL is set here; the title's other rules stay as they are.
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

            // The text reads as the ask_assistant string, a space, then the user text in double
            // quotes.
            String prefix = ((UserInputViewHolder) holder).itemView.getContext().getString(R.string.ask_assistant);
            // getUserText must not return null here, because toString is called on it.
            String userText = listener.getUserText().toString();
            SpannableString string = new SpannableString(prefix + " \"" + userText + "\"");
            // Prefix at 12dp. The second span covers the userText characters between the
            // quotes: prefix length 3 with text length 5 gives indexes 5 to 10 (end exclusive).
            string.setSpan(new AbsoluteSizeSpan(12, true), 0, prefix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            string.setSpan(new AbsoluteSizeSpan(16, true), prefix.length() + 2,
                           prefix.length() + 2 + userText.length(),
                           Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.title.setText(string);

            holder.title.setLayoutParams(layoutParams);

        } else
            super.onBindViewHolder(holder, position);
    }

    /**
     * Same views as an API row; only the click handling differs.
     */
    static class UserInputViewHolder extends SmartResultViewHolder {

        UserInputViewHolder(View view, OnSearchInteractionListener listener) {
            super(view, listener);
        }

        @Override
        public void onClick(View view) {
            Functions.logD(this, "onClick for user item");
            // Passes the user text as it is at click time, not the text that was bound.
            listener.onUserItemSelected(listener.getUserText());
        }
    }

    /**
     * Does nothing unless the listener has text. The first call inserts the row at the new last
     * index, and later calls only refresh it. Example: with 4 results, the insert is reported at
     * position 4 once incrementSize becomes 1.
     */
    public void addUserItem() {
        if (listener.isUserTextAvailable()) {
            if (incrementSize == 0) {
                incrementSize = 1;
                notifyItemInserted(getItemCount() - 1);
            } else
                notifyItemChanged(getItemCount() - 1);
        }
    }

    /**
     * Reports removal at the current last index before clearing the flag, while getItemCount still
     * includes the row; with 4 results it reports position 4.
     */
    public void removeUserItem() {
        if (incrementSize == 1) {
            notifyItemRemoved(getItemCount() - 1);
            incrementSize = 0;
        }
    }


}
