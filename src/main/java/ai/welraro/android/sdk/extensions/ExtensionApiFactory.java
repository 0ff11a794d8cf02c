package ai.welraro.android.sdk.extensions;

import androidx.annotation.Keep;

@Keep
public class ExtensionApiFactory {

    /**
     * Factory method that returns a new instance of {@link ExtensionApiImpl}.
     *
     * @return the ExtensionApiImpl object.
     */
    public static ExtensionApiImpl getExtensionApi() {
        // Each call builds a fresh instance, and nothing is cached.
        return new ExtensionApiImpl();
    }
}
