/*
 * Binds the agent name of a business message and keeps the rating of a supplied expert when that
 * expert's name matches the agent. setExpert reads the chat stored by setChatAgent, so a message
 * must be bound before an expert is set.
 */
package co.welraro.sdk.messaging.viewholder;

import android.view.View;

import co.welraro.sdk.R;
import co.welraro.sdk.database.Chat;
import co.welraro.sdk.expert.Expert;

import in.raveesh.customtype.TextView;

public class BusinessMessageHolder extends MessageHolder {

    private TextView expert;
    private Expert currentExpert;
    protected Chat chat;
    float rating;

    public BusinessMessageHolder(View itemView) {
        super(itemView);
        rating = 0;
        expert = (TextView) itemView.findViewById(R.id.textViewAgent);
    }

    public void setExpert(Expert expert) {
        this.currentExpert = expert;
        updateExpertClick();
    }

    private void updateExpertClick() {
        // The name match ignores case; a null or non-matching expert leaves rating unchanged.
        if(currentExpert != null && currentExpert.getName().equalsIgnoreCase(chat.AGENT)) {
            rating = (float) currentExpert.getRating();
        }
    }

    @Override
    public void setMessage(Chat chat) {
        super.setMessage(chat);
        setChatAgent(chat);
    }

    protected void setChatAgent(final Chat chat) {
        this.chat = chat;
        if (expert != null) {
            expert.setText(chat.AGENT);
            expert.setVisibility(View.VISIBLE);
            updateExpertClick();
        }
    }
}
