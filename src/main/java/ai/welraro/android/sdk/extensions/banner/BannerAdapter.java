/*
 * Feeds a horizontal RecyclerView with banner images, one row view per BannerItem in the list
 * given to the constructor. RecyclerView calls onCreateViewHolder and onBindViewHolder, and these
 * pass the work to inflateViewHolder and bindBanner. bindBanner hands the item's image URL and the
 * shared click listener to the view holder. The holder starts an asynchronous image load and
 * routes a tap on the row back through OnBannerClickListener.
 */
package ai.welraro.android.sdk.extensions.banner;

import ai.welraro.android.sdk.extensions.R;
import ai.welraro.android.sdk.extensions.data.models.BannerItem;
import ai.welraro.android.sdk.image.ImageLoader;
import ai.welraro.android.sdk.util.ImageRequest;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.BannerItemViewHolder> {

    /**
     * Held by reference, not copied, so getItemCount and bindBanner see any later change the owner
     * makes to the list; a bound position must stay below its size.
     */
    private List<BannerItem> banners;
    private OnBannerClickListener listener;

    BannerAdapter(List<BannerItem> banners, OnBannerClickListener listener) {
        this.banners = banners;
        this.listener = listener;
    }

    @Override
    public BannerItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public BannerItemViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row view itself; passing parent
        // still lets the layout's params be resolved against it.
        View itemView = inflater.inflate(R.layout.welraro_banner_row_item, parent, false);
        return new BannerItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BannerItemViewHolder holder, int position) {
        bindBanner(holder, position);
    }

    public void bindBanner(BannerItemViewHolder holder, int position) {
        BannerItem item = banners.get(position);
        holder.bindImage(item.getBannerImage(), listener);
    }

    @Override
    public int getItemCount() {
        return banners.size();
    }

    static class BannerItemViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        BannerItemViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_banner_image);
        }

        /**
         * Runs on every bind, so a recycled holder gets a fresh image request and a new click
         * listener that replaces the one set for its previous item.
         */
        void bindImage(final String url, final OnBannerClickListener listener) {
            // create request
            ImageRequest.Builder builder = new ImageRequest.Builder();
            builder.setPlaceholderId(R.drawable.welraro_ic_banner_placeholder);
            builder.setScaleType(ImageRequest.ScaleType.FIT_CENTER);
            // The URL is put on the request only as its tag; the placeholder shows until the
            // loader finishes.
            builder.setTag(url);

            // loads image asynchronously into imageView
            ImageLoader.downloadInto(imageView, builder.build());

            // The callback receives the clicked row view itself, which the listener maps back to
            // an adapter position.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(view);
                }
            });
        }
    }

    /**
     * Implemented by BannerViewHolder, which turns the clicked view into a banner and its position
     * in the inbox.
     */
    interface OnBannerClickListener {
        void onItemClick(View view);
    }
}
