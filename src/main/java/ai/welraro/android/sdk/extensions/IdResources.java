/*
 * Gives each view id an int constant equal to the field of the same name in this package's R,
 * which is what the unqualified R refers to here since there is no import.
 */
package ai.welraro.android.sdk.extensions;

/**
 * Aliases for the id resource ids, equal to their R fields.
 */
public final class IdResources {
    /**
     * Names are in character-code order, so the bare address comes before every address_ name that
     * extends it.
     */
    public static final int address = R.id.address;
    public static final int address_container = R.id.address_container;
    public static final int address_et = R.id.address_et;
    public static final int address_home_button = R.id.address_home_button;
    public static final int address_other_button = R.id.address_other_button;
    public static final int address_picker_pick_location = R.id.address_picker_pick_location;
    public static final int address_text = R.id.address_text;
    public static final int address_work_button = R.id.address_work_button;
    public static final int flat_et = R.id.flat_et;
    /**
     * imageButtonMylocation precedes image_pin because uppercase 'B' has a lower character code
     * than '_'.
     */
    public static final int imageButtonMylocation = R.id.imageButtonMylocation;
    public static final int image_pin = R.id.image_pin;
    public static final int img_map_preview = R.id.img_map_preview;
    public static final int landmark_et = R.id.landmark_et;
    /**
     * lebel_pick_your_location precedes linearLayout_map_preview_Holder because 'e' sorts before
     * 'i'.
     */
    public static final int lebel_pick_your_location = R.id.lebel_pick_your_location;
    public static final int linearLayout_map_preview_Holder = R.id.linearLayout_map_preview_Holder;
    public static final int map = R.id.map;
    public static final int other_tag_et = R.id.other_tag_et;
    public static final int other_tag_et_container = R.id.other_tag_et_container;
    public static final int pincode_et = R.id.pincode_et;
    public static final int progress_indicator = R.id.progress_indicator;
    public static final int recycler_view_savedaddresses = R.id.recycler_view_savedaddresses;
    public static final int select_address_btn = R.id.select_address_btn;
    public static final int special_text = R.id.special_text;
    public static final int tag = R.id.tag;
    public static final int toolbar = R.id.toolbar;
}
