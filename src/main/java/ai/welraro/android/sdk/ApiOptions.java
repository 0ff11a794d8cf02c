package ai.welraro.android.sdk;

import androidx.annotation.Keep;

/**
 * Interface used as a base for defining other SDK options
 */
@Keep
public interface ApiOptions {
}
