package co.welraro.sdk.messaging;

/**
 * Remembers the business whose chat started the food-ordering flow, so the ordering SDK's
 * callbacks can be tied to that chat.
 */
public class ZomatoReceiver {

    private static ZomatoReceiver instance;

    private int businessId = -1;

    public static synchronized ZomatoReceiver getInstance() {
        if (instance == null) {
            instance = new ZomatoReceiver();
        }
        return instance;
    }

    public int getBusinessId() {
        return businessId;
    }

    public void setBusinessId(int businessId) {
        this.businessId = businessId;
    }
}
