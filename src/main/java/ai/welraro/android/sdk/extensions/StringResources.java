/*
 * Declares named int constants whose literal values rise strictly from 2131820544 at the top to
 * 2131820958 at the bottom, so no two names share a value and the listing follows value order. The
 * class has no methods or state, and callers read the fields directly. Each field is static final
 * with a literal initialiser, which makes it a compile-time constant that Java copies into every
 * class using it, so a changed value reaches a caller only once that caller is recompiled. The
 * values are not consecutive, and many integers inside the range belong to no name here.
 */
package ai.welraro.android.sdk.extensions;

public final class StringResources {

    /**
     * The 27 abc_ constants run without a gap from 2131820544 to 2131820570, so inside this run a
     * value equals 2131820544 plus the name's position counted from zero: abc_search_hint is
     * nineteenth, at position 18, and 2131820544 + 18 = 2131820562. Inserting a name inside the
     * run would break that rule unless every later abc_ value moved up by one.
     */
    public final static int abc_action_bar_home_description = 2131820544;
    public final static int abc_action_bar_up_description = 2131820545;
    public final static int abc_action_menu_overflow_description = 2131820546;
    public final static int abc_action_mode_done = 2131820547;
    public final static int abc_activity_chooser_view_see_all = 2131820548;
    public final static int abc_activitychooserview_choose_application = 2131820549;
    public final static int abc_capital_off = 2131820550;
    public final static int abc_capital_on = 2131820551;
    public final static int abc_menu_alt_shortcut_label = 2131820552;
    public final static int abc_menu_ctrl_shortcut_label = 2131820553;
    public final static int abc_menu_delete_shortcut_label = 2131820554;
    public final static int abc_menu_enter_shortcut_label = 2131820555;
    public final static int abc_menu_function_shortcut_label = 2131820556;
    public final static int abc_menu_meta_shortcut_label = 2131820557;
    public final static int abc_menu_shift_shortcut_label = 2131820558;
    public final static int abc_menu_space_shortcut_label = 2131820559;
    public final static int abc_menu_sym_shortcut_label = 2131820560;
    public final static int abc_prepend_shortcut_label = 2131820561;
    public final static int abc_search_hint = 2131820562;
    public final static int abc_searchview_description_clear = 2131820563;
    public final static int abc_searchview_description_query = 2131820564;
    public final static int abc_searchview_description_search = 2131820565;
    public final static int abc_searchview_description_submit = 2131820566;
    public final static int abc_searchview_description_voice = 2131820567;
    public final static int abc_shareactionprovider_share_with = 2131820568;
    public final static int abc_shareactionprovider_share_with_application = 2131820569;
    public final static int abc_toolbar_collapse_description = 2131820570;

    /**
     * After abc_toolbar_collapse_description at 2131820570 the values jump by five to 2131820575,
     * so 2131820571 to 2131820574 match no name in this class.
     */
    public final static int add_new_address = 2131820575;

    public final static int address_picker_pick_location = 2131820577;
    public final static int address_picker_title = 2131820578;

    /**
     * Blank lines do not reliably mark gaps: address_tag_other_hint at 2131820579 follows
     * address_picker_title at 2131820578 with no gap despite the blank line, and the run carries
     * on unbroken to alert_delete_title at 2131820581.
     */
    public final static int address_tag_other_hint = 2131820579;
    public final static int alert_delete_message = 2131820580;
    public final static int alert_delete_title = 2131820581;

    /**
     * amount_positive_int, app_name and appbar_scrolling_view_behavior stand alone at 2131820583,
     * 2131820586 and 2131820589, each three above the one before, and no name here takes the two
     * values between each pair.
     */
    public final static int amount_positive_int = 2131820583;

    public final static int app_name = 2131820586;

    public final static int appbar_scrolling_view_behavior = 2131820589;
    public final static int ask_assistant = 2131820591;
    public final static int autostart_error = 2131820592;
    public final static int bottom_sheet_behavior = 2131820594;

    public final static int cancel = 2131820597;
    public final static int character_counter_content_description = 2131820599;
    public final static int character_counter_pattern = 2131820600;
    public final static int checking_location_permission_setting = 2131820601;
    public final static int clear = 2131820603;

    public final static int clear_history = 2131820604;
    /**
     * The common_ names run without a gap from 2131820609 and, carrying on through
     * copied_to_clipboard and could_not_find_settings, end at 2131820628, twenty names in all.
     * Before the run, clear_history sits five lower at 2131820604, and after it current_day_tag
     * skips to 2131820630.
     */
    public final static int common_google_play_services_enable_button = 2131820609;
    public final static int common_google_play_services_enable_text = 2131820610;
    public final static int common_google_play_services_enable_title = 2131820611;
    public final static int common_google_play_services_install_button = 2131820612;
    public final static int common_google_play_services_install_text = 2131820613;
    public final static int common_google_play_services_install_title = 2131820614;
    public final static int common_google_play_services_notification_channel_name = 2131820615;
    public final static int common_google_play_services_notification_ticker = 2131820616;
    public final static int common_google_play_services_unknown_issue = 2131820617;
    public final static int common_google_play_services_unsupported_text = 2131820618;
    public final static int common_google_play_services_update_button = 2131820619;
    public final static int common_google_play_services_update_text = 2131820620;
    public final static int common_google_play_services_update_title = 2131820621;
    public final static int common_google_play_services_updating_text = 2131820622;
    public final static int common_google_play_services_wear_update_text = 2131820623;
    public final static int common_open_on_phone = 2131820624;
    public final static int common_signin_button_text = 2131820625;
    public final static int common_signin_button_text_long = 2131820626;
    public final static int copied_to_clipboard = 2131820627;
    public final static int could_not_find_settings = 2131820628;
    public final static int current_day_tag = 2131820630;
    public final static int deeplink_channel_error = 2131820632;
    public final static int deeplink_error = 2131820633;
    public final static int delete_chat = 2131820635;
    public final static int done_all_caps = 2131820637;

    /**
     * error_invalid_mqtt_url at 2131820646 is nine above done_all_caps at 2131820637, so
     * 2131820638 to 2131820645 belong to no name here.
     */
    public final static int error_invalid_mqtt_url = 2131820646;

    public final static int everyones_personal_assistant = 2131820650;

    public final static int fab_transformation_scrim_behavior = 2131820651;
    public final static int fab_transformation_sheet_behavior = 2131820652;

    /**
     * The feedback_ names start an unbroken run of sixteen at 2131820658 that continues through
     * fetch_suggestions_failure and the three fetching_ names to 2131820673. Within it
     * feedback_thank_suggestion is at position 10 counted from zero, so 2131820658 + 10 =
     * 2131820668. flat_no_text_hint then resumes three higher, at 2131820676.
     */
    public final static int feedback_bad = 2131820658;
    public final static int feedback_email_hint = 2131820659;
    public final static int feedback_howImprove = 2131820660;
    public final static int feedback_loved_it = 2131820661;
    public final static int feedback_needs_improvement = 2131820662;
    public final static int feedback_not_satisfactory = 2131820663;
    public final static int feedback_preset_others = 2131820664;
    public final static int feedback_rate_response = 2131820665;
    public final static int feedback_really_good = 2131820666;
    public final static int feedback_share_response = 2131820667;
    public final static int feedback_thank_suggestion = 2131820668;
    public final static int feedback_wrong = 2131820669;
    public final static int fetch_suggestions_failure = 2131820670;
    public final static int fetching_locality = 2131820671;
    public final static int fetching_location = 2131820672;
    public final static int fetching_suggestions = 2131820673;
    public final static int flat_no_text_hint = 2131820676;

    public final static int form_attached = 2131820678;
    public final static int generic_error_retry = 2131820683;
    public final static int geocoder_not_available = 2131820684;
    public final static int give_feedback = 2131820686;
    /**
     * got_it at 2131820692 is followed directly by welraro_accept_call at 2131820693, so the
     * welraro_ block continues the value sequence with no gap. The block sits between got_it and
     * hide_bottom_view_on_scroll_behavior because of its values, not its spelling.
     */
    public final static int got_it = 2131820692;
    /**
     * The welraro_ names run from 2131820693 to 2131820768. The sequence skips 2131820748 between
     * welraro_save_success_prompt and welraro_search_no_result, so a name's place in the list does
     * not give its value.
     */
    public final static int welraro_accept_call = 2131820693;
    public final static int welraro_add_address = 2131820694;
    public final static int welraro_address_unavailable = 2131820695;
    public final static int welraro_advertisement_tag = 2131820696;
    public final static int welraro_analytics_screen_name_inbox = 2131820697;
    public final static int welraro_analytics_screen_name_offers = 2131820698;
    public final static int welraro_call_duration = 2131820699;
    public final static int welraro_call_duration_start = 2131820700;
    public final static int welraro_call_snoozed = 2131820701;
    public final static int welraro_caller_name = 2131820702;
    public final static int welraro_calling_screen_cancel_reminder = 2131820703;
    public final static int welraro_calling_screen_cancel_reminder_message = 2131820704;
    public final static int welraro_cd_feedback_given = 2131820705;
    public final static int welraro_cd_forms_parent = 2131820706;
    public final static int welraro_cd_hsl_tab_list = 2131820707;
    public final static int welraro_cd_system_message = 2131820708;
    public final static int welraro_cd_taskbox = 2131820709;
    public final static int welraro_cd_text_business_message = 2131820710;
    public final static int welraro_cd_text_user_message = 2131820711;
    public final static int welraro_cd_typing_indicator = 2131820712;
    public final static int welraro_confirm_location = 2131820713;
    public final static int welraro_decline_call = 2131820714;
    public final static int welraro_download_text = 2131820715;
    public final static int welraro_edit_success_prompt = 2131820716;
    public final static int welraro_error_area_missing = 2131820717;
    public final static int welraro_error_area_missing_wrong = 2131820718;
    public final static int welraro_error_details_missing = 2131820719;
    public final static int welraro_error_pincode_invalid = 2131820720;
    public final static int welraro_failed_to_load_offers = 2131820721;
    public final static int welraro_feedback_given = 2131820722;
    public final static int welraro_feedback_how_was_your_experience = 2131820723;
    public final static int welraro_feedback_popup_negative = 2131820724;
    public final static int welraro_feedback_popup_note = 2131820725;
    public final static int welraro_feedback_popup_positive = 2131820726;
    public final static int welraro_file_name = 2131820727;
    public final static int welraro_font_light = 2131820728;
    public final static int welraro_font_medium = 2131820729;
    public final static int welraro_font_regular = 2131820730;
    public final static int welraro_incorrect_attribute_value = 2131820731;
    public final static int welraro_init_error = 2131820732;
    public final static int welraro_init_network_error = 2131820733;
    public final static int welraro_location_on_map = 2131820734;
    public final static int welraro_missed_call = 2131820735;
    public final static int welraro_no_more_offers = 2131820736;
    public final static int welraro_no_more_transactions = 2131820737;
    public final static int welraro_no_offers_found = 2131820738;
    public final static int welraro_no_transaction_found = 2131820739;
    public final static int welraro_notification_channel_desc = 2131820740;
    public final static int welraro_notification_channel_id = 2131820741;
    public final static int welraro_notification_channel_title = 2131820742;
    public final static int welraro_offers_count = 2131820743;
    public final static int welraro_oops = 2131820744;
    public final static int welraro_opening_settings = 2131820745;
    public final static int welraro_ping_text = 2131820746;
    public final static int welraro_save_success_prompt = 2131820747;
    public final static int welraro_search_no_result = 2131820749;
    public final static int welraro_share_email_subject = 2131820750;
    public final static int welraro_share_link = 2131820751;
    public final static int welraro_share_text = 2131820752;
    public final static int welraro_signup_error = 2131820753;
    public final static int welraro_slide_up = 2131820754;
    public final static int welraro_speed_test_failed = 2131820755;
    public final static int welraro_taskbox_footer = 2131820756;
    public final static int welraro_testing_internet_speed = 2131820757;
    public final static int welraro_upload_text = 2131820758;
    public final static int welraro_url = 2131820759;
    public final static int welraro_user_authentication_loading_message = 2131820760;
    public final static int welraro_user_not_logged = 2131820761;
    public final static int welraro_username_alternative = 2131820762;
    public final static int welraro_view_less = 2131820763;
    public final static int welraro_view_more = 2131820764;
    public final static int welraro_voice_error_generic = 2131820765;
    public final static int welraro_voice_error_network = 2131820766;
    public final static int welraro_voice_error_no_match = 2131820767;
    public final static int welraro_voice_permission = 2131820768;
    /**
     * hide_bottom_view_on_scroll_behavior takes 2131820770, two above welraro_voice_permission at
     * 2131820768, so 2131820769 belongs to no name here.
     */
    public final static int hide_bottom_view_on_scroll_behavior = 2131820770;
    /**
     * hint_type_order, home and the five image_ names form an unbroken run of seven, from
     * 2131820773 to 2131820779. keep_calm then starts a second run at 2131820783 that the five
     * label_btn_ names extend to 2131820788, so label_btn_send is 2131820783 + 5.
     */
    public final static int hint_type_order = 2131820773;
    public final static int home = 2131820774;
    public final static int image_attachment_received = 2131820775;
    public final static int image_attachment_sent = 2131820776;
    public final static int image_downloading = 2131820777;
    public final static int image_loading_error = 2131820778;
    public final static int image_saved = 2131820779;
    public final static int keep_calm = 2131820783;
    public final static int label_btn_cancel = 2131820784;
    public final static int label_btn_clear = 2131820785;
    public final static int label_btn_done = 2131820786;
    public final static int label_btn_select_all = 2131820787;
    public final static int label_btn_send = 2131820788;
    public final static int language_switch_error_string = 2131820792;
    public final static int language_switch_progress_text = 2131820793;
    public final static int lorem_ipsum = 2131820796;

    public final static int menu_pager_indicator_text = 2131820797;
    public final static int message_hint = 2131820799;

    public final static int message_not_sent = 2131820801;

    public final static int msg_do_not_have_permission = 2131820803;
    public final static int mtrl_chip_close_icon_content_description = 2131820804;

    public final static int name_of_the_person_to_call = 2131820805;
    public final static int network_failure = 2131820807;
    public final static int network_failure_subtext = 2131820808;

    public final static int no_network_error = 2131820812;
    public final static int no_options_available = 2131820813;

    public final static int not_connected = 2131820816;
    public final static int note_msg_location_denied = 2131820818;
    public final static int note_msg_location_not_found = 2131820819;
    public final static int note_msg_location_success = 2131820820;
    public final static int okay = 2131820822;
    public final static int oops_something_went_wrong = 2131820824;
    public final static int other = 2131820827;
    /**
     * password_toggle_content_description at 2131820839 lies twelve above other at 2131820827.
     * That gap, matched only by the one from powered_by at 2131820861 to rate_app at 2131820873,
     * is the widest between neighbouring values anywhere in the class.
     */
    public final static int password_toggle_content_description = 2131820839;
    public final static int path_password_eye = 2131820840;
    public final static int path_password_eye_mask_strike_through = 2131820841;
    public final static int path_password_eye_mask_visible = 2131820842;
    public final static int path_password_strike_through = 2131820843;
    /**
     * phone_number through playstore_web_url form an unbroken run of twelve, from 2131820847 to
     * 2131820858, which holds all eight places_ names at 2131820849 to 2131820856.
     * please_try_again then skips to 2131820860.
     */
    public final static int phone_number = 2131820847;
    public final static int placeholder = 2131820848;
    public final static int places_autocomplete_clear_button = 2131820849;
    public final static int places_autocomplete_label = 2131820850;
    public final static int places_autocomplete_no_results_for_query = 2131820851;
    public final static int places_autocomplete_search_hint = 2131820852;
    public final static int places_cancel = 2131820853;
    public final static int places_powered_by_google = 2131820854;
    public final static int places_search_error = 2131820855;
    public final static int places_try_again = 2131820856;
    public final static int playstore_custom_url = 2131820857;
    public final static int playstore_web_url = 2131820858;
    public final static int please_try_again = 2131820860;
    public final static int powered_by = 2131820861;
    public final static int rate_app = 2131820873;
    public final static int rate_welraro = 2131820874;
    public final static int repeat = 2131820877;
    public final static int response_with_title = 2131820880;
    public final static int retry = 2131820881;
    public final static int rush_hour = 2131820885;
    public final static int save = 2131820886;
    public final static int search_duplicate_message = 2131820889;
    public final static int search_menu_title = 2131820890;
    public final static int select_language = 2131820892;
    public final static int send = 2131820893;
    public final static int sending = 2131820894;
    public final static int settings_cancel = 2131820898;
    public final static int settings_ok = 2131820899;
    public final static int share_app = 2131820900;
    public final static int share_welraro = 2131820901;
    public final static int share_receipt_via = 2131820902;
    /**
     * The fifteen smart_action_ names run without a gap from 2131820908 to 2131820922, six above
     * share_receipt_via at 2131820902. A value here is 2131820908 plus the name's position counted
     * from zero, so smart_action_payment, at position 7, is 2131820915.
     */
    public final static int smart_action_call = 2131820908;
    public final static int smart_action_download = 2131820909;
    public final static int smart_action_email = 2131820910;
    public final static int smart_action_feedback = 2131820911;
    public final static int smart_action_link = 2131820912;
    public final static int smart_action_locations = 2131820913;
    public final static int smart_action_maps = 2131820914;
    public final static int smart_action_payment = 2131820915;
    public final static int smart_action_rate = 2131820916;
    public final static int smart_action_recharge = 2131820917;
    public final static int smart_action_settings = 2131820918;
    public final static int smart_action_share_address = 2131820919;
    public final static int smart_action_text = 2131820920;
    public final static int smart_action_thumb_text = 2131820921;
    public final static int smart_action_update = 2131820922;
    public final static int something_went_wrong = 2131820924;
    public final static int speed_test_default_value = 2131820925;
    public final static int status_bar_notification_info_overflow = 2131820927;
    public final static int submit = 2131820928;

    public final static int tap_to_pay = 2131820933;
    public final static int tap_to_pick_your_location = 2131820934;
    public final static int taskbox_default_header = 2131820935;
    public final static int taskbox_title = 2131820936;
    public final static int test_url = 2131820939;
    public final static int title_activity_display_address_list_dialog = 2131820942;

    /**
     * try_again at 2131820950 is eight above title_activity_display_address_list_dialog at
     * 2131820942, so 2131820943 to 2131820949 belong to no name here.
     */
    public final static int try_again = 2131820950;
    public final static int update_now_button_text = 2131820951;

    /**
     * work, yes and your_area close the class with 2131820956 to 2131820958, and your_area holds
     * the largest value. An int reaches at most 2147483647, which leaves 2147483647 - 2131820958 =
     * 15662689 above it; a literal past that limit would not compile as an int initialiser.
     */
    public final static int work = 2131820956;
    public final static int yes = 2131820957;
    public final static int your_area = 2131820958;
}
