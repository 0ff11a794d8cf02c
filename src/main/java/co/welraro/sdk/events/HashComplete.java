/*
 * Event carrying one public flag, hashed, whose setter returns the event for chaining.
 */
package co.welraro.sdk.events;

public class HashComplete {

    public boolean hashed;

    public HashComplete setHashed(boolean hashed) {
        this.hashed = hashed;
        return this;
    }

}
