package ai.welraro.android.sdk;

/**
 * Aliases for the styleable arrays and attribute indexes that the custom views read, equal to their R fields.
 */
public final class WelraroStyleable {
    public static final int[] EmojiTextView = R.styleable.EmojiTextView;
    public static final int EmojiTextView_welraroEmojiTintColor = R.styleable.EmojiTextView_welraroEmojiTintColor;
    public static final int[] WelraroSignupProgessView = R.styleable.WelraroSignupProgessView;
    public static final int WelraroSignupProgessView_welraroSubtitleArray = R.styleable.WelraroSignupProgessView_welraroSubtitleArray;
    public static final int WelraroSignupProgessView_welraroTitleArray = R.styleable.WelraroSignupProgessView_welraroTitleArray;
    public static final int[] WelraroTextView = R.styleable.WelraroTextView;
    public static final int WelraroTextView_welraroFont = R.styleable.WelraroTextView_welraroFont;
}
