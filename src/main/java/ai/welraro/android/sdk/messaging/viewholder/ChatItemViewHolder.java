/*
 * Keeps the bound Chat in a protected field after the base bubble binding, so subclasses can read
 * it outside bind.
 */
package ai.welraro.android.sdk.messaging.viewholder;

import ai.welraro.android.sdk.data.local.models.Chat;

import android.view.View;

public class ChatItemViewHolder extends MessageBubbleViewHolder {

    protected Chat chat;

    public ChatItemViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(Chat chatModel) {
        super.bind(chatModel);
        setChat(chatModel);
    }

    protected void setChat(Chat chat) {
        this.chat = chat;
    }
}
