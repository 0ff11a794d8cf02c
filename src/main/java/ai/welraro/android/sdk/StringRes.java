/*
 * Publishes the module's string resource ids as public int constants, each field holding the
 * R.string id of the same name so callers can reach every string through this one class. The
 * values are resource ids, not text: turn one into its string with Context.getString or
 * Resources.getString, passing format arguments when the resource text defines placeholders. Each
 * field reads R directly, so deleting or renaming a string resource breaks compilation here until
 * the matching line is changed. Resource ids are assigned at build time and can change between
 * builds, so the numbers themselves should not be stored and compared later.
 */
package ai.welraro.android.sdk;

/**
 * Declares no constructor, so Java supplies an implicit public one; it has only static fields, so
 * an instance would carry no data.
 */
public final class StringRes {
    /**
     * The order of entries has no effect on any value, so a new field can go anywhere. The
     * resource system picks translated text by the device locale when an id is resolved, which
     * means adding translations needs no change in this class.
     */
    public static final int abc_action_bar_home_description = R.string.abc_action_bar_home_description;
    public static final int abc_action_bar_up_description = R.string.abc_action_bar_up_description;
    public static final int abc_action_menu_overflow_description = R.string.abc_action_menu_overflow_description;
    public static final int abc_action_mode_done = R.string.abc_action_mode_done;
    public static final int abc_activity_chooser_view_see_all = R.string.abc_activity_chooser_view_see_all;
    public static final int abc_activitychooserview_choose_application = R.string.abc_activitychooserview_choose_application;
    public static final int abc_capital_off = R.string.abc_capital_off;
    public static final int abc_capital_on = R.string.abc_capital_on;
    public static final int abc_menu_alt_shortcut_label = R.string.abc_menu_alt_shortcut_label;
    public static final int abc_menu_ctrl_shortcut_label = R.string.abc_menu_ctrl_shortcut_label;
    public static final int abc_menu_delete_shortcut_label = R.string.abc_menu_delete_shortcut_label;
    public static final int abc_menu_enter_shortcut_label = R.string.abc_menu_enter_shortcut_label;
    public static final int abc_menu_function_shortcut_label = R.string.abc_menu_function_shortcut_label;
    public static final int abc_menu_meta_shortcut_label = R.string.abc_menu_meta_shortcut_label;
    public static final int abc_menu_shift_shortcut_label = R.string.abc_menu_shift_shortcut_label;
    public static final int abc_menu_space_shortcut_label = R.string.abc_menu_space_shortcut_label;
    public static final int abc_menu_sym_shortcut_label = R.string.abc_menu_sym_shortcut_label;
    public static final int abc_prepend_shortcut_label = R.string.abc_prepend_shortcut_label;
    public static final int abc_search_hint = R.string.abc_search_hint;
    public static final int abc_searchview_description_clear = R.string.abc_searchview_description_clear;
    public static final int abc_searchview_description_query = R.string.abc_searchview_description_query;
    public static final int abc_searchview_description_search = R.string.abc_searchview_description_search;
    public static final int abc_searchview_description_submit = R.string.abc_searchview_description_submit;
    public static final int abc_searchview_description_voice = R.string.abc_searchview_description_voice;
    public static final int abc_shareactionprovider_share_with = R.string.abc_shareactionprovider_share_with;
    public static final int abc_shareactionprovider_share_with_application = R.string.abc_shareactionprovider_share_with_application;
    public static final int abc_toolbar_collapse_description = R.string.abc_toolbar_collapse_description;
    /**
     * Every field follows the same name-equals-resource pattern. A field whose name differed from
     * its R.string name would still compile, so keep the two identical when adding entries.
     */
    public static final int add_new_address = R.string.add_new_address;
    public static final int address_picker_pick_location = R.string.address_picker_pick_location;
    public static final int address_picker_title = R.string.address_picker_title;
    public static final int address_tag_other_hint = R.string.address_tag_other_hint;
    public static final int alert_delete_message = R.string.alert_delete_message;
    public static final int alert_delete_title = R.string.alert_delete_title;
    public static final int amount_positive_int = R.string.amount_positive_int;
    public static final int app_name = R.string.app_name;
    public static final int appbar_scrolling_view_behavior = R.string.appbar_scrolling_view_behavior;
    public static final int ask_assistant = R.string.ask_assistant;
    public static final int autostart_error = R.string.autostart_error;
    public static final int bottom_sheet_behavior = R.string.bottom_sheet_behavior;
    public static final int cancel = R.string.cancel;
    public static final int character_counter_content_description = R.string.character_counter_content_description;
    public static final int character_counter_pattern = R.string.character_counter_pattern;
    public static final int checking_location_permission_setting = R.string.checking_location_permission_setting;
    public static final int clear = R.string.clear;
    public static final int clear_history = R.string.clear_history;
    public static final int common_google_play_services_enable_button = R.string.common_google_play_services_enable_button;
    public static final int common_google_play_services_enable_text = R.string.common_google_play_services_enable_text;
    public static final int common_google_play_services_enable_title = R.string.common_google_play_services_enable_title;
    public static final int common_google_play_services_install_button = R.string.common_google_play_services_install_button;
    public static final int common_google_play_services_install_text = R.string.common_google_play_services_install_text;
    public static final int common_google_play_services_install_title = R.string.common_google_play_services_install_title;
    public static final int common_google_play_services_notification_channel_name = R.string.common_google_play_services_notification_channel_name;
    public static final int common_google_play_services_notification_ticker = R.string.common_google_play_services_notification_ticker;
    public static final int common_google_play_services_unknown_issue = R.string.common_google_play_services_unknown_issue;
    public static final int common_google_play_services_unsupported_text = R.string.common_google_play_services_unsupported_text;
    public static final int common_google_play_services_update_button = R.string.common_google_play_services_update_button;
    public static final int common_google_play_services_update_text = R.string.common_google_play_services_update_text;
    public static final int common_google_play_services_update_title = R.string.common_google_play_services_update_title;
    public static final int common_google_play_services_updating_text = R.string.common_google_play_services_updating_text;
    public static final int common_google_play_services_wear_update_text = R.string.common_google_play_services_wear_update_text;
    public static final int common_open_on_phone = R.string.common_open_on_phone;
    public static final int common_signin_button_text = R.string.common_signin_button_text;
    public static final int common_signin_button_text_long = R.string.common_signin_button_text_long;
    public static final int copied_to_clipboard = R.string.copied_to_clipboard;
    public static final int could_not_find_settings = R.string.could_not_find_settings;
    public static final int current_day_tag = R.string.current_day_tag;
    public static final int deeplink_channel_error = R.string.deeplink_channel_error;
    public static final int deeplink_error = R.string.deeplink_error;
    public static final int delete_chat = R.string.delete_chat;
    public static final int done_all_caps = R.string.done_all_caps;
    public static final int error_invalid_mqtt_url = R.string.error_invalid_mqtt_url;
    public static final int everyones_personal_assistant = R.string.everyones_personal_assistant;
    public static final int fab_transformation_scrim_behavior = R.string.fab_transformation_scrim_behavior;
    public static final int fab_transformation_sheet_behavior = R.string.fab_transformation_sheet_behavior;
    public static final int feedback_bad = R.string.feedback_bad;
    public static final int feedback_email_hint = R.string.feedback_email_hint;
    public static final int feedback_howImprove = R.string.feedback_howImprove;
    public static final int feedback_loved_it = R.string.feedback_loved_it;
    public static final int feedback_needs_improvement = R.string.feedback_needs_improvement;
    public static final int feedback_not_satisfactory = R.string.feedback_not_satisfactory;
    public static final int feedback_preset_others = R.string.feedback_preset_others;
    public static final int feedback_rate_response = R.string.feedback_rate_response;
    public static final int feedback_really_good = R.string.feedback_really_good;
    public static final int feedback_share_response = R.string.feedback_share_response;
    public static final int feedback_thank_suggestion = R.string.feedback_thank_suggestion;
    public static final int feedback_wrong = R.string.feedback_wrong;
    public static final int fetch_suggestions_failure = R.string.fetch_suggestions_failure;
    public static final int fetching_locality = R.string.fetching_locality;
    public static final int fetching_location = R.string.fetching_location;
    public static final int fetching_suggestions = R.string.fetching_suggestions;
    public static final int flat_no_text_hint = R.string.flat_no_text_hint;
    public static final int form_attached = R.string.form_attached;
    public static final int generic_error_retry = R.string.generic_error_retry;
    public static final int geocoder_not_available = R.string.geocoder_not_available;
    public static final int give_feedback = R.string.give_feedback;
    public static final int got_it = R.string.got_it;
    /**
     * The welraro_ prefixed entries run as one block down to welraro_voice_permission. Each is
     * still an independent resource, so editing one string's text affects only the code that
     * resolves that id.
     */
    public static final int welraro_accept_call = R.string.welraro_accept_call;
    public static final int welraro_address_unavailable = R.string.welraro_address_unavailable;
    public static final int welraro_advertisement_tag = R.string.welraro_advertisement_tag;
    public static final int welraro_cd_feedback_given = R.string.welraro_cd_feedback_given;
    public static final int welraro_cd_forms_parent = R.string.welraro_cd_forms_parent;
    public static final int welraro_cd_hsl_tab_list = R.string.welraro_cd_hsl_tab_list;
    public static final int welraro_cd_system_message = R.string.welraro_cd_system_message;
    public static final int welraro_cd_taskbox = R.string.welraro_cd_taskbox;
    public static final int welraro_cd_text_business_message = R.string.welraro_cd_text_business_message;
    public static final int welraro_cd_text_user_message = R.string.welraro_cd_text_user_message;
    public static final int welraro_cd_typing_indicator = R.string.welraro_cd_typing_indicator;
    public static final int welraro_confirm_location = R.string.welraro_confirm_location;
    public static final int welraro_decline_call = R.string.welraro_decline_call;
    public static final int welraro_download_text = R.string.welraro_download_text;
    public static final int welraro_feedback_given = R.string.welraro_feedback_given;
    public static final int welraro_feedback_how_was_your_experience = R.string.welraro_feedback_how_was_your_experience;
    public static final int welraro_feedback_popup_negative = R.string.welraro_feedback_popup_negative;
    public static final int welraro_feedback_popup_note = R.string.welraro_feedback_popup_note;
    public static final int welraro_feedback_popup_positive = R.string.welraro_feedback_popup_positive;
    public static final int welraro_file_name = R.string.welraro_file_name;
    /**
     * Although their names mention fonts, these three are string resources, so whatever they hold
     * is read with getString rather than as font resources.
     */
    public static final int welraro_font_light = R.string.welraro_font_light;
    public static final int welraro_font_medium = R.string.welraro_font_medium;
    public static final int welraro_font_regular = R.string.welraro_font_regular;
    public static final int welraro_incorrect_attribute_value = R.string.welraro_incorrect_attribute_value;
    public static final int welraro_init_error = R.string.welraro_init_error;
    public static final int welraro_init_network_error = R.string.welraro_init_network_error;
    public static final int welraro_location_on_map = R.string.welraro_location_on_map;
    public static final int welraro_missed_call = R.string.welraro_missed_call;
    public static final int welraro_no_more_transactions = R.string.welraro_no_more_transactions;
    public static final int welraro_notification_channel_desc = R.string.welraro_notification_channel_desc;
    public static final int welraro_notification_channel_id = R.string.welraro_notification_channel_id;
    public static final int welraro_notification_channel_title = R.string.welraro_notification_channel_title;
    public static final int welraro_opening_settings = R.string.welraro_opening_settings;
    public static final int welraro_ping_text = R.string.welraro_ping_text;
    public static final int welraro_search_no_result = R.string.welraro_search_no_result;
    public static final int welraro_share_email_subject = R.string.welraro_share_email_subject;
    public static final int welraro_share_link = R.string.welraro_share_link;
    public static final int welraro_share_text = R.string.welraro_share_text;
    public static final int welraro_signup_error = R.string.welraro_signup_error;
    public static final int welraro_slide_up = R.string.welraro_slide_up;
    public static final int welraro_speed_test_failed = R.string.welraro_speed_test_failed;
    public static final int welraro_taskbox_footer = R.string.welraro_taskbox_footer;
    public static final int welraro_testing_internet_speed = R.string.welraro_testing_internet_speed;
    public static final int welraro_upload_text = R.string.welraro_upload_text;
    /**
     * Like every field here, this holds only the id; the text is fetched at run time, so changing
     * that text needs a resource edit and no change in this class.
     */
    public static final int welraro_url = R.string.welraro_url;
    public static final int welraro_user_authentication_loading_message = R.string.welraro_user_authentication_loading_message;
    public static final int welraro_user_not_logged = R.string.welraro_user_not_logged;
    public static final int welraro_username_alternative = R.string.welraro_username_alternative;
    public static final int welraro_view_less = R.string.welraro_view_less;
    public static final int welraro_view_more = R.string.welraro_view_more;
    public static final int welraro_voice_error_generic = R.string.welraro_voice_error_generic;
    public static final int welraro_voice_error_network = R.string.welraro_voice_error_network;
    public static final int welraro_voice_error_no_match = R.string.welraro_voice_error_no_match;
    public static final int welraro_voice_permission = R.string.welraro_voice_permission;
    public static final int hide_bottom_view_on_scroll_behavior = R.string.hide_bottom_view_on_scroll_behavior;
    public static final int hint_type_order = R.string.hint_type_order;
    public static final int home = R.string.home;
    public static final int image_attachment_received = R.string.image_attachment_received;
    public static final int image_attachment_sent = R.string.image_attachment_sent;
    public static final int image_downloading = R.string.image_downloading;
    public static final int image_loading_error = R.string.image_loading_error;
    public static final int image_saved = R.string.image_saved;
    public static final int keep_calm = R.string.keep_calm;
    public static final int label_btn_cancel = R.string.label_btn_cancel;
    public static final int label_btn_clear = R.string.label_btn_clear;
    public static final int label_btn_done = R.string.label_btn_done;
    public static final int label_btn_select_all = R.string.label_btn_select_all;
    public static final int label_btn_send = R.string.label_btn_send;
    public static final int language_switch_error_string = R.string.language_switch_error_string;
    public static final int language_switch_progress_text = R.string.language_switch_progress_text;
    public static final int lorem_ipsum = R.string.lorem_ipsum;
    public static final int menu_pager_indicator_text = R.string.menu_pager_indicator_text;
    public static final int message_hint = R.string.message_hint;
    public static final int message_not_sent = R.string.message_not_sent;
    public static final int mtrl_chip_close_icon_content_description = R.string.mtrl_chip_close_icon_content_description;
    public static final int msg_do_not_have_permission = R.string.msg_do_not_have_permission;
    public static final int name_of_the_person_to_call = R.string.name_of_the_person_to_call;
    public static final int network_failure = R.string.network_failure;
    public static final int network_failure_subtext = R.string.network_failure_subtext;
    public static final int no_network_error = R.string.no_network_error;
    public static final int no_options_available = R.string.no_options_available;
    public static final int not_connected = R.string.not_connected;
    public static final int note_msg_location_denied = R.string.note_msg_location_denied;
    public static final int note_msg_location_not_found = R.string.note_msg_location_not_found;
    public static final int note_msg_location_success = R.string.note_msg_location_success;
    public static final int okay = R.string.okay;
    public static final int oops_something_went_wrong = R.string.oops_something_went_wrong;
    public static final int other = R.string.other;
    public static final int password_toggle_content_description = R.string.password_toggle_content_description;
    public static final int path_password_eye = R.string.path_password_eye;
    public static final int path_password_eye_mask_strike_through = R.string.path_password_eye_mask_strike_through;
    public static final int path_password_eye_mask_visible = R.string.path_password_eye_mask_visible;
    public static final int path_password_strike_through = R.string.path_password_strike_through;
    public static final int phone_number = R.string.phone_number;
    public static final int placeholder = R.string.placeholder;
    public static final int places_autocomplete_clear_button = R.string.places_autocomplete_clear_button;
    public static final int places_autocomplete_label = R.string.places_autocomplete_label;
    public static final int places_autocomplete_no_results_for_query = R.string.places_autocomplete_no_results_for_query;
    public static final int places_autocomplete_search_hint = R.string.places_autocomplete_search_hint;
    public static final int places_cancel = R.string.places_cancel;
    public static final int places_powered_by_google = R.string.places_powered_by_google;
    public static final int places_search_error = R.string.places_search_error;
    public static final int places_try_again = R.string.places_try_again;
    public static final int playstore_custom_url = R.string.playstore_custom_url;
    public static final int playstore_web_url = R.string.playstore_web_url;
    public static final int please_try_again = R.string.please_try_again;
    public static final int powered_by = R.string.powered_by;
    public static final int rate_app = R.string.rate_app;
    public static final int rate_welraro = R.string.rate_welraro;
    public static final int repeat = R.string.repeat;
    public static final int response_with_title = R.string.response_with_title;
    public static final int retry = R.string.retry;
    public static final int rush_hour = R.string.rush_hour;
    public static final int save = R.string.save;
    public static final int search_duplicate_message = R.string.search_duplicate_message;
    public static final int search_menu_title = R.string.search_menu_title;
    public static final int select_language = R.string.select_language;
    public static final int send = R.string.send;
    public static final int sending = R.string.sending;
    public static final int settings_cancel = R.string.settings_cancel;
    public static final int settings_ok = R.string.settings_ok;
    public static final int share_app = R.string.share_app;
    public static final int share_welraro = R.string.share_welraro;
    public static final int share_receipt_via = R.string.share_receipt_via;
    public static final int smart_action_call = R.string.smart_action_call;
    public static final int smart_action_download = R.string.smart_action_download;
    public static final int smart_action_email = R.string.smart_action_email;
    public static final int smart_action_feedback = R.string.smart_action_feedback;
    public static final int smart_action_link = R.string.smart_action_link;
    public static final int smart_action_locations = R.string.smart_action_locations;
    public static final int smart_action_maps = R.string.smart_action_maps;
    public static final int smart_action_payment = R.string.smart_action_payment;
    public static final int smart_action_rate = R.string.smart_action_rate;
    public static final int smart_action_recharge = R.string.smart_action_recharge;
    public static final int smart_action_settings = R.string.smart_action_settings;
    public static final int smart_action_share_address = R.string.smart_action_share_address;
    public static final int smart_action_text = R.string.smart_action_text;
    public static final int smart_action_thumb_text = R.string.smart_action_thumb_text;
    public static final int smart_action_update = R.string.smart_action_update;
    public static final int something_went_wrong = R.string.something_went_wrong;
    public static final int speed_test_default_value = R.string.speed_test_default_value;
    public static final int status_bar_notification_info_overflow = R.string.status_bar_notification_info_overflow;
    public static final int submit = R.string.submit;
    public static final int tap_to_pay = R.string.tap_to_pay;
    public static final int tap_to_pick_your_location = R.string.tap_to_pick_your_location;
    public static final int taskbox_default_header = R.string.taskbox_default_header;
    public static final int taskbox_title = R.string.taskbox_title;
    public static final int test_url = R.string.test_url;
    public static final int try_again = R.string.try_again;
    public static final int update_now_button_text = R.string.update_now_button_text;
    public static final int work = R.string.work;
    /**
     * A string resource added to the module appears in R.string automatically but is reachable
     * through this class only after a matching field is added here.
     */
    public static final int yes = R.string.yes;
    public static final int your_area = R.string.your_area;
}
