/*
 * Chat row that renders a receipt smart action: a header, the order items through
 * ReceiptDetailsContainer, footer texts, up to two footer buttons and an optional timestamp.
 * setMessage gets the model for the chat from WelraroSingleton and stores the chat timestamp on
 * the header view, and onClick later reads that tag to build the share file name. A share action
 * draws the row into a bitmap with the watermark shown and the buttons hidden, restores the views,
 * then passes the name and bitmap to the presenter. Other actions pass the chat instead.
 */
package co.welraro.sdk.messaging.receipt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.welraro.sdk.WelraroSingleton;
import co.welraro.sdk.R;
import co.welraro.sdk.database.Chat;
import co.welraro.sdk.emoji.EmojiLoader;
import co.welraro.sdk.messaging.MessagingPresenter;
import co.welraro.sdk.messaging.viewholder.BusinessMessageHolder;
import co.welraro.sdk.model.Actionable;
import co.welraro.sdk.model.BaseSmartActionModel;
import co.welraro.sdk.model.receipt.ReceiptData;
import co.welraro.sdk.model.receipt.ReceiptFooter;
import co.welraro.sdk.model.receipt.ReceiptModel;
import co.welraro.sdk.utils.AnalyticsUtils;
import co.welraro.sdk.utils.DatetimeUtils;

import java.util.List;

public class HslOrderSummaryHolder extends BusinessMessageHolder implements View.OnClickListener {

    private MessagingPresenter messagingPresenter;
    private TextView timeStamp;

    private TextView receiptHeader;
    private ReceiptDetailsContainer orderDetailsList;
    private TextView footerHeaderText;
    private TextView footerOfferText;
    private TextView footerAction1;
    private TextView footerAction2;
    private RelativeLayout waterMark;
    private ReceiptModel receiptModel;

    public HslOrderSummaryHolder(View itemView, MessagingPresenter messagingPresenter) {
        super(itemView);
        this.messagingPresenter = messagingPresenter;
        receiptHeader = (TextView) itemView.findViewById(R.id.receipt_header);
        orderDetailsList = (ReceiptDetailsContainer) itemView.findViewById(R.id.receipt_details_list);
        footerHeaderText = (TextView) itemView.findViewById(R.id.receipt_footer_header);
        footerOfferText = (TextView) itemView.findViewById(R.id.offer_text);
        footerAction1 = (TextView) itemView.findViewById(R.id.footer_action_1);
        footerAction2 = (TextView) itemView.findViewById(R.id.footer_action_2);
        waterMark = (RelativeLayout) itemView.findViewById(R.id.watermark_container);
        timeStamp = (TextView) itemView.findViewById(R.id.time_stamp);
    }

    @Override
    public void setMessage(final Chat chat) {
        this.chat = chat;
        BaseSmartActionModel baseSmartActionModel = WelraroSingleton.INSTANCE.storeHslModelForChatAndGetBack(chat);
        // Only RECEIPT models are rendered; a null model or any other type returns before any view
        // is touched.
        if (baseSmartActionModel == null || baseSmartActionModel.getType() != BaseSmartActionModel.SmartActionType.RECEIPT)
            return;

        receiptModel = (ReceiptModel) baseSmartActionModel;
        ReceiptData recieptData = receiptModel.getData();
        if (recieptData != null) {
            String header = recieptData.getHeader();
            // A null or empty header falls back to the literal Receipt.
            header = TextUtils.isEmpty(header) ? "Receipt" : header;
            EmojiLoader.loadWelraroEmojiText(receiptHeader, header, Integer.valueOf(android.R.color.white));
            // onClick unboxes this Long to build the share file name, so a click depends on this
            // bind having run.
            receiptHeader.setTag(Long.valueOf(chat.getTimeStamp()));

            orderDetailsList.updateContent(recieptData);

            setFooterView(recieptData.getFooter());
            if (chat.isShowTimestamp()) {
                timeStamp.setVisibility(View.VISIBLE);
                timeStamp.setText(DatetimeUtils.getTimestampText(chat.getTimeStamp()));
            } else {
                timeStamp.setVisibility(View.GONE);
            }
        }
    }


    private void setFooterView(ReceiptFooter receiptFooter) {
        final String footerHeader = receiptFooter.getText();
        setFooterEmojiText(footerHeaderText, footerHeader, R.color.hard_green);

        final String footerOffer = receiptFooter.getOfferText();
        setFooterEmojiText(footerOfferText, footerOffer, R.color.hard_green);

        List<Actionable> actionables = receiptFooter.getActionables();
        if (actionables == null || actionables.isEmpty()) {
            footerAction1.setVisibility(View.GONE);
            footerAction2.setVisibility(View.GONE);
            return;
        }

        // The second button is filled only when there are two or more actionables. With a single
        // actionable only the first button shows, and entries after the second are never shown.
        if (actionables.size() >= 2) {
            final Actionable actionable2 = actionables.get(1);
            footerAction2.setText(actionable2.getActionableText());
            footerAction2.setVisibility(View.VISIBLE);
            // The Actionable is stored in the view tag, so the shared onClick knows which one was
            // tapped.
            footerAction2.setTag(actionable2);
            footerAction2.setOnClickListener(this);
        } else {
            footerAction2.setVisibility(View.GONE);
        }
        final Actionable actionable1 = actionables.get(0);
        footerAction1.setText(actionable1.getActionableText());
        footerAction1.setVisibility(View.VISIBLE);
        footerAction1.setOnClickListener(this);
        footerAction1.setTag(actionable1);
    }

    private void setFooterEmojiText(TextView footerTextView, String footerText, int color) {
        if (!TextUtils.isEmpty(footerText)) {
            EmojiLoader.loadWelraroEmojiText(footerTextView, footerText, Integer.valueOf(color));
            footerTextView.setVisibility(View.VISIBLE);
        } else {
            footerTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        Actionable actionable = (Actionable) v.getTag();
        if (actionable.getType().equals(Actionable.ActionType.SHARE_RECEIPT)) {
            // The string resource is formatted with the chat timestamp stored in the header's tag.
            String fileName = v.getContext().getString(R.string.welraro_file_name, (long) receiptHeader.getTag());
            waterMark.setVisibility(View.VISIBLE);
            footerAction1.setVisibility(View.GONE);
            // Recorded so that the second button is shown again after the capture only if it was
            // visible before.
            boolean isAction2Visible = footerAction2.getVisibility() == View.VISIBLE;
            if (isAction2Visible)
                footerAction2.setVisibility(View.GONE);
            // Render the receipt with the watermark and without the action buttons for sharing
            Bitmap returnedBitmap = Bitmap.createBitmap(itemView.getMeasuredWidth(),
                    waterMark.getBottom(), Bitmap.Config.ARGB_8888);
            // The bitmap is as wide as the measured row and ends at the watermark's bottom edge;
            // draw skips the hidden buttons without a new layout pass.
            Canvas canvas = new Canvas(returnedBitmap);
            itemView.draw(canvas);
            // INVISIBLE rather than GONE keeps the watermark's space in the layout, so its bottom
            // edge stays in place for the next capture.
            waterMark.setVisibility(View.INVISIBLE);
            footerAction1.setVisibility(View.VISIBLE);
            if (isAction2Visible)
                footerAction2.setVisibility(View.VISIBLE);
            // Share actions get an Object array holding the file name and then the bitmap, and the
            // presenter must read them in that order.
            messagingPresenter.handleActionableClicked(actionable, new Object[]{fileName, returnedBitmap});
        } else {
            messagingPresenter.handleActionableClicked(actionable, chat);
        }
        // Logged for every footer tap, share or not, with the business name of the bound chat.
        AnalyticsUtils.logOrderActivityCTATapped(receiptModel, chat.getBusiness().getName(), actionable.getActionableText());
    }
}
