/*
 * Shows a list of option strings in a RecyclerView, inflating one row per string and wiring every
 * row to a shared OptionListener. When cancelAllowed is true, the last string is treated as the
 * cancel entry, so callers must append their cancel label at the end.
 */
package ai.welraro.android.sdk.extensions.reminder;

import ai.welraro.android.sdk.extensions.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class OptionsAdapter extends RecyclerView.Adapter {

    private List<String> options;
    private boolean cancelAllowed;
    private OptionListener listener;


    public OptionsAdapter(List<String> options, boolean cancelAllowed, OptionListener listener) {
        this.options = options;
        this.cancelAllowed = cancelAllowed;
        this.listener = listener;
    }

    public OptionViewHolder createOptionHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_reminder_options, parent, false);
        return new OptionViewHolder(view, listener);
    }

    public void bindOption(OptionViewHolder holder, int position) {
        int size = getItemCount();
        // Example: with options [a, b, Cancel] the size is 3, so only position 2 gets the cancel
        // flag, and only if cancelAllowed is true.
        boolean shouldCancel = position == (size - 1);
        holder.bind(options.get(position), position, shouldCancel && cancelAllowed);
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns an OptionViewHolder here.
        bindOption((OptionViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createOptionHolder(parent, viewType);
    }


    interface OptionListener {
        void onOptionSelected(int selectedIndex);

        void onCancelSelected();
    }
}
