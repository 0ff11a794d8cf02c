package ai.welraro.android.sdk;

/**
 * Aliases for the anim resource ids, equal to their R fields.
 */
public final class AnimRes {
    public static final int quick_reply_animation = R.anim.quick_reply_animation;
    public static final int slide_in_from_bottom = R.anim.slide_in_from_bottom;
}
