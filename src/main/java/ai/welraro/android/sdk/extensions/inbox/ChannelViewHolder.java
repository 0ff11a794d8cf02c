package ai.welraro.android.sdk.extensions.inbox;

import ai.welraro.android.sdk.AnalyticsManager;
import ai.welraro.android.sdk.InboxUtils;
import ai.welraro.android.sdk.extensions.R;
import ai.welraro.android.sdk.extensions.data.models.BusinessChatSummary;
import ai.welraro.android.sdk.image.ImageLoader;
import ai.welraro.android.sdk.util.ImageRequest;
import ai.welraro.android.sdk.widget.WelraroTextView;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import java.util.HashMap;
import java.util.Map;

/**
 * Binds one chat summary row: name, profile image, unread badge, and the tap and long-press
 * handlers.
 */
class ChannelViewHolder extends BaseInboxViewHolder {

    private final WelraroTextView businessName;
    private final ImageView profileImage;
    private final WelraroTextView unreadCount;
    private final ImageView nextIndicator;

    ChannelViewHolder(View itemView, InboxAdapter.ItemActionListener listener) {
        super(itemView, listener);
        businessName = itemView.findViewById(R.id.tv_businessName);
        profileImage = itemView.findViewById(R.id.view_profileImage);
        unreadCount = itemView.findViewById(R.id.tv_unreadCount);
        nextIndicator = itemView.findViewById(R.id.iv_nextIndicator);
    }

    private void loadProfileImage(String imageUrl) {
        // The layout height is used for both sides, so the profile image view needs a fixed height
        // in its layout.
        int imageSize = profileImage.getLayoutParams().height;

        ImageRequest.Builder builder = new ImageRequest.Builder();
        builder.setTag(imageUrl);
        builder.setOverrideSize(imageSize, imageSize);
        builder.setPlaceholderId(R.drawable.ic_placeholder_haptiklib);
        ImageLoader.downloadInto(profileImage, builder.build());
    }

    public void bind(final BusinessChatSummary summary) {
        businessName.setText(summary.getBusinessName());

        loadProfileImage(summary.getImageUrl());

        final int unreadChats = summary.getUnreadChats();
        final int businessId = summary.getBusinessId();
        final Context context = this.businessName.getContext();
        // Show unread count only if number of unread > 0 and
        // time difference between chat is less than 1 hour
        if (unreadChats > 0 && InboxUtils.getTimeDifferenceInHours(summary.getLastChatTimestamp()) < 1) {
            // Counts above 9 collapse, so 12 unread shows as "9+".
            if (unreadChats <= 9) {
                this.unreadCount.setText(String.valueOf(unreadChats));
            } else {
                this.unreadCount.setText("9+");
            }
            // Both branches set the tint and the badge visibility because holders are reused
            // across rows.
            ImageViewCompat.setImageTintList(nextIndicator, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.welraro_color_primary)));
            unreadCount.setVisibility(View.VISIBLE);
        } else {
            ImageViewCompat.setImageTintList(nextIndicator, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.welraro_next_indicator)));
            unreadCount.setVisibility(View.GONE);

        }

        // Handlers are replaced on every bind so they capture the current summary.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> attributes = new HashMap<>();
                attributes.put("Unread_Message", summary.getUnreadChats() > 0);
                // Position is read at tap time, since the row may have moved since it was bound.
                attributes.put("Position_In_Inbox", getAdapterPosition());
                attributes.put("Channel_ID", businessId);
                attributes.put("Channel_Name", summary.getBusinessName());
                AnalyticsManager.sendEvent("Channel_Tapped", attributes);

                listener.onItemClick(summary.getViaName(), summary.getBusinessName(), businessId, summary.getUnreadChats());
            }
        });

        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The dialog uses the row's context, which must be able to show a window.
                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                alert.setMessage(R.string.clear_history);
                alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletion is keyed by via name. The listener then reloads the whole list.
                        InboxUtils.deleteAllChatsWithBusinessId(summary.getViaName());
                        listener.onChatsDeletedForPosition(getAdapterPosition());
                    }
                });
                alert.show();
                return true;
            }
        });

    }

}
