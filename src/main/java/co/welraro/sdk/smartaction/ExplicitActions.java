/*
 * Handles taps on smart-action buttons in chat messages. performAction matches the action string
 * against the Actions types in a fixed order and calls one handler; an action that matches none
 * does nothing. Most handlers mark the chat read and store it, then start an intent or helper
 * through Constants.getContext(). Handlers that need values read them from
 * SmartActionsHelper.getSmartActionParameters, starting at index 1. The static sChat is shared by
 * performAction, location and sendLocationDeniedAutoMessage, so a LOCATION tap must pass through
 * performAction before the other two can see its chat.
 */
package co.welraro.sdk.smartaction;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import co.welraro.sdk.Welraro;
import co.welraro.sdk.R;
import co.welraro.sdk.analytics.Analytics;
import co.welraro.sdk.arch.AutomatedMessageReceiver;
import co.welraro.sdk.arch.ChatService;
import co.welraro.sdk.common.Constants;
import co.welraro.sdk.common.Functions;
import co.welraro.sdk.database.Business;
import co.welraro.sdk.database.Chat;
import co.welraro.sdk.database.table.ChatTable;
import co.welraro.sdk.extensible.SmartActionClickReceiver;
import co.welraro.sdk.feedback.AgentDetailsActivity;
import co.welraro.sdk.messaging.MessagingActivity;
import co.welraro.WebViewActivity;
import co.welraro.sdk.smartaction.SmartActionsHelper.Actions;
import co.welraro.sdk.utils.AndroidUtils;
import co.welraro.sdk.utils.GoogleClientUtils;
import co.welraro.sdk.utils.WelraroUtils;
import co.welraro.sdk.utils.PermissionUtils;
import co.welraro.sdk.utils.UIUtils;

import java.util.List;

/**
 * Smart actions are triggered on a click.
 * All of them are handled here in one place.
 */
public class ExplicitActions {

    /**
     * Key for the URL extra on the custom-tab broadcast sent by link.
     */
    public static final String CUSTOM_TAB_URL = "url";
    /**
     * Last chat whose location action was tapped; it stays set after later calls and is only
     * replaced by the next LOCATION tap.
     */
    private static Chat sChat;

    public static void broadcast(Chat chat, String action) {
        // Sends the click broadcast with no payload bundle.
        broadcast(chat, action, null);
    }

    public static void broadcast(Chat chat, String action, Bundle payloadBundle) {
        SmartActionClickReceiver.broadcast(Constants.getContext(), chat, action, payloadBundle);
    }

    public static void performAction(String action, Chat chat, String buttonText) {
        // The first match wins, so an action matching more than one type is handled only by the
        // earliest branch.
        if (Actions.SHARE.match(action)) {
            share(chat, buttonText);
        } else if (Actions.RATE.match(action)) {
            rate(chat, buttonText);
        } else if (Actions.UPDATE.match(action)) {
            update(chat, buttonText);
        } else if (Actions.CALL.match(action)) {
            call(chat, buttonText);
        } else if (Actions.TEXT.match(action)) {
            text(chat, buttonText);
        } else if (Actions.INSTALL.match(action)) {
            install(chat, buttonText);
        } else if (Actions.FEEDBACK.match(action)) {
            feedback(chat);
        } else if (Actions.EMAIL.match(action)) {
            email(chat, buttonText);
        } else if (Actions.PHONESETTINGS.match(action)) {
            phoneSettings(chat, buttonText);
        } else if (Actions.SUBSCRIBE.match(action)) {
            subscribe(chat, buttonText);
        } else if (Actions.LINK.match(action) || Actions.MAPS.match(action) ||
                Actions.FLIPKART.match(action) || Actions.SNAPDEAL.match(action) ||
                Actions.AMAZON.match(action) || Actions.YOUTUBE.match(action) || Actions.BMS.match(action) ||
                Actions.CLEARTRIP.match(action) || Actions.COUPONDUNIA.match(action) || Actions.FERNSNPETALS.match(action) ||
                Actions.LOGIN_UBER.match(action) || Actions.SURGE_UBER.match(action) || Actions.MAP_CAB.match(action)
                || Actions.LOGIN_OLA.match(action)) {
            link(chat, buttonText);
        } else if (Actions.LOCATION.match(action)) {
            // Kept so that location() can mark it read and the denial message can reach its business
            sChat = chat;
            location();
        }
    }

    private static void share(Chat chat, String buttonText) {
        if (!chat.READ) {
            chat.READ = true;
            chat.store();
        }
        // The chat is stored before the share sheet opens, so it is read even if the user cancels
        // sharing.
        Functions.shareApp(Constants.getContext(), "Smart_Action");
    }

    private static void rate(Chat chat, String buttonText) {
        // The tap is logged before the store is launched, so it is counted even if both launches
        // fail.
        Analytics.log("Rate_Welraro_Tapped").addPair("Source", "Smart_Action").send();
        String appPackageName = Constants.getContext().getPackageName();
        try {
            // Tries the store app first through the market scheme; if no activity handles it, the
            // catch opens the same details page over http.
            Constants.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=" + appPackageName)));
            // This runs only after the market launch returns, so the http fallback leaves the chat
            // unread.
            if (!chat.READ) {
                chat.READ = true;
                chat.store();
            }
        } catch (android.content.ActivityNotFoundException anfe) {
            Constants.getContext().startActivity(
                    new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id="
                                    + appPackageName)));
        }
    }

    private static void update(Chat chat, String buttonText) {
        String appPackageName = Constants.getContext().getPackageName();
        // Works like rate without the analytics event: market scheme first, http store page if no
        // activity can handle it.
        try {
            Constants.getContext().startActivity(
                    new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + appPackageName)));
            if (!chat.READ) {
                chat.READ = true;
                chat.store();
            }
        } catch (android.content.ActivityNotFoundException anfe) {
            Constants.getContext().startActivity(
                    new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id="
                                    + appPackageName)));
        }
    }

    private static void call(Chat chat, String buttonText) throws NullPointerException {
        List<String> parameters = SmartActionsHelper.getSmartActionParameters(chat);
        try {
            // Index 1 holds the phone number; any failure, such as a list too short, is rethrown
            // below as a NullPointerException with the chat message.
            String phone = parameters.get(1);
            if (!chat.READ) {
                chat.READ = true;
                chat.store();
            }
            AndroidUtils.callNumber(Constants.getContext(), phone);
        } catch (Exception e) {
            throw new NullPointerException("Call smart receivedAction does not contain a valid phone: " + chat.MESSAGE);
        }
    }

    private static void text(Chat chat, String buttonText) throws NullPointerException {
        List<String> parameters = SmartActionsHelper.getSmartActionParameters(chat);
        try {
            // Index 1 is the phone number and index 2 the message body; both must be present or
            // the catch rethrows.
            String phone = parameters.get(1);
            String message = parameters.get(2);
            if (!chat.READ) {
                chat.READ = true;
                chat.store();
            }
            Functions.sendText(Constants.getContext(), phone, message);
        } catch (Exception e) {
            throw new NullPointerException("Text smart receivedAction does not contain a valid phone no or text: " + chat.MESSAGE);
        }
    }

    private static void install(Chat chat, String buttonText) throws NullPointerException {
        List<String> parameters = SmartActionsHelper.getSmartActionParameters(chat);
        try {
            // The URL at index 1 goes through Functions.fixURL before parsing; any failure here or
            // in the launch becomes a NullPointerException.
            String url = Functions.fixURL(parameters.get(1));
            if (!chat.READ) {
                chat.READ = true;
                chat.store();
            }
            Constants.getContext().startActivity(
                    new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(url)));
        } catch (Exception e) {
            throw new NullPointerException("Install smart receivedAction does not contain a proper URL: " + chat.MESSAGE);
        }
    }

    private static void feedback(Chat chat) {
        if (!chat.READ) {
            chat.READ = true;
            chat.store();
        }
        // Opens the feedback screen for this chat, tagging the source as a smart action.
        AgentDetailsActivity.launchFeedback(Constants.getContext(), chat, "Smart_Action");
    }

    /**
     * Public so it can be called again outside performAction; it then uses whatever chat sChat
     * still holds.
     */
    public static void location() {
        if (sChat != null && !sChat.READ) {
            sChat.READ = true;
            sChat.store();
        }
        Context context = Constants.getContext();
        // Without a network only a short toast is shown and no permission is requested.
        if (Functions.isNetworkAvailable(context)) {
            try {
                // The shared context must be the messaging screen, since permission and activity
                // results are delivered to it; any other context ends in the catch with a generic
                // toast.
                MessagingActivity activity = (MessagingActivity) context;
                // Both request codes come back to the activity's permission and
                // activity-result callbacks.
                if (PermissionUtils.checkAndRequestLocationPermission(activity, MessagingActivity.REQUEST_CODE_SEND_CURRENT_LOCATION)) {
                    // With location already on, the place picker opens at once; otherwise the
                    // location client is set up and connected.
                    if (AndroidUtils.isLocationAvailable(context)) {
                        UIUtils.openPlacePicker(activity, MessagingActivity.REQUEST_CODE_PLACE_PICKER);
                    } else {
                        GoogleClientUtils googleClientUtils = GoogleClientUtils.getInstance(context);
                        googleClientUtils.getGoogleLocationClient(activity, true, false);
                        googleClientUtils.connect();
                    }
                }
            } catch (ClassCastException e) {
                Toast.makeText(Constants.getContext(), "Oops something went wrong", Toast.LENGTH_LONG).show();
                Functions.logD(ExplicitActions.class, Log.getStackTraceString(e));
            }
        } else {
            Toast.makeText(Constants.getContext(), R.string.no_network_error, Toast.LENGTH_SHORT).show();
        }
    }

    private static void email(Chat chat, String buttonText) throws NullPointerException {
        List<String> parameters = SmartActionsHelper.getSmartActionParameters(chat);
        try {
            // Needs recipient, subject and body at indices 1 to 3; a missing one makes the catch
            // rethrow as NullPointerException.
            String emailTo = parameters.get(1);
            String subject = parameters.get(2);
            String message = parameters.get(3);
            if (!chat.READ) {
                chat.READ = true;
                chat.store();
            }
            Functions.sendEmail(Constants.getContext(), emailTo, subject, message);
        } catch (Exception e) {
            throw new NullPointerException("Email smart receivedAction does not contain proper data: " + chat.MESSAGE);
        }
    }

    private static void link(Chat chat, String buttonText) throws NullPointerException {

        List<String> parameters = SmartActionsHelper.getSmartActionParameters(chat);
        // This runs outside the try, so a missing URL parameter is not caught here and reaches the
        // caller.
        String url = Functions.fixURL(parameters.get(1));
        try {
            if (!chat.READ) {
                chat.READ = true;
                chat.store();
            }
            // Checks run in order: a custom tab is announced by broadcast, then the in-app web
            // view, and only then an outside browser.
            if (WelraroUtils.shouldLaunchCustomTab(url)) {
                Intent intent = new Intent(Welraro.CUSTOM_TAB_LAUNCH_FILTER);
                intent.putExtra(CUSTOM_TAB_URL, url);
                Constants.getContext().sendBroadcast(intent);
            } else if (WelraroUtils.shouldLaunchWebViewActivity(url)) {
                WebViewActivity.launch(Constants.getContext(), url);
            } else {
                Functions.launchWebpage(Constants.getContext(), url);
            }
        } catch (Exception e) {
            // Failures after parsing are only printed, so the tap never surfaces an error.
            e.printStackTrace();
        }
    }

    private static void phoneSettings(Chat chat, String buttonText) {
        if (!chat.READ) {
            chat.READ = true;
            chat.store();
        }
        Intent i;
        String settings = "";
        // ACTION_LOCATION_SOURCE_SETTINGS opens the location page; any other value opens the main
        // settings screen.
        if (settings.equals("location")) {
            i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        } else {
            i = new Intent(Settings.ACTION_SETTINGS);
        }
        i.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity may be started from a context that
        // is not an Activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Constants.getContext().startActivity(i);
    }

    public static void subscribe(Chat chat, String buttonText) {
        // Only records a per-business user detail; unlike most handlers it does not mark the chat
        // read.
        Analytics.setUserDetail("Subscribed_for_" + chat.BUSINESS.getViaName(), true);
    }


    public static void sendLocationDeniedAutoMessage(Business business) {
        // Business is compared by reference; when sChat holds a different one, the remembered
        // chat's business replaces the argument.
        if (sChat != null && sChat.getBusiness() != business) {
            business = sChat.getBusiness();
        }
        // The denial is sent as a user message but not stored locally, then the automated replies
        // for a refused location are requested with fast typing.
        ChatService.sendMessageWithoutStoring(new Chat(Constants.LOCATION_ACTION_DENIED, business, ChatTable.FROM_USER), 26);
        ChatService.getAutomatedMessages(business, "location_action_not_allowed", AutomatedMessageReceiver.TypingSpeed.FAST);
    }
}
