/*
 * Feeds a horizontal RecyclerView with carousel product objects taken from a chat's JSON array,
 * inflating one carousel_row per item. Items go into a SortedList whose callback ignores item
 * content, and rows are bound with the chat's business. The adapter passes itself to every row as
 * the click listener, so a tap on a row is stored as the last position for callers to read later.
 */
package co.welraro.sdk.messaging;

import androidx.recyclerview.widget.SortedList;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.welraro.sdk.R;
import co.welraro.sdk.database.Chat;
import co.welraro.sdk.messaging.viewholder.CarouselRowViewHolder;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * CarouselContainerAdapter binds the carousel items to {@link CarouselRowViewHolder} rows
 * and remembers the last clicked position.
 * It shows multiple items in a List horizontally
 */
public class CarouselContainerAdapter extends RecyclerView.Adapter<CarouselRowViewHolder> implements CarouselClickListener {
    /**
     * Its comparison ignores item content and its change hooks are empty, so adding items does not
     * notify this adapter by itself.
     */
    private CarouselSortedListCallback callback = new CarouselSortedListCallback();
    private SortedList<JsonObject> imagesList =
            new SortedList<>(JsonObject.class, callback);
    private int lastPosition;
    // Main chat object containing all necessary info
    private Chat mChat;

    /**
     * Stored only for callers through getLastX/setLastX; nothing in this adapter reads it.
     */
    private int lastX;


    public CarouselContainerAdapter() {
    }

    /**
     * Loads product array into {@link #imagesList} showed by {@link CarouselRowViewHolder}
     *
     * @param array Product array of the chat
     */
    public void setCarouselItems(JsonArray array) {
        // Items accumulate across calls because nothing is cleared first, and every element must
        // be a JSON object, since getAsJsonObject throws for arrays or primitives.
        for (int index = 0; index < array.size(); index++) {
            imagesList.add(array.get(index).getAsJsonObject());
        }
    }

    public CarouselContainerAdapter(Chat chat) {
        this();
        this.mChat = chat;
    }

    public void setChat(Chat chat) {
        this.mChat = chat;
    }

    @Override
    public void onBindViewHolder(final CarouselRowViewHolder holder, final int position) {
        // mChat must be set, through the Chat constructor or setChat, before the first bind,
        // because its BUSINESS field is read for every row.
        holder.setCarouselItem(imagesList.get(position), mChat.BUSINESS);
    }


    @Override
    public int getItemCount() {
        return imagesList.size() > 0 ? imagesList.size(): 0;
    }

    @Override
    public CarouselRowViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.carousel_row, parent, false);
        // Passing this adapter as the row's CarouselClickListener routes row taps into
        // carouselClicked, which records the position.
        return new CarouselRowViewHolder(view, this);
    }


    public int getLastX() {
        return lastX;
    }

    public void setLastX(final int lastX) {
        this.lastX = lastX;
    }

    public int getLastPosition() {
        return lastPosition;
    }

    public void setLastPosition(final int lastPosition) {
        this.lastPosition = lastPosition;
    }

    @Override
    public void carouselClicked(final int selectedPosition) {
        setLastPosition(selectedPosition);
    }
}
