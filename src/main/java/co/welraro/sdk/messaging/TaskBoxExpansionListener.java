/*
 * Callback with one method that asks for a scroll to a position.
 */
package co.welraro.sdk.messaging;

public interface TaskBoxExpansionListener {
    void scrollToPosition(int position);
}
