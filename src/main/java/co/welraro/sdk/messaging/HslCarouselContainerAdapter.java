/*
 * Supplies the rows of one HSL carousel, one per CarouselItem. Each row is created with this
 * adapter as its click listener and with the presenter, and is bound to the item at its position.
 * ChatWithBusinessAdapter keeps one instance per chat id and sets lastPosition when it creates it;
 * a row click then overwrites it through carouselClicked. lastX is only stored and returned.
 */
package co.welraro.sdk.messaging;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import co.welraro.sdk.R;
import co.welraro.sdk.database.Chat;
import co.welraro.sdk.messaging.viewholder.HslCarouselRowViewHolder;
import co.welraro.sdk.model.carousel.CarouselItem;

import java.util.List;

public class HslCarouselContainerAdapter extends RecyclerView.Adapter<HslCarouselRowViewHolder> implements CarouselClickListener {

    private int lastX;
    private int lastPosition;
    private Chat chat;

    private List<CarouselItem> carouselItems;
    private MessagingPresenter presenter;

    public HslCarouselContainerAdapter(MessagingPresenter messagingPresenter, Chat chat, List<CarouselItem> items) {
        this.presenter = messagingPresenter;
        this.chat = chat;
        carouselItems = items;
    }

    @Override
    public void onBindViewHolder(HslCarouselRowViewHolder holder, int position) {
        holder.setCarouselItem(carouselItems.get(position), chat.BUSINESS);
    }

    @Override
    public int getItemCount() {
        // A null item list gives zero rows.
        return carouselItems != null ? carouselItems.size() : 0;
    }

    @Override
    public HslCarouselRowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new HslCarouselRowViewHolder(inflater.inflate(
                R.layout.carousel_hsl_row, parent, false
        ), this, presenter);
    }

    public int getLastX() {
        return lastX;
    }

    public void setLastX(int lastX) {
        this.lastX = lastX;
    }

    public int getLastPosition() {
        return lastPosition;
    }

    public void setLastPosition(int lastPosition) {
        this.lastPosition = lastPosition;
    }

    @Override
    public void carouselClicked(int position) {
        setLastPosition(position);
    }
}
