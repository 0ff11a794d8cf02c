package co.welraro.events;

/**
 * EventBus event posted when the waiting screen closes; the flag asks the receiver to close the app.
 */
public class WaitingDialogClosed {

    private boolean shouldCloseApp;

    public WaitingDialogClosed setShouldCloseApp(boolean shouldCloseApp) {
        this.shouldCloseApp = shouldCloseApp;
        return this;
    }

    public boolean shouldCloseApp() {
        return shouldCloseApp;
    }
}
