package co.welraro.sdk.widget;

import android.util.SparseBooleanArray;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter that keeps which positions are selected.
 */
public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final SparseBooleanArray selectedItems = new SparseBooleanArray();

    public boolean isSelected(int position) {
        return selectedItems.get(position, false);
    }

    /**
     * @return whether any position is selected after the toggle
     */
    public boolean toggleSelection(int position) {
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }
        return selectedItems.size() > 0;
    }

    public void clearSelection() {
        List<Integer> selected = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            selected.add(selectedItems.keyAt(i));
        }
        selectedItems.clear();
        for (Integer position : selected) {
            notifyItemChanged(position);
        }
    }
}
