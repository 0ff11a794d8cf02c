/*
 * Callbacks for a status check: online, offline with a reason, a failed check, or a cached result.
 */
package co.welraro.sdk.extensible;

public interface ServiceStatusCallback {
    void statusOnline();

    void statusOffline(String reason);

    void statusCheckError(Exception exception);

    void cachedStatus(boolean isOnline, String reason);
}
