/*
 * Shows a user's own text message using the base binding, plus a card tap that resends the chat
 * through ChatService only when it is marked failed; getChatBody exposes the card.
 */
package co.welraro.sdk.messaging.viewholder;

import androidx.cardview.widget.CardView;
import android.view.View;

import co.welraro.sdk.arch.ChatService;
import co.welraro.sdk.database.Chat;
import co.welraro.sdk.database.table.ChatTable;

public class UserMessageHolder extends MessageHolder {
    public UserMessageHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setMessage(final Chat chat) {
        super.setMessage(chat);

        // Taps on messages in any other state are ignored.
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (chat.LOGGED == ChatTable.LOG_FAILED) {
                    retry(chat);
                }
            }
        });
    }

    public void retry(Chat chat) {
        ChatService.retrySending(chat);
    }

    public CardView getChatBody() {
        return card;
    }
}
