package ai.welraro.android.sdk.internal;

import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.util.ValidationUtils;

import androidx.annotation.Keep;

@Keep
public class Validate extends ValidationUtils {

    /**
     * Throws WelraroException with code 0 unless WelraroLib.init has run, so entry points fail early
     * instead of later with a less clear error.
     */
    public static void libInitialized() {
        if (!WelraroLib.isInitialized()) {
            throw new WelraroException(WelraroException.ERROR_LIBRARY_NOT_INITIALIZED, "The library has not been initialized, make sure to call WelraroLib.init(Application) first.");
        }
    }
}
