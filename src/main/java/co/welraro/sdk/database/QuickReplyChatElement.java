/*
 * Chat element that carries a list of Actionable quick replies and a flag saying whether to
 * animate them, tagged QUICK_REPLY_CHAT_ELEMENT through the base constructor.
 */
package co.welraro.sdk.database;

import co.welraro.sdk.model.Actionable;

import java.util.List;

public class QuickReplyChatElement extends BaseChatElement {
    private List<Actionable> quickReplies;
    private boolean shouldAnimate;

    public QuickReplyChatElement() {
        super(QUICK_REPLY_CHAT_ELEMENT);
    }

    public List<Actionable> getQuickReplies() {
        return quickReplies;
    }

    public void setQuickReplies(List<Actionable> quickReplies) {
        this.quickReplies = quickReplies;
    }

    public boolean shouldAnimate() {
        return shouldAnimate;
    }

    public void setShouldAnimate(boolean shouldAnimate) {
        this.shouldAnimate = shouldAnimate;
    }
}
