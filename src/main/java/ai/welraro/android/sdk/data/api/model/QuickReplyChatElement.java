/*
 * Chat entry for a quick-reply row. It wraps the ChatModel given at construction and holds a
 * message text, the Actionable replies, an analytics map and an animate flag, each written and
 * read through plain setters and getters.
 */
package ai.welraro.android.sdk.data.api.model;

import ai.welraro.android.sdk.data.api.hsl.Actionable;
import ai.welraro.android.sdk.data.local.models.ChatModel;

import java.util.List;
import java.util.Map;

public class QuickReplyChatElement extends ChatElement {

    private ChatModel chatModel;

    private String text;

    private List<Actionable> actionables;

    private Map<String, Object> analytics;

    /**
     * Starts false; set for a newly received element so its row animates in once.
     */
    private boolean selected;

    public String getMessage() {
        return text;
    }

    public List<Actionable> getQuickReplies() {
        return actionables;
    }

    /**
     * Reads the selected field; selected and shouldAnimate refer to the same flag.
     */
    public boolean shouldAnimate() {
        return selected;
    }

    @Override
    public ChatModel getChatModel() {
        return chatModel;
    }

    public Map<String, Object> getAnalytics() {
        return analytics;
    }

    public void setMessage(String text) {
        this.text = text;
    }

    public void setQuickReplies(List<Actionable> actionables) {
        this.actionables = actionables;
    }

    public void setShouldAnimate(boolean selected) {
        this.selected = selected;
    }

    public void setAnalytics(Map<String, Object> analytics) {
        this.analytics = analytics;
    }

    /**
     * Fixes the element type to QUICK_REPLY_CHAT_ELEMENT; text, replies and analytics stay null
     * until their setters run.
     */
    public QuickReplyChatElement(ChatModel chatModel) {
        super(QUICK_REPLY_CHAT_ELEMENT);
        this.chatModel = chatModel;
    }
}
