/*
 * Draws one SKU option in a RecyclerView list and reports taps on it. bind sets the label, picks a
 * background and text colour from the selected and availability flags, and attaches a click
 * listener only to available options.
 */
package co.welraro.sdk.shopping;

import android.graphics.Color;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.welraro.sdk.R;
import co.welraro.sdk.model.shopping.Sku;

public class OptionViewHolder extends RecyclerView.ViewHolder {

  private TextView tv_skuTitle;
  private LinearLayout ll_skuContainer;

  public OptionViewHolder(View itemView) {
    super(itemView);

    // The item view itself is cast, so the row layout's root must be a LinearLayout or
    // construction throws.
    ll_skuContainer = (LinearLayout) itemView;
    tv_skuTitle = itemView.findViewById(R.id.sku_title);
  }

  public void bind(final Sku sku, final SkuClickListener skuClickListener, int position) {

    final String title = sku.getTitle();
    if (!TextUtils.isEmpty(title)) {
      tv_skuTitle.setText(title);
    } else {
      // Fallback label built from the adapter position, e.g. position 3 shows "Option 3".
      tv_skuTitle.setText("Option " + position);
    }

    // Selected styling takes precedence; availability only decides the look of unselected options.
    if (sku.isSelected()) {
      ll_skuContainer.setBackgroundResource(R.drawable.sku_selected);
      tv_skuTitle.setTextColor(Color.WHITE);
    } else {
      if (sku.isAvailability()) {
        ll_skuContainer.setBackgroundResource(R.drawable.sku_active);
        tv_skuTitle.setTextColor(ContextCompat.getColor(tv_skuTitle.getContext(), R.color.welraro_black));
      } else {
        ll_skuContainer.setBackgroundResource(R.drawable.sku_inactive);
        tv_skuTitle.setTextColor(ContextCompat.getColor(tv_skuTitle.getContext(), R.color.item_divider));
      }
    }

    // The listener and tag are set or cleared on every bind because holders are recycled,
    // otherwise an unavailable option could keep a previous option's listener.
    if (sku.isAvailability()) {
      ll_skuContainer.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The SKU is read back from the view's tag set below, while position is the value
          // captured when bind ran.
          Sku sku = (Sku) v.getTag();
          skuClickListener.clicked(sku, position);
        }
      });
      ll_skuContainer.setTag(sku);
    } else {
      ll_skuContainer.setOnClickListener(null);
      ll_skuContainer.setTag(null);
    }
  }

  public interface SkuClickListener {
    void clicked(Sku sku, int position);
  }
}
