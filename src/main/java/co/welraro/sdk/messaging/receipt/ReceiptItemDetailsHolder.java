/*
 * Fills one receipt detail row: title, header and body texts, a divider and an optional image
 * downloaded from the detail's URL. Empty texts hide their views, and the image view is hidden
 * when there is no URL.
 */
package co.welraro.sdk.messaging.receipt;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.welraro.sdk.WelraroSingleton;
import co.welraro.sdk.R;
import co.welraro.sdk.model.receipt.OrderItemDetails;
import co.welraro.sdk.utils.SimpleImageDownloaderImpl;
import co.welraro.sdk.widget.image.Image;

class ReceiptItemDetailsHolder extends BaseReceiptItemHolder<OrderItemDetails> {

    private ImageView itemImage;
    private TextView itemDetailsTitle;
    private TextView itemDetailsHeader;
    private TextView itemDetailsBody;
    private View divider;

    ReceiptItemDetailsHolder(View itemView) {
        super(itemView);
        divider = itemView.findViewById(R.id.divider);
        itemImage = (ImageView) itemView.findViewById(R.id.item_details_image);
        itemDetailsHeader = (TextView) itemView.findViewById(R.id.item_details_header);
        itemDetailsTitle = (TextView) itemView.findViewById(R.id.item_details_title);
        itemDetailsBody = (TextView) itemView.findViewById(R.id.item_details_body);
    }

    @Override
    public void setData(OrderItemDetails data) {

        // Each setter hides its view when the text is null or empty, so a detail may show any mix
        // of the three texts.
        setText(itemDetailsBody, data.getBody());
        setText(itemDetailsHeader, data.getHeader());
        setText(itemDetailsTitle, data.getTitle());

        final String imageUrl = data.getImageUrl();
        if (!TextUtils.isEmpty(imageUrl)) {
            // The placeholder stays until imageLoaded sets the downloaded bitmap.
            itemImage.setImageResource(R.drawable.place_holder);

            // images of this business are fitted inside instead of cropped
            String viaName = WelraroSingleton.INSTANCE.getBusiness().getViaName();
            // The via name is compared ignoring case, and a null name takes the CENTER_CROP
            // branch.
            if (viaName != null && viaName.equalsIgnoreCase("shoppingchannel")) {
                itemImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            } else {
                itemImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            itemImage.setVisibility(View.VISIBLE);

            Image.with(itemImage)
                    .setImageLoadListener(new SimpleImageDownloaderImpl() {

                        @Override
                        public void imageLoaded(Bitmap bmp) {
                            itemImage.setImageBitmap(bmp);
                        }

                        @Override
                        public void onLoadCancelled() {
                            // A cancelled download asks the Image helper for the same URL again
                            // through get.
                            Image.with(itemImage).get(imageUrl);
                        }
                    }).download(imageUrl);
        } else {
            itemImage.setVisibility(View.GONE);
        }
    }

    void showItemDivider(boolean visible){
        // GONE rather than INVISIBLE, so a row without a divider takes no space for it.
        int visibility = visible ? View.VISIBLE : View.GONE;
        divider.setVisibility(visibility);
    }

}
