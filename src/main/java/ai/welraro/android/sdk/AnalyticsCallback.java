/*
 * Interface the host app implements so the SDK can hand it named events with attributes, and
 * exceptions with or without a message.
 */
package ai.welraro.android.sdk;

import androidx.annotation.Keep;

import java.util.Map;

@Keep
public interface AnalyticsCallback {
    void logEvent(String eventName, Map<String, Object> eventAttributes);

    void logException(Throwable throwable);

    void logException(Throwable throwable, String message);
}
