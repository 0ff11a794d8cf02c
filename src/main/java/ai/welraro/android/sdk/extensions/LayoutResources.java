package ai.welraro.android.sdk.extensions;

/**
 * Aliases for the layout resource ids, equal to their R fields.
 */
public final class LayoutResources {
    public static final int welraro_activity_save_address = R.layout.welraro_activity_save_address;
    public static final int welraro_activity_select_address = R.layout.welraro_activity_select_address;
    public static final int welraro_address_item = R.layout.welraro_address_item;
    public static final int welraro_address_picker = R.layout.welraro_address_picker;
}
