package ai.welraro.android.sdk.extensions;

/**
 * Aliases for the dimen resource ids, equal to their R fields.
 */
public final class DimenResources {
    public static final int dp64 = R.dimen.dp64;
}
