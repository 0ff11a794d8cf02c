/*
 * Turns user and app actions (smart actions, carousels, tasks, favourites, forms, search,
 * onboarding, receipts, checkout, payments and wallet) into named analytics events, each built as
 * Analytics.log, a chain of addPair calls, then send. Many public methods are thin wrappers that
 * fix a screen name and action type and forward to a package-private hub (logCheckoutActivity,
 * logPaymentAttempted, logWalletActivity) or to the private smart-action logger. The string "-1"
 * marks an absent value throughout. Some methods read the current business or wallet details from
 * the app singleton, the user's city code from User, or a flag from Preferences instead of taking
 * them as parameters. Every method is static and holds no state. Each call sends at most one
 * event, except logSmartActionActivityForHslShown, which sends one per actionable.
 */
package co.welraro.sdk.utils;

import androidx.collection.ArrayMap;
import android.text.TextUtils;

import co.welraro.sdk.WelraroSingleton;
import co.welraro.sdk.analytics.Analytics;
import co.welraro.sdk.database.Chat;
import co.welraro.sdk.database.Task;
import co.welraro.sdk.model.Actionable;
import co.welraro.sdk.model.Form;
import co.welraro.sdk.model.FormFields;
import co.welraro.sdk.model.WalletDetails;
import co.welraro.sdk.model.payment.CouponDetail;
import co.welraro.sdk.model.payment.PaymentSmartAction;
import co.welraro.sdk.model.receipt.ReceiptModel;
import co.welraro.sdk.payment.PaymentHelper;
import co.welraro.sdk.preferences.Preferences;
import co.welraro.sdk.smartaction.SmartActionsHelper;
import co.welraro.sdk.user.User;

import java.util.List;

/**
 * Static helpers only; no instance state. Event and pair names are plain strings, so a renamed key
 * here becomes a new key in the analytics data.
 */
public class AnalyticsUtils {
    /**
     * Public values for the Action_Description pair of smart-action events. The HSL methods use
     * them, and callers of the Chat overload can pass them too.
     */
    public static final String ACTIVITY_SHOWN = "Shown";
    public static final String ACTIVITY_TAPPED = "Tapped";

    /**
     * Screen and action-type values for Wallet_Activity events, sent through logWalletActivity.
     * ACTION_TYPE_CTA_TAPPED is also used by the checkout methods.
     */
    private static final String SCREEN_NAME_WALLET_HISTORY = "Wallet_History";
    private static final String ACTION_TYPE_ENTRA_EXPANDED = "Entry_Expanded";
    private static final String ACTION_TYPE_CTA_TAPPED = "CTA_Tapped";
    private static final String SCREEN_NAME_ADD_MONEY = "Add_Money";
    private static final String ACTION_TYPE_ADD_MONEY_ERROR_SHOWN = "Add_Money_Error_Shown";

    /**
     * Screen and action-type values for Checkout_Activity events. Each checked/unchecked pair is
     * chosen by a boolean in the wrappers below.
     */
    private static final String SCREEN_NAME_CHAT_WINDOW = "Chat_Window";
    private static final String SCREEN_NAME_PAYMENT_OPTIONS = "Payment_Options";
    private static final String SCREEN_NAME_USE_WALLET = "Use_Wallet";
    private static final String ACTION_TYPE_ONE_TOUCH_PAY_CHECKED = "One_Touch_Payment_Checked";
    private static final String ACTION_TYPE_ONE_TOUCH_PAY_UNCHECKED = "One_Touch_Payment_Unchecked";
    private static final String ACTION_TYPE_USE_WELRARO_WALLET_CHECKED = "Use_Welraro_Wallet_Checked";
    private static final String ACTION_TYPE_USE_WELRARO_WALLET_UNCHECKED = "Use_Welraro_Wallet_Unchecked";
    private static final String ACTION_TYPE_PAYMENT_OPTIONS_TAPPED = "Payment_Option_Tapped";
    private static final String ACTION_TYPE_APPLY_COUPON_TAPPED = "Apply_Coupon_Tapped";
    private static final String ACTION_TYPE_COUPON_APPLIED = "Coupon_Applied";

    /**
     * Value sent as User_Taps when the wallet icon is tapped on the home screen.
     */
    private static final String USER_TAPS_VALUE_WALLET_TAPPED = "Wallet_Icon";

    /**
     * Logs a smart action that is not an HSL entry. Type and destination are passed as "-1", so
     * the private logger computes Is_HSL as false, and Position is fixed at 0.
     */
    public static void logSmartActionActivity(Chat chat, String actionDescription) {
        // The type from SmartActionsHelper is lowercased before sending, so it must be non-null.
        String smartAction = SmartActionsHelper.getSmartActionType(chat);

        logSmartActionActivity(
                actionDescription,
                smartAction.toLowerCase(),
                chat.BUSINESS.getName(),
                "-1",
                "-1",
                0);
    }

    /**
     * Sends one "Shown" event for each actionable, in list order. A null list sends nothing, and
     * an empty list also sends nothing.
     */
    public static void logSmartActionActivityForHslShown(Chat chat, List<Actionable> actionableList) {
        if (actionableList != null) {
            int position = 0;
            for (Actionable actionable : actionableList) {
                // An actionable without a URI reports "-1" as its destination. The type is always
                // taken from getType().name(), so it must be non-null.
                String actionDestination = actionable.getUri() != null ? actionable.getUri().name() : "-1";
                // position++ is post-increment, so the first actionable is sent with position 0,
                // the second with 1, and so on. The type is a real enum name, so Is_HSL comes out
                // true for every entry here.
                logSmartActionActivity(
                        AnalyticsUtils.ACTIVITY_SHOWN,
                        actionable.getActionableText(),
                        chat.BUSINESS.getName(),
                        actionable.getType().name(),
                        actionDestination,
                        position++);
            }
        }
    }

    /**
     * Tapped counterpart of the Shown method above. The caller supplies the position, which should
     * match the index used when the list was shown so the two events line up.
     */
    public static void logSmartActionActivityForHslTapped(Chat chat, Actionable actionable, int position) {
        String actionDestination = actionable.getUri() != null ? actionable.getUri().name() : "-1";
        logSmartActionActivity(
                ACTIVITY_TAPPED,
                actionable.getActionableText(),
                chat.getBusiness().getName(),
                actionable.getType().name(),
                actionDestination,
                position);
    }

    /**
     * @param actionDescription String : Shown or Tapped
     * @param whichSmartAction  String
     * @param channelName       String
     * @param smartActionType   String
     * @param actionDestination String
     * @param position          int
     */
    private static void logSmartActionActivity(
            String actionDescription,
            String whichSmartAction,
            String channelName,
            String smartActionType,
            String actionDestination,
            int position) {

        // Is_HSL is derived rather than passed in: it is false only when the type is exactly "-1".
        // Example: a type of "-1" gives false, and a type such as an enum name gives true.
        Analytics.log("Smart_Action_Activity")
                .addPair("Action_Description", actionDescription)
                .addPair("Which_Smart_Action", whichSmartAction)
                .addPair("Channel_Name", channelName)
                .addPair("Smart_Action_Type", smartActionType)
                .addPair("Action_Destination", actionDestination)
                .addPair("Is_HSL", !"-1".equals(smartActionType))
                .addPair("Position", position)
                .isKpi()
                .send();
    }

    /**
     * Logs a tapped call-to-action inside a carousel. The destination must be non-null because
     * equals is called on it.
     */
    public static void logCarouselCtaTapped(
            String source,
            int position,
            String channelName,
            String ctaDestination,
            int ctaPosition,
            String ctaName) {

        // Four Actionable.Action names are rewritten to readable labels by independent checks. Any
        // other destination is sent as received. The other overload of this method skips this
        // mapping.
        if (ctaDestination.equals(Actionable.Action.ZOMATO_VIEW.name())) {
            ctaDestination = "Zomato_SDK";
        }

        if (ctaDestination.equals(Actionable.Action.CAROUSEL_DETAIL.name())) {
            ctaDestination = "Carousel_Detail";
        }

        if (ctaDestination.equals(Actionable.Action.SHOWTIME_DETAIL.name())) {
            ctaDestination = "Showtime_Detail";
        }

        if (ctaDestination.equals(Actionable.Action.VIDEO_PLAYER.name())) {
            ctaDestination = "Video_Player";
        }

        // Position is sent as a string while CTA_Position stays an int, so the two pairs have
        // different value types in the event.
        Analytics.log("Carousel_CTA_Tapped")
                .addPair("Source", source)
                .addPair("Position", String.valueOf(position))
                .addPair("Channel_Name", channelName)
                .addPair("CTA_Destination", ctaDestination)
                .addPair("CTA_Position", ctaPosition)
                .addPair("CTA_Name", ctaName)
                .isKpi()
                .send();
    }

    /**
     * Same destination relabeling as logCarouselCtaTapped, but for a tap on the carousel itself
     * rather than one of its buttons.
     */
    public static void logCarouselTapped(
            int position,
            String channelName,
            String destination) {

        if (destination.equals(Actionable.Action.ZOMATO_VIEW.name())) {
            destination = "Zomato_SDK";
        }

        if (destination.equals(Actionable.Action.CAROUSEL_DETAIL.name())) {
            destination = "Carousel_Detail";
        }

        if (destination.equals(Actionable.Action.SHOWTIME_DETAIL.name())) {
            destination = "Showtime_Detail";
        }

        if (destination.equals(Actionable.Action.VIDEO_PLAYER.name())) {
            destination = "Video_Player";
        }

        Analytics.log("Carousel_Tapped")
                .addPair("Position", String.valueOf(position))
                .addPair("Channel_Name", channelName)
                .addPair("CTA_Destination", destination)
                .isKpi()
                .send();
    }

    /**
     * Position_In_Taskbox is sent 1-based. Example: a caller index of 0 is reported as 1. The
     * task's business must be non-null for Channel_Name.
     */
    public static void logTaskTapped(Task task, String source, int position, boolean hasForm) {
        Analytics.log("Task_Tapped")
                .addPair("Source", source)
                .addPair("Task_ID", task.getId())
                .addPair("Task_Name", task.getQuestion())
                .addPair("Position_In_Taskbox", position + 1)
                .addPair("Channel_Name", task.getBusiness().getName())
                .addPair("Task_Has_Form", hasForm)
                .addPair("User_Airport_Code", User.getUserCityCode())
                .addPair("Shorthand", task.getShortHand())
                .isKpi()
                .send();
    }

    /**
     * Was_Preselected is looked up in Preferences using the task id converted to a string. The
     * source and action type are fixed, so only rearranging from the favourites bar is reported
     * here.
     */
    public static void logEventFavouriteEdited(Task task) {
        Analytics.log("Favourite_Edited")
                .addPair("Edit_Source", "Favourites_Bar")
                .addPair("Action_Type", "Rearranged")
                .addPair("Task_Name", task.getQuestion())
                .addPair("Was_Preselected", Preferences.isPreselected(String.valueOf(task.getId())))
                .isKpi()
                .send();
    }

    /**
     * Unlike most events here, this one is not flagged with isKpi(). Id and position are sent as
     * strings.
     */
    public static void logEventFavouriteTapped(Task task, int position) {
        Analytics.log("Favourite_Tapped")
                .addPair("Task_ID", String.valueOf(task.getId()))
                .addPair("Task_Name", task.getQuestion())
                .addPair("Favourite_Position", String.valueOf(position))
                .send();
    }

    /**
     * Counts form fields by their type and sends one pair per distinct type, named by the type
     * itself. The form's field list must be non-null.
     */
    public static void logFormFieldTypes(Form form, String channelName, boolean isSubmitted) {
        // An initial capacity of 5 is only a starting size; the map grows for forms with more
        // distinct types.
        ArrayMap<String, Integer> fieldTypePairMap = new ArrayMap<>(5);
        for (FormFields field : form.getFields()) {
            String fieldKey = field.getType();
            // On submission, fields with an empty or null type are recorded once with count 0 and
            // never incremented. In every other case, an empty type is counted like any other
            // type. Example: types [text, text, ""] give text=2 and ""=1 when shown, but text=2
            // and ""=0 when submitted.
            if (isSubmitted && TextUtils.isEmpty(fieldKey)) {
                if (!fieldTypePairMap.containsKey(fieldKey)) {
                    fieldTypePairMap.put(fieldKey, 0);
                }
            } else if (fieldTypePairMap.containsKey(fieldKey)) {
                // get returns the boxed count for a key already present, so unboxing it here
                // cannot meet a missing entry.
                fieldTypePairMap.put(fieldKey, fieldTypePairMap.get(fieldKey) + 1);
            } else {
                fieldTypePairMap.put(fieldKey, 1);
            }
        }

        // The builder is kept in a variable because the per-type pairs must be appended in a loop
        // before the event is sent.
        Analytics.Builder analyticsBuilder = Analytics.log("Form_Field_Types")
                .addPair("Action_Type", isSubmitted ? "Submitted" : "Shown")
                .addPair("Channel_Name", channelName)
                .addPair("Form_Name", form.getTitle());

        // Walks the counts by index, taking each key from keyAt and its count from get. Each distinct
        // field type becomes its own pair, so the set of pair names depends on the form.
        for (int index = 0; index < fieldTypePairMap.size(); index++) {
            String fieldKey = fieldTypePairMap.keyAt(index);
            Integer count = fieldTypePairMap.get(fieldKey);
            analyticsBuilder.addPair(fieldKey, count);
        }

        // Sent only after every type count has been added, so the event carries the whole
        // breakdown at once.
        analyticsBuilder.isKpi().send();
    }

    /**
     * Home_Screen_Activity is shared with the app-initiated variant below. Each call fills only
     * one of User_Taps or App_Initiated_Events.
     */
    public static void logHomeScreenActivityForUserTaps(String userTaps) {
        Analytics.log("Home_Screen_Activity")
                .addPair("User_Taps", userTaps)
                .isKpi()
                .send();
    }

    public static void logHomeScreenActivityForAppInitiatedEvents(String appInitiatedEvents) {
        Analytics.log("Home_Screen_Activity")
                .addPair("App_Initiated_Events", appInitiatedEvents)
                .isKpi()
                .send();
    }

    /**
     * Convenience wrapper that fixes User_Taps to the wallet-icon value.
     */
    public static void logHomeScreenActivityOnWalletIconTapped() {
        logHomeScreenActivityForUserTaps(USER_TAPS_VALUE_WALLET_TAPPED);
    }

    /**
     * Search_Context separates this task search from the smart-form search below, which uses the
     * same event name.
     */
    public static void logSearchActivityTaskSearch(String searchString) {
        Analytics.log("Search_Activity")
                .addPair("Search_Context", "Task_Search")
                .addPair("Search_String", searchString)
                .isKpi()
                .send();
    }


    /**
     * Adds the form and field names so searches inside a form field can be told apart.
     */
    public static void logSearchActivitySmartForms(
            String searchString,
            String formName,
            String fieldName) {

        Analytics.log("Search_Activity")
                .addPair("Search_Context", "Smart_Forms")
                .addPair("Form_Name", formName)
                .addPair("Field_Name", fieldName)
                .addPair("Search_String", searchString)
                .isKpi()
                .send();
    }

    /**
     * Sends the permission name with what happened to it, as described by the caller.
     */
    public static void logPermissionsActivity(String permissionName, String actionDescription) {
        Analytics.log("Permissions_Activity")
                .addPair("Permission_Name", permissionName)
                .addPair("Action_Description", actionDescription)
                .isKpi()
                .send();
    }

    /**
     * Shorter overload of logCarouselCtaTapped. It sends Business_Name instead of Channel_Name and
     * skips the destination relabeling, so the two overloads give the same event different keys.
     */
    public static void logCarouselCtaTapped(String source, int ctaPosition, String businessName) {
        Analytics.log("Carousel_CTA_Tapped")
                .addPair("Source", source)
                .addPair("Position", String.valueOf(ctaPosition))
                .addPair("Business_Name", businessName)
                .isKpi()
                .send();
    }

    /**
     * Reports a completed task with fixed Completed_By and Merchant_Name values. Only the channel
     * comes from the caller.
     */
    public static void logMovieBooked(String businessName) {
        Analytics.log("Task_Completed")
                .addPair("Channel_Name", businessName)
                .addPair("Completed_By", "Self_Serve")
                .addPair("Merchant_Name", "BookMyShow")
                .isKpi()
                .send();
    }

    /**
     * Not flagged with isKpi().
     */
    public static void logCarouselDetailPageActivity(String actionDescription, String pageName) {
        Analytics.log("Carousel_Details_Page_Activity")
                .addPair("Action_Description", actionDescription)
                .addPair("Page_Name", pageName)
                .send();
    }

    /**
     * The position argument is sent under the key Count, and the carousel type under Channel_Name.
     */
    public static void logEventCarouselShown(String carouselType, int position) {
        Analytics.log("Carousel_Shown")
                .addPair("Channel_Name", carouselType)
                .addPair("Count", String.valueOf(position))
                .isKpi()
                .send();
    }

    /**
     * Returns the builder without calling send, so the caller finishes the chain; nothing in this
     * method sends the event.
     */
    public static Analytics.Builder logPageViews(String actionDescription) {
        return Analytics.log("Zomato_SDK_Activity")
                .addPair("Action_Description", actionDescription);
    }

    /**
     * Message_Type carries the raw message passed in. The failure variant below uses the same
     * event name and adds Failure_Reason.
     */
    public static void logMessageSendingAttempted(String channelName, boolean isSuccess, String rawMessage) {
        Analytics.log("Message_Sending_Attempted")
                .addPair("Channel_Name", channelName)
                .addPair("Message_Type", rawMessage)
                .addPair("Was_Successful", isSuccess)
                .isKpi()
                .send();
    }

    /**
     * Was_Successful is fixed to false here, and Failure_Reason holds the caller's reason.
     */
    public static void logMessageSendingAttemptedFailed(String channelName, String rawMessage, String reason) {
        Analytics.log("Message_Sending_Attempted")
                .addPair("Channel_Name", channelName)
                .addPair("Message_Type", rawMessage)
                .addPair("Was_Successful", false)
                .addPair("Failure_Reason", reason)
                .isKpi()
                .send();
    }

    /**
     * Only Number_Of_Tabs is numeric. Element count and cheapest price arrive already formatted as
     * strings.
     */
    public static void logTabListShown(String tabListCategory, int noOfTab, String titles, String noOfElements,
            String cheapestPrice) {
        Analytics.log("Tab_List_Shown")
                .addPair("Category", tabListCategory)
                .addPair("Number_Of_Tabs", noOfTab)
                .addPair("Titles", titles)
                .addPair("Number_Of_Elements", noOfElements)
                .addPair("Cheapest_Price", cheapestPrice)
                .isKpi()
                .send();
    }

    /**
     * Reads the header and item count from model.getData(), which must be non-null. It differs
     * from logOrderActivity only in its action description and the extra CTA_Name.
     */
    public static void logOrderActivityCTATapped(ReceiptModel model, String channelName, String ctaName) {
        Analytics.log("Order_Receipts_Activity")
                .addPair("Action_Description", "Receipt_CTA_Tapped")
                .addPair("Receipt_Name", model.getData().getHeader())
                .addPair("Channel_Name", channelName)
                .addPair("Number_Of_Items", model.getData().getTotalItemCount())
                .addPair("CTA_Name", ctaName)
                .isKpi()
                .send();
    }

    public static void logOrderActivity(ReceiptModel model, String channelName) {
        Analytics.log("Order_Receipts_Activity")
                .addPair("Action_Description", "Receipt_Shown")
                .addPair("Receipt_Name", model.getData().getHeader())
                .addPair("Channel_Name", channelName)
                .addPair("Number_Of_Items", model.getData().getTotalItemCount())
                .isKpi()
                .send();
    }

    /**
     * Identifies the field by its key and type within the form's title and id.
     */
    public static void logFormFieldTapped(Form form, String channelName, FormFields formFields) {
        Analytics.log("Form_Field_Tapped")
                .addPair("Channel_Name", channelName)
                .addPair("Form_Name", form.getTitle())
                .addPair("Form_Id", form.getId())
                .addPair("Field_Name", formFields.getKey())
                .addPair("Field_Type", formFields.getType())
                .isKpi()
                .send();
    }

    /**
     * Overload for the screens that track the CLJ flow, sending whether it was skipped and the
     * screen number.
     */
    public static void logOnboardingActivity(String actionDescription, boolean wasCljSkipped, int cljScreenNumber,
            String screenName) {
        Analytics.log("Onboarding_Activity")
                .addPair("Action_Description", actionDescription)
                .addPair("Was_CLJ_Skipped", wasCljSkipped)
                .addPair("CLJ_Screen_Number", cljScreenNumber)
                .addPair("Screen_Name", screenName)
                .isKpi()
                .send();
    }

    /**
     * Overload for user-detail fields. CLJ_Screen_Number is fixed to -1 so both onboarding
     * variants carry that key.
     */
    public static void logOnBoardingActivity(String actionDescription, String fieldName, String screenName) {
        Analytics.log("Onboarding_Activity")
                .addPair("Action_Description", actionDescription)
                .addPair("User_Detiails_Field_Name", fieldName)
                .addPair("Screen_Name", screenName)
                .addPair("CLJ_Screen_Number", -1)
                .isKpi()
                .send();
    }

    /**
     * Sends the action, screen and field name for address screens.
     */
    public static void logAddressActivity(String actionDescription, String screenName, String fieldName) {
        Analytics.log("Address_Activity")
                .addPair("Action_Description", actionDescription)
                .addPair("Screen_Name", screenName)
                .addPair("Field_Name", fieldName)
                .isKpi()
                .send();
    }

    /**
     * The caller's payment option is sent under Payment_Type.
     */
    public static void logShippingDetailActivity(String actionDescription, String paymentOption) {
        Analytics.log("Shipping_Details_Screen")
                .addPair("Action_Description", actionDescription)
                .addPair("Payment_Type", paymentOption)
                .isKpi()
                .send();
    }

    /**
     * Sends the rating with where the feedback was given and which assistant it was for.
     */
    public static void logFeedBackGiven(
            String channelName,
            int rating,
            String feedbackSource,
            String assistantName) {

        Analytics.log("Feedback_Submitted")
                .addPair("Channel_Name", channelName)
                .addPair("Rating", rating)
                .addPair("Feedback_Source", feedbackSource)
                .addPair("Assistant_Name", assistantName)
                .isKpi()
                .send();
    }

    /**
     * The channel comes from the current business in WelraroSingleton, not from a parameter. An
     * empty product name is sent as "-1", the placeholder this class uses for absent values.
     */
    public static void logOneTouchPaymentChecked(boolean isOneTouchPayChecked, String ctaName,
            PaymentSmartAction paymentSmartAction) {

        // The singleton's current business must be set, because its name is read directly.
        String channelName = WelraroSingleton.INSTANCE.getBusiness().getName();
        String productName = PaymentHelper.getProductNameFromPaymentSmartAction(paymentSmartAction);
        productName = StringUtils.isEmpty(productName) ? "-1" : productName;

        // The checkbox state picks between the checked and unchecked action types. All other pairs
        // are the same, and the payment option is always "-1".
        if (isOneTouchPayChecked) {
            AnalyticsUtils.logCheckoutActivity(
                    AnalyticsUtils.SCREEN_NAME_CHAT_WINDOW,
                    AnalyticsUtils.ACTION_TYPE_ONE_TOUCH_PAY_CHECKED,
                    "-1",
                    channelName,
                    productName,
                    ctaName
            );
        } else {
            AnalyticsUtils.logCheckoutActivity(
                    AnalyticsUtils.SCREEN_NAME_CHAT_WINDOW,
                    AnalyticsUtils.ACTION_TYPE_ONE_TOUCH_PAY_UNCHECKED,
                    "-1",
                    channelName,
                    productName,
                    ctaName
            );
        }
    }

    /**
     * Unlike the one-touch method, the channel and product name come from the caller, and an empty
     * product name is not replaced by "-1".
     */
    public static void logUseWelraroWalletChecked(boolean isUseWalletChecked, String ctaName, String channelName, String productName) {
        if (isUseWalletChecked) {
            AnalyticsUtils.logCheckoutActivity(
                    AnalyticsUtils.SCREEN_NAME_USE_WALLET,
                    AnalyticsUtils.ACTION_TYPE_USE_WELRARO_WALLET_CHECKED,
                    "-1",
                    channelName,
                    productName,
                    ctaName
            );
        } else {
            AnalyticsUtils.logCheckoutActivity(
                    AnalyticsUtils.SCREEN_NAME_USE_WALLET,
                    AnalyticsUtils.ACTION_TYPE_USE_WELRARO_WALLET_UNCHECKED,
                    "-1",
                    channelName,
                    productName,
                    ctaName
            );
        }
    }

    /**
     * Reports a CTA tap on the payment smart action in the chat window, with no payment option
     * chosen ("-1").
     */
    public static void logPaymentSmartActionCtaTapped(String channelName, String productName, String ctaName) {
        AnalyticsUtils.logCheckoutActivity(
                AnalyticsUtils.SCREEN_NAME_CHAT_WINDOW,
                AnalyticsUtils.ACTION_TYPE_CTA_TAPPED,
                "-1",
                channelName,
                productName,
                ctaName
        );
    }

    /**
     * Same as the chat-window CTA event but with the Use_Wallet screen name.
     */
    public static void logWalletOnlyScreenCtaTapped(String channelName, String productName, String ctaName) {
        AnalyticsUtils.logCheckoutActivity(
                AnalyticsUtils.SCREEN_NAME_USE_WALLET,
                AnalyticsUtils.ACTION_TYPE_CTA_TAPPED,
                "-1",
                channelName,
                productName,
                ctaName
        );
    }

    /**
     * The only checkout wrappers that fill Payment_Option_Name with a real value are this one and
     * the CTA variant below.
     */
    public static void logPaymentOptionsTapped(
            String channelName, String productName, String paymentOptionTapped, String ctaName) {

        AnalyticsUtils.logCheckoutActivity(
                AnalyticsUtils.SCREEN_NAME_PAYMENT_OPTIONS,
                AnalyticsUtils.ACTION_TYPE_PAYMENT_OPTIONS_TAPPED,
                paymentOptionTapped,
                channelName,
                productName,
                ctaName
        );
    }

    public static void logPaymentOptionsCtaTapped(
            String channelName, String productName, String paymentOptionTapped, String ctaName) {

        AnalyticsUtils.logCheckoutActivity(
                AnalyticsUtils.SCREEN_NAME_PAYMENT_OPTIONS,
                AnalyticsUtils.ACTION_TYPE_CTA_TAPPED,
                paymentOptionTapped,
                channelName,
                productName,
                ctaName
        );
    }

    /**
     * Coupon events have no CTA or payment option, so both are sent as "-1".
     */
    public static void logCheckoutActivityOnApplyCouponTapped(String channelName, String productName) {
        AnalyticsUtils.logCheckoutActivity(
                AnalyticsUtils.SCREEN_NAME_USE_WALLET,
                AnalyticsUtils.ACTION_TYPE_APPLY_COUPON_TAPPED,
                "-1",
                channelName,
                productName,
                "-1"
        );
    }

    public static void logCheckoutActivityCouponApplied(String channelName, String productName) {
        AnalyticsUtils.logCheckoutActivity(
                AnalyticsUtils.SCREEN_NAME_USE_WALLET,
                AnalyticsUtils.ACTION_TYPE_COUPON_APPLIED,
                "-1",
                channelName,
                productName,
                "-1"
        );
    }

    /**
     * Shared builder for every Checkout_Activity event, so all checkout wrappers produce the same
     * six keys.
     */
    static void logCheckoutActivity(
            String screenName,
            String actionType,
            String paymentOptionName,
            String channelName,
            String productName,
            String ctaName) {

        Analytics.log("Checkout_Activity")
                .addPair("Screen_Name", screenName)
                .addPair("Action_Type", actionType)
                .addPair("Payment_Option_Name", paymentOptionName)
                .addPair("Channel_Name", channelName)
                .addPair("Product_Name", productName)
                .addPair("CTA_Name", ctaName)
                .isKpi()
                .send();
    }

    /**
     * Amounts are sent as floats. From_Autosuggest records whether the code came from a
     * suggestion.
     */
    public static void logCouponApplied(
            String couponCode,
            float couponAmount,
            boolean isSuggestionSelected,
            String channelName,
            String productName,
            float transactionAmount) {

        Analytics.log("Coupon_Applied")
                .addPair("Coupon_Code", couponCode)
                .addPair("Cashback_Amount", couponAmount)
                .addPair("From_Autosuggest", isSuggestionSelected)
                .addPair("Channel_Name", channelName)
                .addPair("Product_Name", productName)
                .addPair("Order_Amount", transactionAmount)
                .isKpi()
                .send();
    }

    /**
     * Logs a card or netbanking payment with no wallet use. The whole amount goes into the pair
     * that matches cardType, and the other method pairs are 0.
     */
    public static void logCitrusOnlyPaymentAttempt(
            String cardType,
            PaymentSmartAction paymentSmartAction,
            CouponDetail couponDetail, String channelName, String productName) {

        // Wallet details may be absent here, in which case Money_In_Smart_Wallet is sent as -1
        // instead of a balance.
        WalletDetails walletDetails = WelraroSingleton.INSTANCE.getWalletDetails();
        float moneyInSmartWallet = -1;
        if (walletDetails != null) {
            moneyInSmartWallet = walletDetails.getBalance();
        }

        // cardType must be non-null, because a switch on a null String throws. A value other than
        // the three cases sends no event.
        switch (cardType) {
            // Example: debit card with an amount of 500 sends Debit_Card=500, Credit_Card=0,
            // Net_Banking=0, Smart_Wallet=0 and Amount=500.
            case "payment_type_debit_card":
                AnalyticsUtils.logPaymentAttempted(
                        false,
                        false,
                        false,
                        moneyInSmartWallet,
                        channelName,
                        productName,
                        0.0f,
                        paymentSmartAction.getAmount(),
                        0.0f,
                        0.0f,
                        (couponDetail),
                        paymentSmartAction.getAmount(),
                        paymentSmartAction.getMerchant());
                break;

            case "payment_type_credit_card":
                AnalyticsUtils.logPaymentAttempted(
                        false,
                        false,
                        false,
                        moneyInSmartWallet,
                        channelName,
                        productName,
                        0.0f,
                        0.0f,
                        paymentSmartAction.getAmount(),
                        0.0f,
                        (couponDetail),
                        paymentSmartAction.getAmount(),
                        paymentSmartAction.getMerchant());
                break;

            case "payment_type_netbanking":
                AnalyticsUtils.logPaymentAttempted(
                        false,
                        false,
                        false,
                        moneyInSmartWallet,
                        channelName,
                        productName,
                        0.0f,
                        0.0f,
                        0.0f,
                        paymentSmartAction.getAmount(),
                        (couponDetail),
                        paymentSmartAction.getAmount(),
                        paymentSmartAction.getMerchant());
                break;

        }

    }

    /**
     * Logs a payment split between the wallet and a card or netbanking. The wallet portion is
     * passed in, and the rest is derived.
     */
    public static void logDualPaymentAttempt(
            String cardType,
            float smartWallet,
            PaymentSmartAction paymentSmartAction,
            CouponDetail couponDetail,
            String channelName, String productName) {

        // Unlike the card-only method, this reads the balance without a null check, so wallet
        // details must be present.
        float moneyInSmartWallet = WelraroSingleton.INSTANCE.getWalletDetails().getBalance();
        // Remainder charged outside the wallet. Example: an amount of 500 with 120 from the wallet
        // gives 380, placed in the pair chosen by cardType.
        float citrusAmount = paymentSmartAction.getAmount() - smartWallet;

        // As in the card-only method, an unmatched cardType sends nothing and a null one throws.
        switch (cardType) {
            case "payment_type_debit_card":
                AnalyticsUtils.logPaymentAttempted(
                        false,
                        false,
                        true,
                        moneyInSmartWallet,
                        channelName,
                        productName,
                        smartWallet,
                        citrusAmount,
                        0.0f,
                        0.0f,
                        (couponDetail),
                        paymentSmartAction.getAmount(),
                        paymentSmartAction.getMerchant());
                break;

            case "payment_type_credit_card":
                AnalyticsUtils.logPaymentAttempted(
                        false,
                        false,
                        true,
                        moneyInSmartWallet,
                        channelName,
                        productName,
                        smartWallet,
                        0.0f,
                        citrusAmount,
                        0.0f,
                        (couponDetail),
                        paymentSmartAction.getAmount(),
                        paymentSmartAction.getMerchant());
                break;

            case "payment_type_netbanking":
                AnalyticsUtils.logPaymentAttempted(
                        false,
                        false,
                        true,
                        moneyInSmartWallet,
                        channelName,
                        productName,
                        smartWallet,
                        0.0f,
                        0.0f,
                        citrusAmount,
                        (couponDetail),
                        paymentSmartAction.getAmount(),
                        paymentSmartAction.getMerchant());
                break;

        }
    }

    /**
     * All three flags are true. The whole amount is reported as Smart_Wallet, and no coupon is
     * passed, so Cashback is 0.
     */
    public static void logOneTouchPaymentAttempt(PaymentSmartAction paymentSmartAction, String channelName) {
        String productName = PaymentHelper.getProductNameFromPaymentSmartAction(paymentSmartAction);
        // An empty product name is sent as "-1", the same rule as in logOneTouchPaymentChecked.
        productName = StringUtils.isEmpty(productName) ? "-1" : productName;

        AnalyticsUtils.logPaymentAttempted(
                true,
                true,
                true,
                WelraroSingleton.INSTANCE.getWalletDetails().getBalance(),
                channelName,
                productName,
                paymentSmartAction.getAmount(),
                0.0f,
                0.0f,
                0.0f,
                null,
                paymentSmartAction.getAmount(),
                paymentSmartAction.getMerchant());
    }

    /**
     * Only Smart_Wallet_Used is true. The full amount goes to Smart_Wallet, and any coupon's
     * amount is reported as Cashback.
     */
    public static void logWalletOnlyPaymentAttempt(
            PaymentSmartAction paymentSmartAction,
            CouponDetail couponDetail, String channelName, String productName) {

        AnalyticsUtils.logPaymentAttempted(
                false,
                false,
                true,
                WelraroSingleton.INSTANCE.getWalletDetails().getBalance(),
                channelName,
                productName,
                paymentSmartAction.getAmount(),
                0.0f,
                0.0f,
                0.0f,
                (couponDetail),
                paymentSmartAction.getAmount(),
                paymentSmartAction.getMerchant());
    }

    /**
     * Shared builder for every Payment_Attempted event. Callers put the amount into the method
     * pairs, and Amount carries the total separately.
     */
    static void logPaymentAttempted(
            boolean isOneTouchPayment, boolean isOneTouchPaymentPossible,
            boolean isUseSmartWallet, float moneyInSmartWallet,
            String channelName, String productName,
            float smartWalletAmount, float debitCardAmount,
            float creditCardAmount, float netBankingAmount,
            CouponDetail couponDetail, float totalAmount, String merchantName) {

        // Cashback is the coupon's amount when a coupon is given, otherwise 0.
        Analytics.log("Payment_Attempted")
                .addPair("One_Touch_Payment", isOneTouchPayment)
                .addPair("One_Touch_Payment_Possible", isOneTouchPaymentPossible)
                .addPair("Smart_Wallet_Used", isUseSmartWallet)
                .addPair("Channel_Name", channelName)
                .addPair("Product_Name", productName)
                .addPair("Money_In_Smart_Wallet", moneyInSmartWallet)
                .addPair("Smart_Wallet", smartWalletAmount)
                .addPair("Debit_Card", debitCardAmount)
                .addPair("Credit_Card", creditCardAmount)
                .addPair("Net_Banking", netBankingAmount)
                .addPair("Cashback", couponDetail != null ? couponDetail.getAmount() : 0.0f)
                .addPair("Amount", totalAmount)
                .addPair("Merchant_Name", merchantName)
                .isKpi()
                .send();
    }

    /**
     * The error amount is sent under the Amount key. No wallet entry applies, so it is "-1".
     */
    public static void logAddToMoneyErrorShown(float errorAmount, boolean isSuggestionSelected, String ctaName) {
        AnalyticsUtils.logWalletActivity(
                AnalyticsUtils.SCREEN_NAME_ADD_MONEY,
                AnalyticsUtils.ACTION_TYPE_ADD_MONEY_ERROR_SHOWN,
                errorAmount,
                ctaName,
                "-1",
                isSuggestionSelected);
    }

    public static void logAddToMoneyCtaTapped(float errorAmount, boolean isSuggestionSelected, String ctaName) {
        AnalyticsUtils.logWalletActivity(
                AnalyticsUtils.SCREEN_NAME_ADD_MONEY,
                AnalyticsUtils.ACTION_TYPE_CTA_TAPPED,
                errorAmount,
                ctaName,
                "-1",
                isSuggestionSelected);
    }

    /**
     * History events carry no amount or CTA, so they send 0 and "-1".
     */
    public static void logWalletHistoryEntryExpanded(String walletEntry) {
        AnalyticsUtils.logWalletActivity(
                AnalyticsUtils.SCREEN_NAME_WALLET_HISTORY,
                AnalyticsUtils.ACTION_TYPE_ENTRA_EXPANDED,
                0.0f,
                "-1",
                walletEntry,
                false);
    }

    public static void logWalletHistoryCtaTapped(String walletEntry, String ctaName) {
        AnalyticsUtils.logWalletActivity(
                AnalyticsUtils.SCREEN_NAME_WALLET_HISTORY,
                AnalyticsUtils.ACTION_TYPE_CTA_TAPPED,
                0.0f,
                ctaName,
                walletEntry,
                false);
    }

    /**
     * Shared builder for every Wallet_Activity event, so add-money and history events share one
     * set of keys.
     */
    static void logWalletActivity(
            String screenName,
            String actionType,
            float errorAmount,
            String ctaName,
            String walletEntry,
            boolean isSuggestionSelected) {

        Analytics.log("Wallet_Activity")
                .addPair("Screen_Name", screenName)
                .addPair("Action_Type", actionType)
                .addPair("Amount", errorAmount)
                .addPair("CTA_Name", ctaName)
                .addPair("Wallet_Entry_Type", walletEntry)
                .addPair("Amount_Suggestion_Selected", isSuggestionSelected)
                .isKpi()
                .send();
    }

    public static void logReferralActivity(String actionDescription, String screenName) {
        Analytics.log("Referral_Activity")
                .addPair("Action_Description", actionDescription)
                .addPair("Screen_Name", screenName)
                .isKpi()
                .send();
    }

    /**
     * Type 2 maps to "SS_DTH", and every other value maps to "SS_Electricity". Example: type 1 or
     * 3 both send SS_Electricity.
     */
    public static void logRechargeRepeatTapped(int type) {
        String source = type == 2 ? "SS_DTH" : "SS_Electricity";
        Analytics.log("Recharge_Repeat_Tapped")
                .addPair("Source", source)
                .isKpi()
                .send();
    }

    /**
     * Uses the same type-2 rule as the repeat event, but with labels without the SS_ prefix.
     */
    public static void logRechargeProceedTapped(String operator, int type, String whichError) {
        String rechargeType = type == 2 ? "DTH" : "Electricity";
        // A null error is sent as an empty string, so Which_Error is always a string.
        whichError = (whichError == null) ? "" : whichError;
        Analytics.log("Recharge_Proceed_Tapped")
                .addPair("Operator", operator)
                .addPair("Type", rechargeType)
                .addPair("Which_Error", whichError)
                .isKpi()
                .send();
    }

}
