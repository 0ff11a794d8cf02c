/*
 * Holds shared compile-time constants: default request values, integer message-type codes for
 * storage and for reading server responses, intent extra keys, broadcast actions, query parameter
 * names, message prefixes and delimiters. The sending and receiving code must use the same
 * constant, because keys are matched by exact string value and several names differ from their
 * values. As static final primitives and strings, they are inlined into the classes that use them
 * at compile time, so changing a value means recompiling those callers too.
 */
package ai.welraro.android.sdk.internal;

import androidx.annotation.Keep;

@Keep
public class Constants {

    // Message Json Request params
    public static final String DEFAULT_LANGUAGE_PREFERENCE = "en";
    /**
     * Held as a yyyy-MM-dd string; any code parsing it must use that pattern.
     */
    public static final String DEFAULT_MODIFIED_DATE = "2010-01-01";
    public static final int DEVICE_PLATFORM_VALUE = 2;

    // Database
    public static final int NO_TYPE = -1;
    /**
     * Every value in this group is distinct, so they can all serve as case labels in one switch. A
     * new type needs an unused number: 5, 9, 12, 13, 17 and 18 are free, as is anything above 24.
     */
    public static final int TYPE_TEXT = 19;
    /**
     * 21 is also NOTE_MESSAGE_TYPE in the backend group below; the two groups are separate
     * numbering spaces and should not be compared with each other.
     */
    public static final int TYPE_QUICK_REPLY = 21;
    public static final int TYPE_SMART_ACTION = 2;
    public static final int TYPE_IMAGE_USER = 4;
    public static final int TYPE_IMAGE_BUSINESS = 3;
    public static final int TYPE_EXPERT_TYPING = 6;
    public static final int TYPE_EMPTY_VIEW = 20;
    public static final int TYPE_FEEDBACK_GIVEN = 8;
    public static final int TYPE_USER_MESSAGE = 1;
    /**
     * 0 is the default value of an int, so an int field that is never assigned reads as this type.
     */
    public static final int TYPE_BUSINESS_MESSAGE = 0;
    public static final int TYPE_FORM = 7;
    public static final int TYPE_CAROUSEL_HSL = 14;
    public static final int TYPE_RECEIPT_HSL = 16;
    public static final int TYPE_SMART_ACTION_BUTTON_HSL = 15;
    public static final int TYPE_BUSINESS_EMOTICON = 10;
    public static final int TYPE_USER_EMOTICON = 11;
    public static final int TYPE_SILENT = 22;
    public static final int TYPE_SPEED_TEST = 24;
    public static final int TYPE_SYSTEM_MESSAGE = 23;

    // CHAT EVENT TYPES
    public static final String SYSTEM_EVENT_CHAT_COMPLETE = "chat_complete";
    public static final String SYSTEM_EVENT_CHAT_PINNED = "chat_pinned";

    // Message Types for Interpreting backend response
    public static final int FORM_MESSAGE_TYPE = 17;
    /**
     * 18 is TYPE_BUSINESS_EMOTICON's neighbour in value only; backend codes here are unrelated to
     * the storage codes above even where numbers coincide.
     */
    public static final int BOT_REPLY_MESSAGE_TYPE = 18;
    public static final int ATHENA_SMART_ACTION_MESSAGE_TYPE = 31;
    public static final int LOCATION_MESSAGE_TYPE = 26;
    public static final int NOTE_MESSAGE_TYPE = 21;
    public static final int CAROUSEL_MESSAGE_TYPE = 33;
    /**
     * The same number as TYPE_USER_MESSAGE, in a different numbering space.
     */
    public static final int IMAGE_MESSAGE_TYPE = 1;
    /**
     * Shares 17 with FORM_MESSAGE_TYPE, so one switch cannot list both as cases, and a code of 17
     * cannot tell them apart.
     */
    public static final int TAB_LIST = 17;
    public static final int TASK_TAP_MESSAGE_TYPE = 38;
    public static final int TRIGGER_BOT_MESSAGE_TYPE = 47;

    // Intent extra
    public static final String INTENT_EXTRA_SHOULD_INFLATE = "intent_extra_should_inflate_form";
    public static final String INTENT_EXTRA_CHAT_ID = "intent_extra_chat_id";
    public static final String INTENT_EXTRA_SOURCE = "intent_extra_source";
    public static final String INTENT_EXTRA_DATA = "intent_extra_data";
    /**
     * Its value reads "key_restaurant_order" while INTENT_EXTRA_KEY_RESTAURANT_ORDER's value does
     * not, so the two are different extras and must not be mixed between sender and receiver.
     */
    public static final String INTENT_EXTRA_RESTAURANT_ORDER = "intent_extra_key_restaurant_order";
    public static final String INTENT_EXTRA_RESTAURANT_ORDER_NOTE = "intent_extra_key_restaurant_order_note";
    public static final String INTENT_EXTRA_QUERY_RESULT = "intent_extra_query_result";
    public static final String INTENT_EXTRA_QUERY_KEY = "intent_extra_query_key";
    public static final String INTENT_EXTRA_MENU_FROM = "intent_extra_menu_from";
    public static final String INTENT_EXTRA_BUSINESS_NAME = "intent_extra_business_name";
    public static final String INTENT_EXTRA_VERIFICATION_PAYLOAD = "intent_extra_verification_payload";
    /**
     * This value lacks the intent_extra prefix the other keys carry.
     */
    public static final String INTENT_EXTRA_APP_REDIRECT = "app_redirect";

    public static final String INTENT_EXTRA_KEY_ADDRESS = "intent_extra_key_address";
    public static final String INTENT_EXTRA_KEY_MESSAGE_PAYLOAD = "intent_extra_key_message_payload";
    public static final String INTENT_EXTRA_KEY_DISPLAYABLE_ADDRESS = "intent_extra_key_displayable_address";
    public static final String INTENT_EXTRA_KEY_LATLNG = "intent_extra_key_latlng";
    public static final String INTENT_EXTRA_KEY_POSITION = "intent_extra_key_position";
    public static final String INTENT_EXTRA_KEY_ADDRESS_NICKNAME = "intent_extra_key_address_nickname";
    public static final String INTENT_EXTRA_KEY_LAUNCH_URI = "intent_extra_key_launch_uri";
    public static final String INTENT_EXTRA_KEY_CTA_TITLE = "intent_extra_key_cta_title";
    public static final String INTENT_EXTRA_KEY_LINK = "intent_extra_key_link";
    public static final String INTENT_EXTRA_KEY_MESSAGE_TYPE = "intent_extra_key_message_type";
    public static final String INTENT_EXTRA_KEY_CHAT = "intent_extra_chat";
    public static final String INTENT_EXTRA_KEY_BUSINESS = "intent_extra_key_business";
    public static final String INTENT_EXTRA_KEY_CAROUSEL_POSITION = "intent_extra_key_carousel_position";
    public static final String INTENT_EXTRA_KEY_FIELD_VALUE = "intent_extra_key_field_value";
    public static final String INTENT_EXTRA_KEY_FIELD_NAME = "intent_extra_key_field_name";
    public static final String INTENT_EXTRA_KEY_FIELD_KEY = "intent_extra_key_field_key";
    public static final String INTENT_EXTRA_KEY_QUESTION = "intent_extra_key_question";
    /**
     * A different string from INTENT_EXTRA_RESTAURANT_ORDER above despite the similar name.
     */
    public static final String INTENT_EXTRA_KEY_RESTAURANT_ORDER = "intent_extra_restaurant_order";
    public static final String INTENT_EXTRA_KEY_PHONE_NUMBER = "intent_extra_key_phone_number";
    public static final String INTENT_EXTRA_KEY_DISPLAY_MESSAGE = "intent_extra_key_display_custom_message";
    public static final String INTENT_EXTRA_KEY_GENERIC_OTP = "intent_extra_key_generic_otp";
    /**
     * Another value without the intent_extra prefix.
     */
    public static final String INTENT_EXTRA_KEY_ACTIONABLE_DATA = "actionable_data";
    public static final String INTENT_EXTRA_KEY_CUSTOM_DATA = "intent_extra_key_custom_data";
    /**
     * The JSON field name; the intent key on the line above is a separate string.
     */
    public static final String JSON_PARAM_CUSTOM_DATA = "custom_data";
    public static final String INTENT_EXTRA_KEY_BUSINESS_ID = "intent_extra_key_business_id";
    public static final String INTENT_EXTRA_KEY_BUSINESS_VIA_NAME = "intent_extra_key_business_via_name";
    public static final String INTENT_EXTRA_KEY_SHORTCUT_TYPE = "intent_extra_key_shortcut_type";
    public static final String INTENT_EXTRA_KEY_SHORTCUT_VIA_NAME = "intent_extra_shortcut_via_name";
    public static final String INTENT_EXTRA_KEY_IMAGES_URL_LIST = "intent_extra_images_url_list";
    public static final String INTENT_EXTRA_KEY_URL = "intent_extra_key_url";
    public static final String INTENT_EXTRA_KEY_LANGUAGE_CHANGED = "intent_extra_key_language_changed";
    public static final String INTENT_EXTRA_KEY_SPECIAL_ITEM_SELECTED = "intent_extra_key_special_item_selected";
    public static final String INTENT_EXTRA_KEY_MESSAGE_TO_SEND_ON_RESUME = "intent_extra_key_message_to_send_on_resume";
    /**
     * Differs from INTENT_EXTRA_MENU_FROM, whose value is "intent_extra_menu_from", so the two
     * constants are not interchangeable.
     */
    public static final String INTENT_EXTRA_KEY_MENU_FROM = "menu_from";
    public static final String INTENT_EXTRA_KEY_SIGN_UP_DATA = "intent_extra_key_sign_up_data";
    public static final String INTENT_EXTRA_KEY_AUTOMATED_MESSAGE = "intent_extra_key_automated_message";
    /**
     * An intent action, not an extra key, despite its place in this block.
     */
    public static final String INTENT_ACTION_GENERIC_OTP = "intent_action_generic_otp_request";

    // Intent Filter
    public static final String INTENT_FILTER_SEARCH_DATA_AVAILABLE = "intent_filter_search_data_available";
    public static final String INTENT_FILTER_ACTION_LANGUAGE_CHANGED = "intent_filter_action_language_changed";
    /**
     * Unlike the short filter strings above, this action carries the full package prefix, the form
     * an intent-filter in a manifest would declare.
     */
    public static final String LAUNCH_SHORTCUT_ACTIVITY_FILTER = "ai.welraro.android.sdk.shortcuts.LAUNCH_SHORTCUT_ACTIVITY";

    public static final String ACTION_CLOSE = "close";

    // Query params
    public static final String QUERY_PARAM_MESSAGE_TYPE = "message_type";
    public static final String QUERY_PARAM_MESSAGE = "message";
    public static final String QUERY_PARAM_ACTION = "action";

    // Menu Values
    public static final String MENU_FROM_CAROUSEL_PHOTOS = "menu_from_carousel_photos";
    public static final String MENU_FROM_CAROUSEL_DETAIL = "menu_from_carousel_details";
    public static final String SHARE_TEXT_RESTAURANT_MENU = "share_text_restaurant_menu";

    public static final String WELRARO_WEB_CALLBACK_IDENTIFIER = "welraro-webview";

    /**
     * A manifest meta-data name, the kind of key read from the metaData bundle that
     * AndroidUtils.getApplicationInfo fetches with GET_META_DATA.
     */
    public static final String METADATA_NAME_MESSAGING_BACK = "ai.welraro.android.sdk.messaging.backAsUp";

    // Non-HSL message prefixes
    public static final String NON_HSL_CARD_MESSAGE_PREFIX = "{card}";
    /**
     * The braces are part of the literal, so any prefix check must include them.
     */
    public static final String NON_HSL_CHAT_FORM_MESSAGE_PREFIX = "{chatform}";
    /**
     * Despite sitting after the prefixes, this is an intent extra key.
     */
    public static final String INTENT_EXTRA_KEY_MESSAGE = "intent_extra_key_message";

    // Carousel List
    public static final String CAROUSEL_PREFIX = "User wants to ";

    // JSON
    public static final String JSON_PARAM_ONLINE = "online";

    // Permission
    public static final String ENABLE_PERMISSION_NATIVE_ACTION = "ENABLE_SYSTEM_PERMISSION";

    //Picker
    public static final String PICKER_OPTIONS_DELIMETER = ", ";
}
