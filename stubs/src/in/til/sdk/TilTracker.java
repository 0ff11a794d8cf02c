// Stand-in for the TIL tracking SDK (in.til.sdk.TilTracker): no tracking service here; the user
// identity is accepted and dropped.
package in.til.sdk;

public class TilTracker {

    private static TilTracker instance;

    public static synchronized TilTracker getInstance() {
        if (instance == null) {
            instance = new TilTracker();
        }
        return instance;
    }

    public void setUserIdentity(String email, String advertisingId) {
    }
}
