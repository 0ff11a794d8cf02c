/*
 * Event carrying a public complete flag, false by default, with a chaining setter.
 */
package co.welraro.sdk.events;

public class SyncUnreadComplete {

    public boolean complete = false;

    public SyncUnreadComplete setComplete(boolean complete) {
        this.complete = complete;
        return this;
    }

}
