package co.welraro.events;

/**
 * EventBus event posted when a search or task-list item is tapped.
 */
public class SearchItemClicked {

    private String type;
    private String text;

    public SearchItemClicked itemClicked(String type, String text) {
        this.type = type;
        this.text = text;
        return this;
    }

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }
}
