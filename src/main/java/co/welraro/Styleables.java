package co.welraro;

/**
 * Aliases for the styleable arrays, equal to their R fields.
 */
public final class Styleables {
    public static final int[] ShareLayout = R.styleable.ShareLayout;
}
