package ai.welraro.android.sdk.extensions;

/**
 * Aliases for the color resource ids, equal to their R fields.
 */
public final class ColorResources {
    public static final int welraro_address_no_location_bg = R.color.welraro_address_no_location_bg;
    public static final int welraro_color_primary = R.color.welraro_color_primary;
    public static final int welraro_miss_call_notification_small_icon_color = R.color.welraro_miss_call_notification_small_icon_color;
}
