/*
 * Holds one static, process-wide listener list; notifyInboxUpdate calls each listener in the order
 * added, and addListener skips a listener already present by equals().
 */
package ai.welraro.android.sdk.extensions;

import java.util.ArrayList;
import java.util.List;

public class InboxListeners {

    private static List<InboxUpdateListener> listeners = new ArrayList<>();

    public static void notifyInboxUpdate() {
        // Listeners must not add or remove listeners inside onInboxUpdate, because changing the
        // ArrayList during this for-each loop makes its iterator throw
        // ConcurrentModificationException.
        for (InboxUpdateListener listener : listeners) {
            listener.onInboxUpdate();
        }
    }

    public static void addListener(InboxUpdateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(InboxUpdateListener listener) {
        listeners.remove(listener);
    }

    public interface InboxUpdateListener {
        void onInboxUpdate();
    }
}
