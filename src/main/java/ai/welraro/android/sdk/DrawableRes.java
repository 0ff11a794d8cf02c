/*
 * Gives each drawable an int constant equal to the R field of the same name, one per line, with no
 * logic of its own.
 */
package ai.welraro.android.sdk;

/**
 * Aliases for the drawable resource ids, equal to their R fields.
 */
public final class DrawableRes {
    /**
     * Entries run in text order of their names; a new drawable goes in its sorted place, and its
     * value must be the R field with the same name.
     */
    public static final int bg_card_background = R.drawable.bg_card_background;
    public static final int bg_selector_foreground_blue_bg_blue = R.drawable.bg_selector_foreground_blue_bg_blue;
    public static final int bg_selector_foreground_white = R.drawable.bg_selector_foreground_white;
    public static final int bg_solid_color_primary_rad_4 = R.drawable.bg_solid_color_primary_rad_4;
    public static final int ic_arrow_down_white = R.drawable.ic_arrow_down_white;
    public static final int ic_banner_indicator_deselected = R.drawable.ic_banner_indicator_deselected;
    /**
     * ic_banner_indicator_deselected comes before this one because 'd' sorts before 's'.
     */
    public static final int ic_banner_indicator_selected = R.drawable.ic_banner_indicator_selected;
    public static final int ic_call = R.drawable.ic_call;
    public static final int ic_close = R.drawable.ic_close;
    public static final int ic_collapse = R.drawable.ic_collapse;
    public static final int ic_expand = R.drawable.ic_expand;
    public static final int ic_message = R.drawable.ic_message;
    public static final int ic_placeholder_haptiklib = R.drawable.ic_placeholder_haptiklib;
    public static final int ic_share_white = R.drawable.ic_share_white;
    public static final int ic_thumb_notification = R.drawable.ic_thumb_notification;
    /**
     * img_placeholder follows every ic_ name because, after the shared 'i', the letter 'c' sorts
     * before 'm'.
     */
    public static final int img_placeholder = R.drawable.img_placeholder;
    public static final int welraro_bg_feedback_negative_tag_selected = R.drawable.welraro_bg_feedback_negative_tag_selected;
    public static final int welraro_bg_feedback_positive_tag_selected = R.drawable.welraro_bg_feedback_positive_tag_selected;
    public static final int welraro_bg_thumbs_down_circle = R.drawable.welraro_bg_thumbs_down_circle;
    public static final int welraro_bg_thumbs_up_circle = R.drawable.welraro_bg_thumbs_up_circle;
}
