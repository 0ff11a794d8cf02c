/*
 * Keeps the selected adapter positions in a SparseBooleanArray that stores only true entries.
 * Subclasses toggle and query positions, and clearSelection redraws each row that was selected.
 */
package co.welraro.payment;

import android.util.SparseBooleanArray;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private SparseBooleanArray selectedItems;

    public SelectableAdapter() {
        selectedItems = new SparseBooleanArray();
    }

    protected void clearSelection() {
        // Positions are copied before clearing, because after clear() the keys needed for the
        // redraw calls are gone.
        List<Integer> selected = getSelectedItemsPositions();
        selectedItems.clear();
        for (Integer i : selected) {
            notifyItemChanged(i);
        }
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    List<Integer> getSelectedItemsPositions() {
        List<Integer> positions = new ArrayList<>(selectedItems.size());
        int size = selectedItems.size();
        for (int i = 0; i < size; i++) {
            positions.add(selectedItems.keyAt(i));
        }
        return positions;
    }



    /**
     * Builds the whole position list on each call, so the cost grows with the number of selected
     * items.
     */
    public boolean isSelected(int position) {
        return getSelectedItemsPositions().contains(position);
    }


    public boolean toggleSelection(int position) {
        // Deselecting deletes the key rather than storing false, so size() always equals the
        // number of selected positions.
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }
        // Reports whether anything is still selected; toggling off the only selected position
        // returns false.
        return selectedItems.size() > 0;
    }

}
