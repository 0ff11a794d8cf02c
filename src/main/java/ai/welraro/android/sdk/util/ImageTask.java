/*
 * A Callable returning Object, with no members of its own.
 */
package ai.welraro.android.sdk.util;

import java.util.concurrent.Callable;

public interface ImageTask extends Callable<Object> {
}
