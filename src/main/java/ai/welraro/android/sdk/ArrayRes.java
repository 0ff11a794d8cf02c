/*
 * Publishes the module's array resource ids as public int constants. Each field holds the R.array
 * id of the same name, so callers can reach every array through this one class.
 */
package ai.welraro.android.sdk;

public final class ArrayRes {
    public static final int days = R.array.days;
    public static final int days_options = R.array.days_options;
    public static final int days_options_mapping = R.array.days_options_mapping;
    public static final int days_shorthands = R.array.days_shorthands;
    public static final int welraroSignupViewSubTitleArray = R.array.welraroSignupViewSubTitleArray;
    public static final int welraroSignupViewTitleArray = R.array.welraroSignupViewTitleArray;
    public static final int welraro_negative_tags = R.array.welraro_negative_tags;
    public static final int welraro_positive_tags = R.array.welraro_positive_tags;
    public static final int imageSourceArray = R.array.imageSourceArray;
}
