/*
 * Routes analytics events and user properties from the SDK to one AnalyticsSendCallback that is
 * installed through init and held in a static field. Callers start an event with log, chain
 * addPair calls on the returned Builder, optionally mark it as a KPI, and finish with send, which
 * hands the whole builder to the callback. The static helpers for user details, exceptions,
 * notification extras and quick-reply events forward to the same callback. Every helper checks the
 * callback for null first, so nothing is forwarded until init has been called with a non-null
 * callback.
 */
package co.welraro.sdk.analytics;

import android.os.Bundle;
import android.text.TextUtils;

import co.welraro.sdk.WelraroSingleton;
import co.welraro.sdk.database.Business;
import co.welraro.sdk.model.Actionable;
import co.welraro.sdk.model.WalletDetails;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members: string constants for event names, parameter keys, values and
 * user-detail keys, plus helpers that forward to the shared callback. Several constants share a
 * string, for example PARAM_COUNT and PARAM_FAVOURITES_PRESELECTION_COUNT are both "Count", so
 * adding both to one builder leaves only the later value.
 */
@SuppressWarnings("unused")
public class Analytics {

    /**
     * Event names are passed to log and reach the callback as the builder's EVENT_NAME, exactly as
     * spelled here.
     */
    public static final String EVENT_LOCATION_PERMISSION_RECEIVED = "Location_Permission_Received";
    public static final String EVENT_RECHARGE_PROCEED_TAPPED = "Recharge_Proceed_Tapped";
    public static final String EVENT_RECHARGE_CHAT_NOW_CLICKED = "Chat_Now_Tapped";
    public static final String EVENT_RECHARGE_REPEAT_TAPPED = "Recharge_Repeat_Tapped";
    public static final String EVENT_MESSAGE_RECEIVED = "Message_Received";
    public static final String EVENT_MESSAGE_SENDING_ATTEMPTED = "Message_Sending_Attempted";
    public static final String EVENT_FEEDBACK_SUBMITTED = "Feedback_Submitted";
    public static final String EVENT_USER_PROFILE_CHANGED = "User_Profile_Edited";
    public static final String EVENT_RESEND_ATTEMPTED = "Message_Resend_Attempted";
    public static final String EVENT_INBOX_MESSAGE_CLICKED = "Channel_Tapped";
    public static final String EVENT_BANNER_TAPPED = "Banner_Tapped";
    public static final String EVENT_QUEUE_COMPLETED = "Queue_Completed";
    public static final String EVENT_TASK_COMPLETED = "Task_Completed";
    public static final String EVENT_TASK_TAPPED = "Task_Tapped";
    public static final String EVENT_LOCATION_UPDATED = "Location_Updated";
    public static final String EVENT_CHANNEL_ENTERED = "Channel_Entered";
    public static final String EVENT_WALLET_ADD_FUND_ATTEMPTED = "Wallet_Add_Funds_Attempted";
    public static final String EVENT_WALLET_ADD_FUND_SUCCESS = "Wallet_Add_Funds_Successful";
    public static final String EVENT_OTP_VERIFICATION_FAILED = "OTP_Verification_Failed";
    public static final String EVENT_NOTIFICATION_OPEN = "Notification_Opened";
    public static final String EVENT_FORM_FIELD_TYPES = "Form_Field_Types";
    public static final String EVENT_FORM_FIELD_TAPPED = "Form_Field_Tapped";
    public static final String EVENT_THUMBS_UP_SENDING_ATTEMPTED = "Thumbs_Up_Sending_Attempted";
    public static final String EVENT_TAB_LIST_SHOWN = "Tab_List_Shown";
    public static final String EVENT_TAB_LIST_CTA_TAPPED = "Tab_List_CTA_Tapped";
    public static final String EVENT_TAB_LIST_SWITCHED = "Tab_List_Tab_Switched";
    public static final String EVENT_TAB_OPTION_SELECTED = "Tab_Option_Selected";
    public static final String EVENT_TRAFFIC_QUEUE_COMPLETE = "Traffic_Queue_Complete";
    public static final String EVENT_CARD_ADD_SUCCESS = "Add_Payment_Card";
    public static final String EVENT_REMOVE_PAYMENT_CARD = "Remove_Payment_Card";
    public static final String EVENT_CHAT_DELETED = "Chat_Deleted";
    public static final String EVENT_CITY_FILLED = "City_Filled";
    public static final String EVENT_MOBILE_NUMBER_FILLED = "Mobile_Number_Filled";
    public static final String EVENT_OTP_PHONE_NUMBER_EDITED = "OTP_Phone_Number_Edited";
    public static final String EVENT_RESEND_OTP_TAPPED = "Resend_OTP_Tapped";
    public static final String EVENT_CAROUSEL_SHOWN = "Carousel_Shown";
    public static final String EVENT_CAROUSEL_TAPPED = "Carousel_Tapped";
    public static final String EVENT_CAROUSEL_DETAILS_PAGE_TAPPED = "Carousel_Details_Page_Activity";
    public static final String EVENT_CAROUSEL_CTA_TAPPED = "Carousel_CTA_Tapped";
    public static final String EVENT_GENIUS_MODE_TRIGGERED = "Genius_Mode_Triggered";
    public static final String EVENT_GENIUS_MODE_CHANGE = "Genius_Mode_Changed";
    public static final String EVENT_TUTORIAL_STEP_COMPLETED = "Tutorial_Step_Completed";
    public static final String EVENT_GENIUS_SUBSCRIPTION = "Genius_Subscription";
    public static final String EVENT_SIGN_UP_COMPLETED = "Sign_Up_Completed";
    public static final String EVENT_ATTACHMENT_PIN_TAPPED = "Attachment_Icon_Tapped";
    public static final String EVENT_ATTACHMENT_OPTION_TAPPED = "Attachment_Option_Tapped";
    public static final String EVENT_ATTACHMENT_SENT = "Attachment_Sent";
    public static final String EVENT_LOCATION_BAR_TAPPED = "Location_Bar_Tapped";
    public static final String EVENT_LOCATION_BAR_SHOWN = "Location_Bar_Shown";
    public static final String EVENT_APP_UPDATED = "App_Updated";
    public static final String EVENT_MANAGE_FAVOURITES_TAPPED = "Manage_Favourites_Tapped";
    public static final String EVENT_FAVOURITE_TAPPED = "Favourite_Tapped";
    public static final String EVENT_FAVOURITE_PRESELECTED = "Favourites_Preselected";
    public static final String EVENT_FORM_SUBMITTED = "Form_Submitted";
    public static final String EVENT_FORM_DATA_SUBMITTED = "Form_Data_Entered";
    public static final String EVENT_FAVOURITE_EDITED = "Favourite_Edited";
    public static final String EVENT_SEARCH_ATTEMPTED = "Search_Attempted";
    public static final String EVENT_PERPETUAL_TUTORIAL_DISMISS = "Perpetual_Taskbox_Button_Tutorial_Dismissed";
    public static final String EVENT_PERPETUAL_TASKBOX_TAPPED = "Perpetual_Taskbox_Button_Tapped";
    public static final String EVENT_PERPETUAL_TASKBOX_BUTTON_TUTORIAL = "Perpetual_Taskbox_Button_Tutorial_Shown";
    public static final String EVENT_FORM_SEARCH_RESULT_TAPPED = "Form_Search_Result_Tapped";
    public static final String EVENT_RATE_WELRARO_TAPPED = "Rate_Welraro_Tapped";
    public static final String EVENT_SHARE_APP = "Share_App";
    public static final String EVENT_FAB_VIEW_ALL_TAPPED = "FAB_View_All";
    public static final String EVENT_FAB_BUTTON_TAPPED = "FAB_Button";
    public static final String EVENT_FAB_TOP_TASK = "FAB_Top_Task";
    public static final String EVENT_ASSISTANT_PROFILE_TAPPED = "Assistant_Profile_Tapped";
    public static final String EVENT_HOME_SCREEN_ACTIVITY = "Home_Screen_Activity";
    public static final String EVENT_ADDRESS_ACTIVITY = "Address_Activity";
    public static final String EVENT_SMART_ACTION_ACTIVITY = "Smart_Action_Activity";
    public static final String EVENT_ONBOARDING_ACTIVITY = "Onboarding_Activity";
    public static final String EVENT_PERMISSIONS_ACTIVITY = "Permissions_Activity";
    public static final String EVENT_ORDER_RECEIPTS_ACTIVITY = "Order_Receipts_Activity";
    public static final String EVENT_SEARCH_ACTIVITY = "Search_Activity";
    public static final String EVENT_ZOMATO_SDK_ACTIVITY = "Zomato_SDK_Activity";
    public static final String EVENT_MOVIE_SHOWTIMES_SCREEN = "Movie_Showtimes_Screen";
    public static final String EVENT_LOCATION_BLOCKER_ACTIVITY = "Location_Blocker_Activity";
    public static final String EVENT_SHIPPING_DETAILS_SCREEN = "Shipping_Details_Screen";
    /**
     * Although it sits among the event names, this is a parameter key meant for addPair.
     */
    public static final String PARAM_TUTORIAL_NAME = "Tutorial_Name";

    /**
     * Private because only the two quick-reply helpers below use it; callers outside the class log
     * quick-reply activity through those helpers instead.
     */
    private static final String EVENT_QR_ACTIVITY = "Quick_Replies_Activity";

    /**
     * VALUE_ constants are values for addPair, not keys; each is a plain string stored under
     * whatever key the caller picks.
     */
    public static final String VALUE_LOCATION_TOOLBAR = "Location_Toolbar";
    public static final String VALUE_LOCATION_SNAKCBAR = "Location_Snackbar";
    public static final String VALUE_LOCATION_SNACKBAR_SHOWN = "Location_Snackbar_Shown";
    public static final String VALUE_RESTAURANT_PAGE_ENTERED = "Restaurant_Page_Entered";
    public static final String VALUE_CART_PAGE_ENTERED = "Cart_Page_Entered";
    public static final String VALUE_ADDRESS_PAGE_ENTERED = "Address_Page_Entered";
    public static final String VALUE_ADD_ADDRESS_PAGE_ENTERED = "Add_Address_Page_Entered";
    public static final String VALUE_CHECKOUT_PAGE_ENTERED = "Checkout_Page_Entered";
    public static final String VALUE_PAYMENT_ATTEMPTED = "Payment_Attempted";
    public static final String VALUE_PAYMENT_COMPLETED = "Payment_Completed";
    public static final String VALUE_RECEIPT_SHOWN = "Receipt_Shown";
    public static final String VALUE_RECEIPT_CTA_TAPPED = "Receipt_CTA_Tapped";
    public static final String VALUE_ADDRESS_SAVED = "Address_Saved";
    public static final String VALUE_FAVOURITE_TUTORIAL = "Favourites_Tutorial";
    public static final String VALUE_PROFILE = "Profile";
    public static final String VALUE_LIVE = "Live";
    public static final String VALUE_EXPIRED = "Expired";

    /**
     * Keys for setUserDetail, which stores them on the callback as user properties rather than
     * event parameters.
     */
    public static final String USER_LANGUAGE_CODE = "User_Language_Code";
    /**
     * Ends in an underscore, unlike the other keys in this group.
     */
    public static final String USER_DETAIL_SUBSCRIBE = "Subscribed_for_";
    public static final String USER_DETAIL_SUBSCRIPTIONS = "Subscriptions";
    public static final String USER_DETAIL_CITY = "CITY";
    public static final String USER_DETAIL_GENDER = "GENDER";
    public static final String USER_DETAIL_DOB = "DOB";

    /**
     * WHERE_ values name the screen a tap or search came from.
     */
    public static final String WHERE_SEARCH = "Search";
    public static final String WHERE_HOME = "Home_Page";
    public static final String WHERE_INBOX = "Inbox";
    public static final String WHERE_MESSAGE = "Message_Page";
    public static final String WHERE_NOTIFICATION = "Notification";

    /**
     * Shared by every static helper and every Builder.send; while it is null all of them do
     * nothing, and a later init call replaces it for all later calls.
     */
    private static AnalyticsSendCallback mCallback;

    /**
     * PARAM_ACTION_TYPE and ACTION_TYPE below hold the same string, so they address the same slot
     * in a builder.
     */
    public static final String PARAM_ACTION_TYPE = "Action_Type";
    public static final String PARAM_PAYMENT_TYPE = "Payment_Type";
    public static final String PARAM_SEARCH_STRING = "Search_String";
    public static final String PARAM_SEARCH_CONTEXT = "Search_Context";
    public static final String PARAM_ASSISTANT_NAME = "Assistant_Name";
    public static final String PARAM_SEARCH_RESULT_TYPE = "Search_Result_Type";
    public static final String PARAM_IS_FAVOURITE = "Is_Favourite";
    public static final String PARAM_FAVOURITE_POSITION = "Favourite_Position";
    public static final String PARAM_ACTION_DESTINATION = "Action_Destination";
    public static final String PARAM_NUMBER_OF_ELEMENTS = "Number_Of_Elements";
    public static final String PARAM_ACTION_DESCRIPTION = "Action_Description";
    public static final String PARAM_TASK_HAS_FORM = "Task_Has_Form";
    public static final String PARAM_TASK_ID = "Task_ID";
    public static final String PARAM_NUMBER_OF_LIST_ELEMENTS = "Number_Of_List_Elements";
    public static final String PARAM_NUMBER_OF_TABS = "Number_Of_Tabs";
    public static final String PARAM_FORM_NAME = "Form_Name";
    public static final String PARAM_TITLE_LIST_ELEMENT = "Title_List_Element";
    public static final String PARAM_FIELD_TYPES_UNFILLED = "Field_Types_Unfilled";
    public static final String PARAM_FORM_ID = "Form_Id";
    public static final String PARAM_FIELDS_UNFILLED = "Fields_Unfilled";
    public static final String PARAM_GENIUS_CHANNEL = "Genius_Channel";
    public static final String PARAM_GENIUS_TYPE = "Genius_Type";
    public static final String PARAM_ELEMENT_CONTENT = "Element_Content";
    public static final String PARAM_NUMBER_OF_ITEMS = "Number_Of_Items";
    public static final String PARAM_THEATRE_NAME = "Theatre_Name";
    public static final String PARAM_THEATRE_POSITION = "Theatre_Position";
    public static final String PARAM_DATE = "Date";
    public static final String PARAM_DATE_POSITION = "Date_Position";
    public static final String PARAM_SLOT_TIME = "Slot_Time";
    public static final String PARAM_REFERRING_APP = "Referring_App";
    public static final String PARAM_IS_HSL = "Is_HSL";
    public static final String PARAM_RECEIPT_NAME = "Receipt_Name";
    public static final String PARAM_MERCHANT_NAME = "Merchant_Name";
    public static final String PARAM_CHANNEL_ID = "Channel_ID";
    public static final String PARAM_CHANNEL_NAME = "Channel_Name";
    public static final String PARAM_FIRST_TIME_FOR_CHANNEL = "First_Time_For_Channel";
    public static final String PARAM_SMART_ACTION_TYPE = "Smart_Action_Type";
    public static final String PARAM_WHICH_SMART_ACTION = "Which_Smart_Action";
    public static final String PARAM_COUNT = "Count";
    public static final String PARAM_RATING = "Rating";
    public static final String PARAM_REASON = "Reason";
    public static final String PARAM_FEEDBACK_SOURCE = "Feedback_Source";
    public static final String PARAM_POSITION_IN_TASKBOX = "Position_In_Taskbox";
    public static final String PARAM_STATUS = "Status";
    public static final String PARAM_FIELD_NAME = "Field_Name";
    /**
     * Same string as PARAM_FIELD_NAME, so the two keys overwrite each other inside one builder.
     */
    public static final String PARAM_PROFILE_FIELD = "Field_Name";
    public static final String PARAM_CATEGORY = "Category";
    public static final String PARAM_TAB = "Tab";
    public static final String PARAM_TRIGGER = "Trigger";
    public static final String PARAM_CAPTION = "Caption";
    public static final String PARAM_OPERATOR_NAME = "Operator";
    public static final String PARAM_OPERATOR_CIRCLE = "Circle";
    public static final String PARAM_AIRPORT_CODE = "Airport_Code";
    public static final String PARAM_USER_AIRPORT_CODE = "User_Airport_Code";
    public static final String PARAM_PAYMENT_AMOUNT = "Amount";
    public static final String PARAM_PRICE = "Price";
    public static final String PARAM_SUCCESS = "Success";
    public static final String PARAM_MESSAGE_TYPE = "Message_Type";
    public static final String PARAM_UNREAD_MESSAGE = "Unread_Message";
    public static final String PARAM_ARCHIVED = "Archived";
    public static final String PARAM_PLATFORM = "Platform";
    public static final String PARAM_DISMISSING_METHOD = "Dismissing_Method";
    public static final String PARAM_METHOD = "Method";
    public static final String PARAM_CART_ITEM_COUNT = "Cart_Item_Count";
    public static final String PARAM_RESTAURANT_NAME = "Restaurant_Name";
    public static final String PARAM_RESTAURANT_LOCATION = "Restaurant_Location";
    public static final String PARAM_CITY_NAME = "City_Name";
    public static final String PARAM_FIELD_TYPE = "Field_Type";
    public static final String PARAM_ORDER_AMOUNT = "Order_Amount";
    public static final String PARAM_WAS_SUCCESSFUL = "Was_Successful";
    public static final String PARAM_WAS_ERROR = "Was_Error";
    public static final String PARAM_FAILURE_REASON = "Failure_Reason";
    public static final String PARAM_CARD_COMPANY = "Card_Company";
    public static final String PARAM_SAVED_CARD_AVAILABLE = "Saved_Card_Available";
    public static final String PARAM_ADDRESS_LOCATION = "Address_Location";
    public static final String PARAM_PAGE_NAME = "Page_Name";
    public static final String PARAM_SOURCE = "Source";
    public static final String PARAM_BANNER_NAME = "Banner_Name";
    public static final String PARAM_BANNER_ID = "Banner_ID";
    /**
     * Same string as PARAM_CHANNEL_NAME, so a banner event that sets both ends with a single
     * Channel_Name entry.
     */
    public static final String PARAM_BANNER_CHANNEL = "Channel_Name";
    public static final String PARAM_BANNER_TYPE = "Banner_Type";
    public static final String PARAM_BANNER_POSITION = "Banner_Position";
    public static final String PARAM_POSITION_IN_INBOX = "Position_In_Inbox";
    public static final String PARAM_CLJ_SCREEN_NUMBER = "CLJ_Screen_Number";
    public static final String PARAM_WAS_CLJ_SKIPPED = "Was_CLJ_Skipped";
    public static final String PARAM_INVALID_ADDRESS_COUNT = "Invalid_Address_Count";
    public static final String PARAM_VALID_ADDRESS_COUNT = "Valid_Address_Count";
    public static final String PARAM_BRANCH_METRICS_PARAMS = "Branch_Metrics_Params";
    public static final String PARAM_EDIT_SOURCE = "Edit_Source";
    public static final String PARAM_APP_VERSION = "App_Version";
    public static final String PARAM_SCREEN_NAME = "Screen_Name";
    public static final String PARAM_WAS_ACTION_PERFORMED = "Was_Action_Performed";
    public static final String PARAM_BUSINESS_NAME = "Business_Name";
    public static final String PARAM_RECHARGE_PLAN_NAME = "Plan_Name";
    public static final String PARAM_QUEUE_ENTERED = "Queue_Entered";
    public static final String PARAM_WAS_SELECTED = "Was_Preselected";
    /**
     * Same string as PARAM_COUNT.
     */
    public static final String PARAM_FAVOURITES_PRESELECTION_COUNT = "Count";
    public static final String VALUE_CHANNEL_TUTORIAL_SHOWN = "Channel_Tutorial_Shown";
    /**
     * Same string as PARAM_TYPE further down, so the two cannot hold separate values in one event.
     */
    public static final String PARAM_OPERATOR_TYPE = "Type";
    public static final String PARAM_COMPLETED_BY = "Completed_By";
    public static final String PARAM_PERMISSION_ASKED = "Permission_Asked";
    public static final String PARAM_PERMISSION_NAME = "Permission_Name";
    public static final String PARAM_STEP_NUMBER = "Step_Number";


    public static final String PARAM_THEATRE_DISTANCE = "Theatre_Distance";

    /**
     * PARAM_QR_POSITION below uses the same string.
     */
    public static final String PARAM_POSITION = "Position";
    public static final String PARAM_SHORTHAND = "Shorthand";

    public static final String PARAM_CTA_NAME = "CTA_Name";
    public static final String PARAM_CTA_DESTINATION = "CTA_Destination";
    public static final String PARAM_CTA_POSITION = "CTA_Position";
    public static final String PARAM_ENABLED = "Enabled";
    private static final String PARAM_CURRENT_LOCATION_AVAILABLE = "Current_Location_Available";

    public static final String PARAM_USER_DETAILS_FIELD_NAME = "User_Detiails_Field_Name";
    public static final String PARAM_APP_INITIATED_EVENTS = "App_Initiated_Events";
    public static final String PARAM_APP_VERSION_WHEN_FIRED = "App_Version_When_Fired";
    public static final String PARAM_WALLET_BAL = "Wallet_Balance";
    public static final String PARAM_TAB_VALUE = "Tab_Value";
    public static final String PARAM_TASK_NAME = "Task_Name";

    // Payment
    public static final String PARAM_PAYMENT_MODE = "Payment_Mode";
    /**
     * Same string as PARAM_SUCCESS.
     */
    public static final String PARAM_CITRUS_CARD_ADDED = "Success";
    public static final String PARAM_WHICH_ERROR = "Which_Error";


    public static final String PARAM_TITLES = "Titles";

    public static final String FROM_ASSISTANT_PROFILE = "Assistant_Profile";
    public static final String FROM_SMART_ACTION = "Smart_Action";
    public static final String FROM_ORDER_RECEIPT = "Order_Receipt";

    /**
     * These two keys contain a space, unlike the underscore style of the other keys;
     * logUserWalletDetails sends under WALLET_BALANCE.
     */
    public static final String WALLET_BALANCE = "Wallet Balance";
    public static final String FIRST_NAME = "First Name";

    public static final String PARAM_LOGIN_METHOD_CHOSEN = "Method_Chosen";

    public static final String PARAM_META_DATA = "Metadata";

    public static final String PARAM_TYPE = "Type";
    public static final String PARAM_OBJECT_PICKED = "Object_Picked";
    public static final String PARAM_TITLE = "Title";
    public static final String PARAM_KEY = "Key";

    // General
    public static final String PARAM_USERNAME = "Username";
    public static final String PARAM_USER_TAPS = "User_Taps";

    public static final String PARAM_ORIGIN = "Origin";

    /**
     * Private keys and values for the quick-reply events; the position and action-description
     * strings match PARAM_POSITION and PARAM_ACTION_DESCRIPTION, and QR_SHOWN matches ACTION_SHOW.
     */
    private static final String PARAM_QR_POSITION = "Position";
    private static final String PARAM_QR_ACTION_DESCRIPTION = "Action_Description";
    private static final String PARAM_QR_NUM_OF_QRS = "Number_of_Quick_Replies";
    private static final String PARAM_QR_TEXT = "Text";
    private static final String QR_SHOWN = "Shown";
    private static final String QR_TAPPED = "Tapped";

    /**
     * ACTION_SHOW and ACTION_SUBMITTED are values, and ACTION_TYPE is the key they are usually
     * paired with.
     */
    public static final String ACTION_TYPE = "Action_Type";
    public static final String CHEAPEST_PRICE = "Cheapest_Price";
    public static final String ACTION_SHOW = "Shown";
    public static final String ACTION_SUBMITTED = "Submitted";

    /**
     * Must run before any event or user detail is sent; passing null switches all forwarding off
     * again.
     */
    public static void init(AnalyticsSendCallback callback) {
        Analytics.mCallback = callback;
    }

    /**
     * Only creates a builder and records nothing; nothing reaches the callback until send is
     * called on the result.
     */
    public static Builder log(String eventName) {
        return new Builder(eventName);
    }

    /**
     * Drops null values silently, and drops everything while no callback is set; empty strings are
     * still forwarded.
     */
    public static void setUserDetail(String property, String value) {
        if (value != null && mCallback != null) {
            mCallback.setUserDetail(property, value);
        }
    }

    /**
     * Converts a non-null value with String.valueOf and hands it to the String overload, so
     * Integer 42 is stored as "42". A variable whose declared type is String binds to the other
     * overload at compile time.
     */
    public static void setUserDetail(String property, Object value) {
        if (value != null) {
            setUserDetail(property, String.valueOf(value));
        }
    }

    /**
     * Reads the balance from the shared singleton and stores it as a user property; it does
     * nothing if no wallet details are loaded yet.
     */
    public static void logUserWalletDetails() {
        WalletDetails walletdetails = WelraroSingleton.INSTANCE.getWalletDetails();
        if (walletdetails != null) {
            // The float is turned into text with String.valueOf, so a balance of 100 is stored as
            // "100.0" and 150.5 as "150.5".
            float walletAmount = walletdetails.getBalance();
            if (mCallback != null) {
                mCallback.setUserDetail(Analytics.WALLET_BALANCE, String.valueOf(walletAmount));
            }
        }
    }

    /**
     * Delegates with a null message, which the overload below treats as empty.
     */
    public static void onExceptionThrown(Throwable throwable) {
        onExceptionThrown(throwable, null);
    }

    /**
     * Picks the callback overload from the message: null or "" calls the single-argument form, and
     * any other text calls the two-argument form.
     */
    public static void onExceptionThrown(Throwable throwable, String message) {
        if (mCallback != null) {
            if (TextUtils.isEmpty(message)) {
                mCallback.onExceptionThrown(throwable);
            } else {
                mCallback.onExceptionThrown(throwable, message);
            }
        }
    }

    /**
     * Forwards the push-notification bundle unchanged and does not inspect or copy it here.
     */
    public static void sendNotificationExtras(Bundle bundle) {
        if (mCallback != null) {
            mCallback.sendPushData(bundle);
        }
    }

    /**
     * Lets the callback load or attach user data; it does nothing before init.
     */
    public static void initUserData() {
        if (mCallback != null) {
            mCallback.initUserData();
        }
    }

    /**
     * Logs a tap on one quick reply as a KPI event; position must be a valid index into
     * actionables, and business may be null.
     */
    public static void sendQRTappedEvent(Business business, List<Actionable> actionables, int position) {
        // Runs before the builder exists, so an out-of-range position or a null list throws before
        // any event is built or sent.
        String actionableString = actionables.get(position).getActionableText();

        // The int arguments are autoboxed and go through the Object overload of addPair. For
        // position 2 of 5 replies the pairs are Position="2", Number_of_Quick_Replies="5",
        // Action_Description="Tapped" and Text set to the reply's text, and ACTION becomes
        // "Position=2" and LABEL "Number_of_Quick_Replies=5".
        Builder builder = Analytics.log(EVENT_QR_ACTIVITY)
                .addPair(PARAM_QR_POSITION, position)
                .addPair(PARAM_QR_NUM_OF_QRS, actionables.size())
                .addPair(PARAM_QR_ACTION_DESCRIPTION, QR_TAPPED)
                .addPair(PARAM_QR_TEXT, actionableString);
        // A null business leaves out only the channel name; the event is still sent.
        if (business != null) {
            builder.addPair(PARAM_CHANNEL_NAME, business.getName());
        }
        // Builds and sends in one step, so this builder is never reused.
        builder.isKpi().send();
    }

    /**
     * Logs that quick replies were displayed, using the same event name as a tap but
     * Action_Description="Shown".
     */
    public static void sendQRShownEvent(Business business) {
        // No single reply applies when the list is shown, so position, count and text are all
        // filled with -1, which reaches the callback as the string "-1".
        Builder builder = Analytics.log(EVENT_QR_ACTIVITY)
                .addPair(PARAM_QR_POSITION, -1)
                .addPair(PARAM_QR_NUM_OF_QRS, -1)
                .addPair(PARAM_QR_ACTION_DESCRIPTION, QR_SHOWN)
                .addPair(PARAM_QR_TEXT, -1);
        if (business != null) {
            builder.addPair(PARAM_CHANNEL_NAME, business.getName());
        }
        builder.isKpi().send();
    }

    /**
     * Collects one event's parameters in four parallel containers so the callback can read
     * whichever form it needs. Each pair is written to all four, and the first two pairs are also
     * kept as "key=value" strings.
     */
    public static class Builder {
        /**
         * Retains state if this event has been fired or not. So that a event is not fired twice
         */
        public boolean fired = false;
        /**
         * event name
         */
        public String EVENT_NAME;
        /**
         * first added pair as "property name=property value"
         */
        public String ACTION;
        /**
         * second added pair as "property name=property value"
         */
        public String LABEL;
        /**
         * BUNDLE, HASHMAP, MAP and JSON always hold the same keys and string values; a repeated
         * key overwrites the earlier value in all four.
         */
        public Bundle BUNDLE;
        public HashMap<String, Object> HASHMAP;
        public Map<String, String> MAP;
        public JSONObject JSON;
        /**
         * Defaults to false; isKpi sets it, and nothing in this class reads it, so only the
         * callback acts on it.
         */
        public boolean IS_KPI;

        /**
         * Private, so log is the only way to get a builder; the containers are created empty here,
         * which lets addPair write to them without null checks.
         */
        private Builder(final String eventName) {
            this.EVENT_NAME = eventName;
            BUNDLE = new Bundle();
            HASHMAP = new HashMap<>();
            MAP = new HashMap<>();
            JSON = new JSONObject();
        }

        /**
         * Adds one key-value pair and returns this builder for chaining; calls with the same key
         * overwrite the stored value but never change ACTION or LABEL once they are set.
         */
        public Builder addPair(String key, String value) {
            // A null value is stored as the four-letter text "null" rather than dropped, so the
            // key still shows up in every container.
            if (value == null) {
                value = "null";
            }
            // Writes to the Bundle and both maps before the JSON object, so a JSON failure cannot
            // leave these three without the pair.
            BUNDLE.putString(key, value);
            MAP.put(key, value);
            HASHMAP.put(key, value);
            // JSONObject.put declares JSONException, for example for a null key; the exception is
            // swallowed and the pair is only missing from JSON.
            try {
                JSON.put(key, value);
            } catch (JSONException e) {
                /* Do nothing for now*/
            }
            // Only the first two calls fill ACTION and LABEL, whatever the keys; with pairs a=1,
            // b=2, c=3, ACTION is "a=1", LABEL is "b=2" and c appears only in the containers.
            // Locale.ENGLISH keeps the format independent of the device locale.
            if (ACTION == null) {
                ACTION = String.format(Locale.ENGLISH, "%s=%s", key, value);
            } else if (LABEL == null) {
                LABEL = String.format(Locale.ENGLISH, "%s=%s", key, value);
            }
            return this;
        }

        /**
         * Routes any object through String.valueOf, so 7 becomes "7", true becomes "true" and a
         * null object becomes "null" before the String overload handles it.
         */
        public Builder addPair(String key, Object value) {
            return addPair(key, String.valueOf(value));
        }

        /**
         * Returns this so it can sit anywhere in the chain before send.
         */
        public Builder isKpi() {
            this.IS_KPI = true;
            return this;
        }

        /**
         * Dispatches the event at most once per builder. The flag is set even when no callback is
         * installed, so a builder sent before init is never delivered, even if it is sent again
         * later.
         */
        public void send() {
            if (!fired && mCallback != null) {
                // Before each event the callback's user property Current_Location_Available is
                // refreshed to "true" or "false" from the singleton, so it reflects the location
                // state at the moment this event is sent.
                boolean isLocationAvailable = WelraroSingleton.INSTANCE.getUserLocation() != null;
                mCallback.setUserDetail(PARAM_CURRENT_LOCATION_AVAILABLE, Boolean.toString(isLocationAvailable));
                mCallback.send(this);
            }
            // Set after the dispatch attempt rather than inside the check, so later send calls on
            // this builder have no effect in either case.
            fired = true;
        }
    }

}
