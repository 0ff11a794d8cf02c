/*
 * Callback that receives each delivered result: message text, promo flag, time and type.
 */
package ai.welraro.android.sdk;

import androidx.annotation.Keep;

@Keep
public interface ExternalCommsListener {

    void onResult(String message, boolean isPromo, long time, int type);

}
