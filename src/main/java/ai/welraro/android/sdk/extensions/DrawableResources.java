package ai.welraro.android.sdk.extensions;

/**
 * Aliases for the drawable resource ids, equal to their R fields.
 */
public final class DrawableResources {
    public static final int ic_call_accept = R.drawable.ic_call_accept;
    public static final int ic_call_decline = R.drawable.ic_call_decline;
    public static final int ic_miss_call = R.drawable.ic_miss_call;
    public static final int welraro_ic_call = R.drawable.welraro_ic_call;
}
