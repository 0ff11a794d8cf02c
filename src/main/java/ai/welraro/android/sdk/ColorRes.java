/*
 * Gives each color an int constant equal to the R field of the same name, one line per color, with
 * no logic of its own.
 */
package ai.welraro.android.sdk;

/**
 * Aliases for the color resource ids, equal to their R fields.
 */
public final class ColorRes {
    /**
     * Entries are sorted by name as text; a new color goes in its sorted place, with the left name
     * spelled exactly like the R field it copies.
     */
    public static final int welraro_color_accent = R.color.welraro_color_accent;
    public static final int welraro_color_error = R.color.welraro_color_error;
    public static final int welraro_color_primary = R.color.welraro_color_primary;
    public static final int welraro_feedback_green = R.color.welraro_feedback_green;
    public static final int welraro_feedback_normal = R.color.welraro_feedback_normal;
    public static final int welraro_feedback_red = R.color.welraro_feedback_red;
    public static final int welraro_form_hint_color = R.color.welraro_form_hint_color;
    public static final int welraro_form_send_disabled_color = R.color.welraro_form_send_disabled_color;
    public static final int welraro_form_text_color = R.color.welraro_form_text_color;
    public static final int welraro_line_seperator = R.color.welraro_line_seperator;
    public static final int welraro_notification_color = R.color.welraro_notification_color;
    public static final int welraro_text_color_cta = R.color.welraro_text_color_cta;
    public static final int welraro_text_color_primary = R.color.welraro_text_color_primary;
    public static final int welraro_text_color_secondary = R.color.welraro_text_color_secondary;
    public static final int welraro_text_color_tertiary = R.color.welraro_text_color_tertiary;
    /**
     * The last entry; text_color_tertiary sorts before text_light because 'c' comes before 'l'.
     */
    public static final int welraro_text_light = R.color.welraro_text_light;
}
