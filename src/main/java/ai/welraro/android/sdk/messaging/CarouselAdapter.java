package ai.welraro.android.sdk.messaging;

import ai.welraro.android.sdk.LayoutRes;
import ai.welraro.android.sdk.data.api.model.carousel.CarouselData;
import ai.welraro.android.sdk.data.api.model.carousel.CarouselItem;
import ai.welraro.android.sdk.data.local.models.Chat;
import ai.welraro.android.sdk.messaging.viewholder.CarouselViewHolder;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Cards of one carousel chat. ChatAdapter keeps one instance per row id, so the scroll position
 * and offset kept here survive when the chat row is rebound. Mode 1 shows compact cards.
 */
public class CarouselAdapter extends RecyclerView.Adapter<CarouselViewHolder> implements ItemSelectListener {

    private final MessagingPresenter presenter;
    private final Chat chat;
    private final CarouselData data;
    private int mode;
    private int scrollPosition;
    private int scrollOffset;

    public CarouselAdapter(MessagingPresenter presenter, Chat chat, CarouselData data) {
        this.presenter = presenter;
        this.chat = chat;
        this.data = data;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public Chat getChat() {
        return chat;
    }

    /**
     * A new first visible card starts a new offset.
     */
    public void updateScrollPosition(int position) {
        if (position != scrollPosition) {
            scrollPosition = position;
            scrollOffset = 0;
        }
    }

    public void updateScrollOffset(int dx) {
        scrollOffset -= dx;
    }

    public int getScrollPosition() {
        return scrollPosition;
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    private List<CarouselItem> getItems() {
        return data != null ? data.getCarouselItems() : null;
    }

    @Override
    public int getItemCount() {
        List<CarouselItem> items = getItems();
        return items != null ? items.size() : 0;
    }

    @Override
    public CarouselViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        String businessName = presenter.getBusiness() != null ? presenter.getBusiness().getName() : null;
        return new CarouselViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutRes.carousel_hsl_row, parent, false),
                this, presenter, businessName, mode == 1, data.getTopCaption());
    }

    @Override
    public void onBindViewHolder(CarouselViewHolder holder, int position) {
        holder.bind(data.getImageAspectRatio(), getItems().get(position), 0, 0);
    }

    /**
     * A tapped card becomes the position a rebound row scrolls back to.
     */
    @Override
    public void onItemSelected(int position) {
        updateScrollPosition(position);
    }
}
