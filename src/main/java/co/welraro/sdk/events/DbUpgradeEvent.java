/*
 * Event object carrying an integer state that defaults to 0, with a setter that returns the event
 * for chaining.
 */
package co.welraro.sdk.events;

public class DbUpgradeEvent {

    int state = 0;

    public int getState() {
        return state;
    }

    public DbUpgradeEvent setState(int state) {
        this.state = state;
        return this;
    }

}
