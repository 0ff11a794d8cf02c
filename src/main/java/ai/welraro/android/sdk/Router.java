package ai.welraro.android.sdk;

import ai.welraro.android.sdk.data.api.hsl.Actionable;
import ai.welraro.android.sdk.data.local.DataHelper;
import ai.welraro.android.sdk.data.local.models.Business;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.Constants;
import ai.welraro.android.sdk.signup.WelraroSyncAndSignUpActivity;
import ai.welraro.android.sdk.util.ValidationUtils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Keep;

import java.util.HashMap;

/**
 * The Router class is responsible for launching the Welraro messaging channel of a business.
 * The Router requires a bussinessId and the caller to pass on the context of the launching activity
 */
@Keep
public class Router {

    /**
     * The same message is shown for an unknown business and an inactive one.
     */
    private static final String ERROR_MESSAGE = "Service Unavailable";
    private static final String SOURCE_LAUNCH_CHANNEL_DEFAULT = "Direct Launch";

    /**
     * Launches channel with the particular business ID
     *
     * @param context    The context of the application/activity
     * @param businessId The businessId of the business for which the channel is to be launched
     */
    public static void launchChannel(Context context, String businessId) {
        // Falls back to the default source label, with no message.
        launchChannel(context, businessId, SOURCE_LAUNCH_CHANNEL_DEFAULT);
    }

    /**
     * Launches channel with the particular business ID and immediately triggers the bot with the specified
     * message
     *
     * @param context    Context of the application
     * @param businessId BusinessId of the business for which channel is to be specified
     * @param message    The messsage that will be sent to the bot once the channel is launched
     * @param source     source method from which launchChannelAndTriggerBot (SDK public method) was called (sent from the client side)
     */
    public static void launchChannelAndTriggerBot(Context context, String businessId, String message, String source) {
        // This overload always uses message type 47. Use the five-argument form to choose another.
        launchChannelAndTriggerBot(context, businessId, message, Constants.TRIGGER_BOT_MESSAGE_TYPE, source);
    }

    /**
     * Launches channel with the particular business ID and passes the mentioned custom data
     * to the chat window
     *
     * @param context    The application or activity context
     * @param businessId BusinessId of the business for which channel is to be launched
     * @param customData Custom data that the customer wants to display on the chat window
     * @param source     source method from which launchChannelWithCustomData (SDK public method) was called (sent from the client side)
     */
    public static void launchChannelWithCustomData(Context context, String businessId, HashMap<String, String> customData, String source) {
        // An empty business id or source returns silently, with no toast.
        if (ValidationUtils.notNullNonEmpty(businessId) && ValidationUtils.notNullNonEmpty(source)) {
            try {
                Business business = DataHelper.getBusiness(businessId);
                if (business != null && business.isActive()) {
                    Intent channelIntent = new Intent(context, WelraroLib.getMessagingActivityClass());
                    channelIntent.putExtra("intent_extra_key_business_id", business.getId());
                    channelIntent.putExtra("intent_extra_source", source);
                    // The custom data extra is left out entirely when the map is null.
                    if (customData != null)
                        channelIntent.putExtra("intent_extra_key_custom_data", customData);
                    context.startActivity(channelIntent);
                } else {
                    showErrorToast(context, ERROR_MESSAGE);
                }
            } catch (NullPointerException ne) {
                AnalyticUtils.logException(ne);
            }
        }
    }

    /**
     * Launches channel with the particular business ID and sends the specified message
     * to the bot when the channel resumes.
     *
     * @param context                    Context of the application
     * @param businessId                 BusinessId of the business for which channel is to be specified
     * @param message                    The messsage that will be sent to the bot once the channel is launched
     * @param source                     source method from which launchChannelWithCustomMesssage (SDK public method) was called (sent from the client side)
     * @param shouldDisplayCustomMessage A boolean that signifies whether the custom message passed from the client to the SDK should displayed to the user or not
     **/
    public static void launchChannelWithCustomMesssage(Context context, String businessId, String message, String source, boolean shouldDisplayCustomMessage) {
        if (ValidationUtils.notNullNonEmpty(businessId) && ValidationUtils.notNullNonEmpty(source)) {
            try {
                Business business = DataHelper.getBusiness(businessId);
                if (business == null || !business.isActive()) {
                    showErrorToast(context, ERROR_MESSAGE);
                } else {
                    Intent channelIntent;
                    boolean isMessageEmpty = TextUtils.isEmpty(message);
                    channelIntent = new Intent(context, WelraroLib.getMessagingActivityClass());
                    channelIntent.putExtra("intent_extra_key_business_id", business.getId());
                    // This launch always sends message type 0.
                    channelIntent.putExtra("intent_extra_key_message_type", 0);
                    channelIntent.putExtra("intent_extra_source", source);
                    // An empty message is left out, so the screen sends nothing on resume. The
                    // display flag below is still sent.
                    if (!isMessageEmpty) {
                        channelIntent.putExtra("intent_extra_key_message_to_send_on_resume", message);
                    }
                    channelIntent.putExtra("intent_extra_key_display_custom_message", shouldDisplayCustomMessage);
                    context.startActivity(channelIntent);
                }
            } catch (NullPointerException ne) {
                AnalyticUtils.logException(ne);
            }
        }
    }

    /**
     * Launches channel with the particular business ID and automatically sends the specified
     * message
     *
     * @param context    The context of the application/activity
     * @param businessId The businessId of the business for which the channel is to be launched
     * @param message    The message that will be automatically sent as the first message from the user's side
     *                   to bot
     */
    public static void launchChannelWithMesssage(Context context, String businessId, String message) {
        launchChannelWithMesssage(context, businessId, message, SOURCE_LAUNCH_CHANNEL_DEFAULT);
    }

    private static void showErrorToast(Context context, String errorMessage) {
        Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts SignUp activity which in result launches MessagingActivity
     *
     * @param context    Context of the application/activity
     * @param signUpData SignUpData object containing client data
     * @param businessId BusinessId of the business for which the channel is to be launched
     * @param source     source method from which signUpAndLaunchChannel (SDK public method) was called (sent from the client side)
     */
    public static void signUpAndLaunchChannel(Context context, SignUpData signUpData, String businessId, String source) {
        // signUpData is checked before the id and source. An empty id or source then returns
        // silently.
        ValidationUtils.notNull(signUpData, "SignUpData");
        if (ValidationUtils.notNullNonEmpty(businessId) && ValidationUtils.notNullNonEmpty(source)) {
            // A null message starts sign-up without an initial message.
            WelraroSyncAndSignUpActivity.launch(context, signUpData, businessId, null, source);
        }
    }

    /**
     * Starts SignUp activity and launches a channel with a custom message.
     *
     * @param context                    Context of the application/activity
     * @param signUpData                 SignUpData object containing client data
     * @param businessId                 BusinessId of the business for which the channel is to be launched
     * @param message                    The messsage that will be sent to the bot once the channel is launched
     * @param source                     The source method from which signUpAndlaunchChannelWithCustomMesssage (SDK public method) was called (sent from the client side).
     * @param shouldDisplayCustomMessage A boolean that signifies whether the custom message passed from the client to the SDK should displayed to the user or not
     */
    public static void signUpAndlaunchChannelWithCustomMesssage(Context context, SignUpData signUpData, String businessId,
                                                                String message, String source, boolean shouldDisplayCustomMessage) {
        ValidationUtils.notNull(signUpData, "SignUpData");
        if (ValidationUtils.notNullNonEmpty(businessId) && ValidationUtils.notNullNonEmpty(source)) {
            WelraroSyncAndSignUpActivity.launchWithCustomMessage(context, signUpData, businessId, message, source, shouldDisplayCustomMessage);
        }
    }

    /**
     * Starts SignUp activity and launches a channel with the mentioned message.
     *
     * @param context    Context of the application/activity
     * @param signUpData SignUpData object containing client data
     * @param businessId BusinessId of the business for which the channel is to be launched
     * @param message    The messsage that will be sent to the bot once the channel is launched
     * @param source     source method from which signUpAndlaunchChannelWithMesssage (SDK public method) was called (sent from the client side)
     */
    public static void signUpAndlaunchChannelWithMesssage(Context context, SignUpData signUpData, String businessId, String message, String source) {
        ValidationUtils.notNull(signUpData, "SignUpData");
        if (ValidationUtils.notNullNonEmpty(businessId) && ValidationUtils.notNullNonEmpty(source)) {
            WelraroSyncAndSignUpActivity.launch(context, signUpData, businessId, message, source);
        }
    }

    /**
     * Launches channel with the particular business ID
     *
     * @param context    Context of the application/activity
     * @param businessId BusinessId of the business for which channel is to be specified
     * @param source     source method from which launchChannel (SDK public method) was called (sent from the client side)
     */
    public static void launchChannel(Context context, String businessId, String source) {
        // Passes a null message, so no automated message extra is added.
        launchChannelWithMesssage(context, businessId, null, source);
    }

    /**
     * Launches channel with the particular business ID and immediately triggers the bot with the specified
     * message
     *
     * @param context     Context of the application
     * @param businessId  BusinessId of the business for which channel is to be specified
     * @param message     The messsage that will be sent to the bot once the channel is launched
     * @param messageType message type that tells the bot how to interpret the text
     * @param source      The source method from which launchChannelAndTriggerBot (SDK public method) was called. This is sent from the
     *                    client side.
     */
    public static void launchChannelAndTriggerBot(Context context, String businessId, String message, int messageType, String source) {

        // Unlike the other launchers, this one also requires a non-empty message.
        if (ValidationUtils.notNullNonEmpty(businessId) && ValidationUtils.notNullNonEmpty(message) && ValidationUtils.notNullNonEmpty(source)) {
            try {
                Business business = DataHelper.getBusiness(businessId);
                // An unknown id shows the same toast as an inactive business.
                if (business != null && business.isActive()) {
                    Intent channelIntent = new Intent(context, WelraroLib.getMessagingActivityClass());
                    channelIntent.putExtra("intent_extra_key_business_id", business.getId());
                    channelIntent.putExtra("intent_extra_source", source);
                    channelIntent.putExtra("intent_extra_key_message", message);
                    channelIntent.putExtra("intent_extra_key_message_type", messageType);
                    // The launch URI is passed as the enum constant's name string.
                    channelIntent.putExtra("intent_extra_key_launch_uri", Actionable.Uri.LAUNCH_CHANNEL_WITH_BOT.name());
                    context.startActivity(channelIntent);
                } else {
                    showErrorToast(context, ERROR_MESSAGE);
                }
            } catch (NullPointerException ne) {
                AnalyticUtils.logException(ne);
            }
        }
    }

    /**
     * Launches channel with the particular business ID and automatically sends the
     * specified
     * message
     *
     * @param context    Context of the application/activity
     * @param businessId BusinessId of the business for which channel is to be specified
     * @param message    The message that will be automatically sent as the first message from the user's side
     *                   to bot
     * @param source     source method from which launchChannelWithMesssage (SDK public method) was called (sent from the client side)
     */
    public static void launchChannelWithMesssage(Context context, String businessId, String message, String source) {
        if (ValidationUtils.notNullNonEmpty(businessId) && ValidationUtils.notNullNonEmpty(source)) {
            try {
                Business business = DataHelper.getBusiness(businessId);
                if (business != null && business.isActive()) {
                    boolean isMessageEmpty = TextUtils.isEmpty(message);
                    Intent channelIntent = new Intent(context, WelraroLib.getMessagingActivityClass());
                    channelIntent.putExtra("intent_extra_key_business_id", business.getId());
                    channelIntent.putExtra("intent_extra_source", source);
                    if (!isMessageEmpty) {
                        // This uses the automated-message key, not the on-resume key used by
                        // launchChannelWithCustomMesssage.
                        channelIntent.putExtra("intent_extra_key_automated_message", message);
                    }
                    context.startActivity(channelIntent);
                } else {
                    showErrorToast(context, ERROR_MESSAGE);
                }
            } catch (NullPointerException ne) {
                AnalyticUtils.logException(ne);
            }
        }
    }
}
