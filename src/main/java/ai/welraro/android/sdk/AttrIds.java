package ai.welraro.android.sdk;

/**
 * Aliases for the attr resource ids, equal to their R fields.
 */
public final class AttrIds {
    public static final int bubbleColor = R.attr.bubbleColor;
    public static final int bubbleTextColor = R.attr.bubbleTextColor;
}
