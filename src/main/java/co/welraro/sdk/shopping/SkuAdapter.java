/*
 * Supplies a RecyclerView with one item_sku row per Sku. Rows are inflated in onCreateViewHolder,
 * and OptionViewHolder fills each one with its Sku, its position and the shared click listener.
 */
package co.welraro.sdk.shopping;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.welraro.sdk.R;
import co.welraro.sdk.model.shopping.Sku;

import java.util.List;

public class SkuAdapter extends RecyclerView.Adapter<OptionViewHolder> {
    private List<Sku> skus;
    private OptionViewHolder.SkuClickListener skuClickListener;

    public SkuAdapter(List<Sku> skus, OptionViewHolder.SkuClickListener skuClickListener) {
        this.skus = skus;
        this.skuClickListener = skuClickListener;
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sku, parent, false);
        return new OptionViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(OptionViewHolder holder, int position) {
        holder.bind(skus.get(position), skuClickListener, position);
    }

    @Override
    public int getItemCount() {
        // The list must not be null, since its size is read directly. It is kept by reference, so
        // outside changes to it need an adapter notify call before they show.
        return skus.size();
    }
}
