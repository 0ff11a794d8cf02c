/*
 * Option type extending ApiOptions that declares one action call, keyed by integration id, extra
 * data and chat id.
 */
package ai.welraro.android.sdk;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public interface ExtCommunicationApi extends ApiOptions {
    void performAction(String productIntegrationID,
                       List extraData,
                       int chatId);
}
