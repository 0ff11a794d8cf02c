/*
 * SortedList callback for the carousel adapter whose comparison and equality checks ignore item
 * content, and whose change hooks do nothing. As a result, items are never merged or recognised as
 * duplicates, and their order does not depend on any field of the items.
 */
package co.welraro.sdk.messaging;

import androidx.recyclerview.widget.SortedList;

import com.google.gson.JsonObject;

public class CarouselSortedListCallback extends SortedList.Callback<JsonObject> {

    @Override
    public int compare(final JsonObject o1, final JsonObject o2) {
        // A constant -1 means no two items ever compare as equal, so SortedList never treats an
        // added object as already present.
        return -1;
    }

    @Override
    public void onInserted(final int position, final int count) {

    }

    @Override
    public void onRemoved(final int position, final int count) {

    }

    @Override
    public void onMoved(final int fromPosition, final int toPosition) {

    }

    @Override
    public void onChanged(final int position, final int count) {

    }

    @Override
    public boolean areContentsTheSame(final JsonObject oldItem,
                                      final JsonObject newItem) {
        // Returning false for both checks means an item is never matched to another, not even to
        // itself.
        return false;
    }

    @Override
    public boolean areItemsTheSame(final JsonObject item1,
                                   final JsonObject item2) {
        return false;
    }

}
