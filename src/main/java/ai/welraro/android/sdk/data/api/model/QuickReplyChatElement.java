package ai.welraro.android.sdk.data.api.model;

import ai.welraro.android.sdk.data.api.hsl.Actionable;
import ai.welraro.android.sdk.data.local.models.ChatModel;

import java.util.List;
import java.util.Map;

/**
 * Wraps an existing chat model; text, actionables and analytics stay null until their setters run.
 */
public class QuickReplyChatElement extends ChatElement {

    private ChatModel chatModel;

    private String text;

    private List<Actionable> actionables;

    private Map<String, Object> analytics;

    /**
     * Starts false, so a new element always appears unselected.
     */
    private boolean selected;

    public String getText() {
        return text;
    }

    public List<Actionable> getActionables() {
        return actionables;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public ChatModel getChatModel() {
        return chatModel;
    }

    public Map<String, Object> getAnalytics() {
        return analytics;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setActionables(List<Actionable> actionables) {
        this.actionables = actionables;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setAnalytics(Map<String, Object> analytics) {
        this.analytics = analytics;
    }

    /**
     * The model is stored as given, and a null one reaches getChatModel unchanged.
     */
    public QuickReplyChatElement(ChatModel chatModel) {
        super(QUICK_REPLY_CHAT_ELEMENT);
        this.chatModel = chatModel;
    }
}
