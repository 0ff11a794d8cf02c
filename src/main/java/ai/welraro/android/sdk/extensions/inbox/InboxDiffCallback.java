package ai.welraro.android.sdk.extensions.inbox;

import ai.welraro.android.sdk.extensions.data.models.InboxElement;

import androidx.recyclerview.widget.DiffUtil;

/**
 * Compares two inbox snapshots by index. Neither list may change while the diff runs.
 */
class InboxDiffCallback extends DiffUtil.Callback {

    private InboxElementList oldItems;
    private InboxElementList newItems;

    InboxDiffCallback(InboxElementList oldItems, InboxElementList newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    // Size of the old list
    @Override
    public int getOldListSize() {
        return oldItems.getElements().size();
    }

    // Size of the new list
    @Override
    public int getNewListSize() {
        return newItems.getElements().size();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        InboxElement oldElement = oldItems.getElements().get(oldItemPosition);
        InboxElement newElement = newItems.getElements().get(newItemPosition);
        return oldElement.equals(newElement);
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        InboxElement oldElement = oldItems.getElements().get(oldItemPosition);
        InboxElement newElement = newItems.getElements().get(newItemPosition);
        return oldElement.getElementType() == newElement.getElementType();
    }
}
