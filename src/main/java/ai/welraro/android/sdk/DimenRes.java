/*
 * Gives each dimension an int constant equal to the R field of the same name.
 */
package ai.welraro.android.sdk;

/**
 * Aliases for the dimen resource ids, equal to their R fields.
 */
public final class DimenRes {
    public static final int card_corner_radius = R.dimen.card_corner_radius;
    /**
     * Sorting is by text, not by number, so dp112 precedes dp16 and dp6 falls between dp52 and
     * dp64.
     */
    public static final int dp112 = R.dimen.dp112;
    public static final int dp16 = R.dimen.dp16;
    public static final int dp200 = R.dimen.dp200;
    public static final int dp46 = R.dimen.dp46;
    public static final int dp52 = R.dimen.dp52;
    public static final int dp6 = R.dimen.dp6;
    public static final int dp64 = R.dimen.dp64;
    public static final int dp8 = R.dimen.dp8;
    public static final int dp80 = R.dimen.dp80;
    public static final int page_indicator_padding = R.dimen.page_indicator_padding;
    public static final int small_icon_size = R.dimen.small_icon_size;
}
