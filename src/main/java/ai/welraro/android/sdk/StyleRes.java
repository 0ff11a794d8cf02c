package ai.welraro.android.sdk;

/**
 * Aliases for the style resource ids, equal to their R fields.
 */
public final class StyleRes {
    public static final int LocationAlertDialogStyle = R.style.LocationAlertDialogStyle;
}
