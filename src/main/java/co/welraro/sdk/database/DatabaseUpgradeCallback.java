/*
 * Callback interface with one method, signalling that a database upgrade has finished.
 */
package co.welraro.sdk.database;

public interface DatabaseUpgradeCallback {
    void onUpgradeComplete();
}
