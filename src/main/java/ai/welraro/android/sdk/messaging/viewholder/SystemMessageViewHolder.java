/*
 * Shows a system event line in the chat. The text comes from the SystemMessageModel, and the event
 * name decides whether an agent avatar appears. For "chat_pinned" the avatar is loaded as a circle
 * with a placeholder, and for "chat_complete" it is hidden.
 */
package ai.welraro.android.sdk.messaging.viewholder;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.data.api.model.SystemMessageActionData;
import ai.welraro.android.sdk.data.api.model.SystemMessageModel;
import ai.welraro.android.sdk.data.local.models.Chat;
import ai.welraro.android.sdk.image.ImageLoader;
import ai.welraro.android.sdk.util.ImageRequest;
import ai.welraro.android.sdk.util.ImageTransform;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class SystemMessageViewHolder extends RecyclerView.ViewHolder {

    private TextView messageText;
    private ImageView agentImage;

    public SystemMessageViewHolder(View itemView) {
        super(itemView);
        this.agentImage = (ImageView)itemView.findViewById(R.id.iv_agent);
        this.messageText = (TextView)itemView.findViewById(R.id.tv_system_message);
    }

    public void bind(final Chat chat) {
        // The cast requires a SystemMessageModel; any other type throws ClassCastException.
        final SystemMessageModel smartActionModel = (SystemMessageModel) chat.getSmartActionModel();
        // The data must be non-null, since its event name is read on every bind.
        final SystemMessageActionData data = smartActionModel.getData();
        messageText.setText(smartActionModel.getText());
        String eventName = data.getEventName();
        // Event names match case-insensitively. A null name matches neither branch, and any other
        // event leaves the avatar's visibility as the last bind set it.
        if ("chat_pinned".equalsIgnoreCase(eventName)) {
            agentImage.setVisibility(View.VISIBLE);
            final ImageRequest.Builder builder = new ImageRequest.Builder();
            builder.setTransformations(ImageTransform.circle());
            builder.setPlaceholderId(R.drawable.welraro_agent_place_holder);
            // The profile image URL becomes the request's tag; a pinned event must carry a
            // non-null payload.
            builder.setTag(data.getPayload().getProfileImageUrl());

            final ImageRequest request = builder.build();
            ImageLoader.downloadInto(agentImage, request);
        } else if ("chat_complete".equalsIgnoreCase(eventName)) {
            agentImage.setVisibility(View.GONE);
        }
    }
}
