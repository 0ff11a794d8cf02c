/*
 * Subclasses FileProvider unchanged, giving the SDK its own provider class.
 */
package ai.welraro.android.sdk.internal;

import androidx.core.content.FileProvider;

public class WelraroFileProvider extends FileProvider {
}
