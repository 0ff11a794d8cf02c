/*
 * Re-exports three resource ids as public constants named after their source fields.
 */
package ai.welraro.android.sdk.extensions;

public final class ResourceIds {
 public static final int welraro_cert = R.raw.welraro_cert;
 public static final int welraro_reminder_default_audio = R.raw.welraro_reminder_default_audio;
 public static final int places_keep = R.raw.places_keep;
}
