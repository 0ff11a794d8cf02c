/*
 * Builds parameter maps for SDK analytics events and sends them through
 * AnalyticsManager.sendEvent, using the event and parameter names declared here. Smart-action
 * events go through two logSmartActionActivity overloads that fill the same seven keys and differ
 * only in how Is_HSL is set. The HSL shown and tapped helpers take type and destination from each
 * Actionable, with "-1" when missing. Quick-reply and form events turn lists into a joined option
 * string or per-type counts, and exceptions go to the analytics callback registered with
 * WelraroLib when one is set.
 */
package ai.welraro.android.sdk.internal;

import ai.welraro.android.sdk.AnalyticsCallback;
import ai.welraro.android.sdk.AnalyticsManager;
import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.data.api.hsl.Actionable;
import ai.welraro.android.sdk.data.local.models.Chat;
import ai.welraro.android.sdk.data.local.models.Form;
import ai.welraro.android.sdk.data.local.models.FormField;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.collection.ArrayMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public class AnalyticUtils {
    private static final String TAG = "AnalyticUtils";

    /* Events */
    public static final String EVENT_CAROUSEL_CTA_TAPPED = "Carousel_CTA_Tapped";
    public static final String EVENT_CAROUSEL_TAPPED = "Carousel_Tapped";
    public static final String EVENT_QR_ACTIVITY = "Quick_Replies_Activity";

    /* Source Values */
    public static final String SOURCE_CAROUSEL_DETAIL = "Carousel_Detail";

    public static final String PARAM_FORM_NAME = "Form_Name";
    public static final String PARAM_FLOW = "Flow";
    public static final String PARAM_POSITION = "Position";

    public static final String PARAM_BUSINESS_NAME = "Business_Name";
    private static final String PARAM_ACTION_TYPE = "Action_Type";
    public static final String PARAM_ACTION_DESCRIPTION = "Action_Description";

    /* QR Shown Params */
    public static final String PARAM_QR_NUM_OF_QRS = "Number_of_Quick_Replies";
    public static final String PARAM_QR_OPTIONS = "Quick_Reply_Options";
    public static final String PARAM_MESSAGE = "Message";
    public static final String PARAM_TEXT = "Text";

    // Source Param
    public static final String PARAM_SOURCE = "Source";
    public static final String SOURCE_APP_SHORTCUT = "fromShortcut";
    public static final String SOURCE_NOTIFICATION = "Notification";

    public static final String PARAM_CHANNEL_NAME = "Channel_Name";

    public static final String ACTIVITY_TAPPED = "Tapped";
    public static final String PARAM_TASK_NAME = "Task_Name";

    /**
     * Offline ASR
     */
    public static final String EVENT_OFFLINE_ASR_ATTEMPTED = "Offline_ASR_Attempted";

    public static final String PARAM_ASR_LANGUAGE = "Asr_Language";

    public static final String PARAM_ASR_OFFLINE_SUPPORTED = "Offline_Supported";

    public static final String PARAM_VOICE_QUERY_TIME = "query_time";
    public static final String PARAM_TTS_COMPLETED = "tts_completed";
    public static final String PARAM_AUDIO_LENGTH = "audio_length";
    public static final String PARAM_AUDIO_PLAYED_DURATION = "audio_played_duration";
    public static final String MIC = "MIC";
    public static final String STORAGE = "Storage";
    public static final String CAMERA = "Camera";

    public static final String PARAM_MIC_ACTIVE_TIME = "Mic_Active_Time";


    private static final String EVENT_SMART_ACTION_ACTIVITY = "Smart_Action_Activity";
    private static final String PARAM_WHICH_SMART_ACTION = "Which_Smart_Action";
    private static final String PARAM_SMART_ACTION_TYPE = "Smart_Action_Type";
    private static final String PARAM_ACTION_DESTINATION = "Action_Destination";
    private static final String PARAM_IS_HSL = "Is_HSL";

    public static final String PARAM_FIELD_NAME = "Field_Name";
    public static final String PARAM_SCREEN_NAME = "Screen_Name";

    public static final String PARAM_NATIVE_ACTION_STATUS = "Status";
    public static final String PARAM_NATIVE_ACTION_METHOD_NAME = "Method_Name";
    public static final String PARAM_FAILURE_REASON = "Failure_Reason";
    public static final String PARAM_CTA_POSITION = "CTA_Position";
    public static final String PARAM_CTA_DESTINATION = "CTA_Destination";

    /**
     * Appends each actionable's text followed by ", " and passes the builder, which ends with that
     * delimiter, to StringUtils.removeDanglingDelimiter. A null list throws NullPointerException
     * in the loop.
     */
    public static StringBuilder getQuickReplyOptions(List<Actionable> actionables) {
        StringBuilder actionableOptions = new StringBuilder();
        for (Actionable actionable : actionables) {
            actionableOptions.append(actionable.getActionableText()).append(", ");
        }
        return StringUtils.removeDanglingDelimiter(", ", actionableOptions);
    }

    /**
     * Count is sent as a string here, while Position in the smart-action events is sent as an int.
     */
    public static void logEventCarouselShown(String businessName, int itemCount) {
        Map<String, Object> params = new HashMap<>();
        params.put(PARAM_CHANNEL_NAME, businessName);
        params.put("Count", String.valueOf(itemCount));
        AnalyticsManager.sendEvent("Carousel_Shown", params);
    }

    @Keep
    public static void logException(Throwable throwable) {
        logException(throwable, null);
    }

    /**
     * With no callback registered, nothing is logged and the stack trace is not printed, even in
     * debug mode. A null s selects the single-argument logException on the callback.
     */
    @Keep
    public static void logException(Throwable throwable, String s) {
        AnalyticsCallback loggingServices = WelraroLib.getAnalyticsCallback();
        if (loggingServices != null) {
            if (s == null) {
                loggingServices.logException(throwable);
            } else {
                loggingServices.logException(throwable, s);
            }
            if (WelraroLib.isDebugEnabled()) throwable.printStackTrace();
        }
    }

    /**
     * Smart Action Analytics
     */

    private static void logSmartActionActivity(String action, String actionDescription, String businessName, String smartActionType,
                                               String actionDestination, int position, boolean isHsl) {
        // action goes under Action_Description and actionDescription under Which_Smart_Action.
        // Is_HSL is taken as passed, unlike the public overload, which derives it from the type.
        Map<String, Object> params = new HashMap<>();
        params.put(PARAM_ACTION_DESCRIPTION, action);
        params.put(PARAM_CHANNEL_NAME, businessName);
        params.put(PARAM_POSITION, position);
        params.put(PARAM_WHICH_SMART_ACTION, actionDescription);
        params.put(PARAM_SMART_ACTION_TYPE, smartActionType);
        params.put(PARAM_ACTION_DESTINATION, actionDestination);
        params.put(PARAM_IS_HSL, isHsl);
        AnalyticsManager.sendEvent(EVENT_SMART_ACTION_ACTIVITY, params);
    }

    /**
     * Uses the same keys as the private overload. Is_HSL is false only for type "-1", the non-HSL
     * stand-in.
     */
    public static void logSmartActionActivity(String action, String actionDescription, String businessName, String smartActionType,
                                              String actionDestination, int position) {
        Map<String, Object> params = new HashMap<>();
        params.put(PARAM_ACTION_DESCRIPTION, action);
        params.put(PARAM_CHANNEL_NAME, businessName);
        params.put(PARAM_POSITION, position);
        params.put(PARAM_IS_HSL, !"-1".equals(smartActionType));
        params.put(PARAM_SMART_ACTION_TYPE, smartActionType);
        params.put(PARAM_WHICH_SMART_ACTION, actionDescription);
        params.put(PARAM_ACTION_DESTINATION, actionDestination);
        AnalyticsManager.sendEvent(EVENT_SMART_ACTION_ACTIVITY, params);
    }

    public static void logSmartActionActivity(Chat chat, String action) {
        // Logs a non-HSL action: the chat's non-HSL type fills Which_Smart_Action, type and
        // destination are "-1", position is 0 and Is_HSL is false.
        logSmartActionActivity(action, chat.getNonHslSmartActionType(), chat.getChatModel().getBusinessName(), "-1", "-1", 0, false);
    }

    /**
     * A null list logs nothing. Otherwise one Shown event is sent per actionable, with positions
     * 0, 1, 2 and so on in list order. Because Is_HSL comes from the type string, an actionable
     * with no type is logged with Is_HSL false.
     */
    public static void logSmartActionActivityForHslShown(Chat chat, List<Actionable> actionables) {
        if (actionables == null) return;
        int position = 0;
        for (Actionable actionable : actionables) {
            // "-1" stands in when there is no URI or type.
            String destination = actionable.getUri() != null ? actionable.getUri().name() : "-1";
            logSmartActionActivity(
                "Shown",
                actionable.getActionableText(),
                chat.getChatModel().getBusinessName(),
                actionable.getType() != null ? actionable.getType().name() : "-1",
                destination,
                position++
            );
        }
    }

    /**
     * Unlike the shown helper, this passes Is_HSL as true even when the actionable has no type and
     * the type is sent as "-1".
     */
    public static void logSmartActionActivityForHslTapped(Chat chat, Actionable actionable, int position) {
        String destination = actionable.getUri() != null ? actionable.getUri().name() : "-1";
        logSmartActionActivity(
            ACTIVITY_TAPPED,
            actionable.getActionableText(),
            chat.getChatModel().getBusinessName(),
            actionable.getType() != null ? actionable.getType().name() : "-1",
            destination,
            position,
            true
        );
    }

    /**
     * Defaults of -1 go in first, then the fixed keys, then every caller entry. Later puts win, so
     * entries in params can override any key, including Position and Text. Channel_Name receives
     * messageText and Message receives aggregatedText.
     */
    public static void sendQRShownEvent(String messageText, String aggregatedText, List<Actionable> actionables, Map<String, Object> params) {
        Map<String, Object> quickReplyParams = new HashMap<>();
        quickReplyParams.put(PARAM_POSITION, -1);
        quickReplyParams.put(PARAM_QR_NUM_OF_QRS, -1);
        quickReplyParams.put(PARAM_ACTION_DESCRIPTION, "Shown");
        quickReplyParams.put(PARAM_TEXT, -1);

        quickReplyParams.put(PARAM_CHANNEL_NAME, messageText);
        quickReplyParams.put(PARAM_MESSAGE, aggregatedText);
        quickReplyParams.put(PARAM_QR_OPTIONS, getQuickReplyOptions(actionables).toString());
        if (params != null) {
            for (Map.Entry<String, Object> item : params.entrySet()) {
                quickReplyParams.put(item.getKey(), item.getValue());
            }
        }

        AnalyticsManager.sendEvent(AnalyticUtils.EVENT_QR_ACTIVITY, quickReplyParams);
    }

    public static void logOfflineAsrTriggered(String languageCode, boolean doesSupportOffline) {
        Map<String, Object> params = new HashMap<>();
        params.put(AnalyticUtils.PARAM_ASR_LANGUAGE, languageCode);
        params.put(AnalyticUtils.PARAM_ASR_OFFLINE_SUPPORTED, doesSupportOffline);

        AnalyticsManager.sendEvent(AnalyticUtils.EVENT_OFFLINE_ASR_ATTEMPTED, params);
    }

    /**
     * Counts fields per type string. When formSubmit is true, a field with a null or empty type
     * only ensures a 0 entry under that key, and null and "" are separate keys. When shown, such
     * fields are counted like any other type. Example: types text, text and "" give text=2 and
     * ""=1 when shown, but text=2 and ""=0 when submitted.
     */
    public static void logFormFieldTypes(Form form, String businessName, boolean formSubmit) {
        ArrayMap<String, Integer> countByType = new ArrayMap<>(5);

        for (FormField formField : form.getFields()) {
            String type = formField.getModel().getType();
            if (formSubmit && TextUtils.isEmpty(type)) {
                if (!countByType.containsKey(type)) countByType.put(type, 0);
            } else if (countByType.containsKey(type)) countByType.put(type, countByType.get(type) + 1);
            else countByType.put(type, 1);
        }

        Map<String, Object> params = new HashMap<>();
        params.put(AnalyticUtils.PARAM_CHANNEL_NAME, businessName);
        params.put(AnalyticUtils.PARAM_ACTION_TYPE, formSubmit ? "Submitted" : "Shown");
        params.put(AnalyticUtils.PARAM_FORM_NAME, form.getModel().getTitle());

        // Each type becomes its own parameter key next to the three fixed ones. A type equal to
        // Channel_Name, Action_Type or Form_Name would replace that fixed value, because these
        // puts come later.
        for (int index = 0; index < countByType.size(); ++index) {
            String key = countByType.keyAt(index);
            params.put(key, countByType.get(key));
        }

        AnalyticsManager.sendEvent("Form_Field_Types", params);
    }
}
