/*
 * Holds the raw resource id of the certificate HttpClientFactory pins.
 */
package ai.welraro.android.sdk.util;

public final class CertResources {
    public static final int welraro_cert = 0x7f100000;
}
