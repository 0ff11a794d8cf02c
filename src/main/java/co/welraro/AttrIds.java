package co.welraro;

/**
 * Aliases for attribute resources, equal to their R fields.
 */
public final class AttrIds {
    public static final class Styleable {
        public static final int[] RechargeTextInputEditText = R.styleable.RechargeTextInputEditText;
    }
}
