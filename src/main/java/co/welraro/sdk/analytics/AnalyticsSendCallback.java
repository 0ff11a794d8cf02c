package co.welraro.sdk.analytics;

import android.os.Bundle;

/**
 * Set by the host through Analytics.init: receives the SDK's events and user details and sends
 * them to the host's analytics service.
 */
public interface AnalyticsSendCallback {
    void setUserDetail(String property, String value);

    void onExceptionThrown(Throwable throwable);

    void onExceptionThrown(Throwable throwable, String message);

    void sendPushData(Bundle bundle);

    void initUserData();

    void send(Analytics.Builder builder);
}
