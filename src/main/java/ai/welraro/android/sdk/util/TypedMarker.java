/*
 * A generic interface with no members; it only carries a type parameter.
 */
package ai.welraro.android.sdk.util;

public interface TypedMarker<T> {
}
