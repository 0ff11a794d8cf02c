/*
 * Gives each layout an int constant equal to the R field of the same name, so layouts can be named
 * through this class. It has one constant per layout and no methods; adding a layout means adding
 * one line whose left name and R field match.
 */
package ai.welraro.android.sdk;

/**
 * Aliases for the layout resource ids, equal to their R fields.
 */
public final class LayoutRes {
    /**
     * Names are sorted by character code, so the unprefixed names come first only because their
     * first letters precede 'w'; keep that order when adding one.
     */
    public static final int carousel_hsl_row = R.layout.carousel_hsl_row;
    public static final int empty_holder = R.layout.empty_holder;
    public static final int fragment_taskbox = R.layout.fragment_taskbox;
    public static final int haptiklib_share_item = R.layout.haptiklib_share_item;
    public static final int hsl_tabbed_list_ui = R.layout.hsl_tabbed_list_ui;
    public static final int improvement_fragment = R.layout.improvement_fragment;
    public static final int pager_item_full_menu = R.layout.pager_item_full_menu;
    public static final int pager_item_restaurant_menu = R.layout.pager_item_restaurant_menu;
    public static final int picker_entry = R.layout.picker_entry;
    public static final int progress_dialog_layout = R.layout.progress_dialog_layout;
    /**
     * quick_reply_holder precedes quick_reply_single_item because 'h' sorts before 's'.
     */
    public static final int quick_reply_holder = R.layout.quick_reply_holder;
    public static final int quick_reply_single_item = R.layout.quick_reply_single_item;
    public static final int slot_item_view_ui = R.layout.slot_item_view_ui;
    public static final int smart_action_container = R.layout.smart_action_container;
    public static final int smart_action_image = R.layout.smart_action_image;
    public static final int smart_action_with_multiple_cta = R.layout.smart_action_with_multiple_cta;
    public static final int smart_action_with_text = R.layout.smart_action_with_text;
    public static final int tabbed_list_single_ui = R.layout.tabbed_list_single_ui;
    /**
     * task_box_anything_row precedes taskbox_header because '_' has a lower character code than
     * 'b'.
     */
    public static final int task_box_anything_row = R.layout.task_box_anything_row;
    public static final int taskbox_header = R.layout.taskbox_header;
    public static final int text_entry = R.layout.text_entry;
    public static final int two_text_tab = R.layout.two_text_tab;
    public static final int user_emot_view = R.layout.user_emot_view;
    public static final int user_message = R.layout.user_message;
    public static final int view_hsl_cta = R.layout.view_hsl_cta;
    /**
     * view_hsl_cta precedes viewholder_feedback for the same reason: '_' sorts before 'h'.
     */
    public static final int viewholder_feedback = R.layout.viewholder_feedback;
    /**
     * From here on every name starts with welraro_, and the block is sorted by what follows that
     * prefix.
     */
    public static final int welraro_activity_agent_details = R.layout.welraro_activity_agent_details;
    public static final int welraro_activity_carousel_detail = R.layout.welraro_activity_carousel_detail;
    public static final int welraro_activity_full_screen_menu = R.layout.welraro_activity_full_screen_menu;
    public static final int welraro_activity_location = R.layout.welraro_activity_location;
    public static final int welraro_activity_restaurant_detail = R.layout.welraro_activity_restaurant_detail;
    public static final int welraro_activity_sync_and_signup = R.layout.welraro_activity_sync_and_signup;
    public static final int welraro_business_form = R.layout.welraro_business_form;
    public static final int welraro_business_message = R.layout.welraro_business_message;
    /**
     * A name that extends another, as this one extends welraro_business_message, sorts right after
     * it.
     */
    public static final int welraro_business_message_typing = R.layout.welraro_business_message_typing;
    public static final int welraro_carousel_container = R.layout.welraro_carousel_container;
    public static final int welraro_date_picker_dialog = R.layout.welraro_date_picker_dialog;
    public static final int welraro_dialog_broken_deeplink = R.layout.welraro_dialog_broken_deeplink;
    public static final int welraro_dialog_emoji = R.layout.welraro_dialog_emoji;
    public static final int welraro_dialog_share = R.layout.welraro_dialog_share;
    public static final int welraro_feedback_comment_view = R.layout.welraro_feedback_comment_view;
    public static final int welraro_fragment_get_feedback = R.layout.welraro_fragment_get_feedback;
    public static final int welraro_fragment_negative_feedback = R.layout.welraro_fragment_negative_feedback;
    public static final int welraro_fragment_rate_feedback = R.layout.welraro_fragment_rate_feedback;
    public static final int welraro_fragment_share_feedback = R.layout.welraro_fragment_share_feedback;
    public static final int welraro_fragment_thank = R.layout.welraro_fragment_thank;
    public static final int welraro_language_list_display_item = R.layout.welraro_language_list_display_item;
    /**
     * welraro_language_list_display_item precedes this entry because 'i' sorts before 'v'.
     */
    public static final int welraro_language_list_display_view = R.layout.welraro_language_list_display_view;
    public static final int welraro_shortcut_created_dialog = R.layout.welraro_shortcut_created_dialog;
    public static final int welraro_signup_progress_view = R.layout.welraro_signup_progress_view;
    public static final int welraro_speed_test_message = R.layout.welraro_speed_test_message;
    public static final int welraro_system_message_item = R.layout.welraro_system_message_item;
    /**
     * The last entry; any new name that sorts after welraro_time_picker_dialog goes below it.
     */
    public static final int welraro_time_picker_dialog = R.layout.welraro_time_picker_dialog;
}
