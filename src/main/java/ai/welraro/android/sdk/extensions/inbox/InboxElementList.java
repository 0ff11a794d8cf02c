package ai.welraro.android.sdk.extensions.inbox;

import ai.welraro.android.sdk.extensions.data.models.BusinessChatSummary;
import ai.welraro.android.sdk.extensions.data.models.InboxElement;

import java.util.ArrayList;
import java.util.List;

/**
 * getElements returns the live list, so changes made through it are seen by the adapter and the
 * diff.
 */
class InboxElementList {

    private List<InboxElement> elements;

    InboxElementList() {
        elements = new ArrayList<>();
    }

    List<InboxElement> getElements() {
        return elements;
    }

    void insert(int insertAt, InboxElement inboxElement) {
        // insertAt must be between 0 and the current size, or add throws
        // IndexOutOfBoundsException.
        elements.add(insertAt, inboxElement);
    }

    void addAll(List<BusinessChatSummary> summaries) {
        elements.addAll(summaries);
    }
}
