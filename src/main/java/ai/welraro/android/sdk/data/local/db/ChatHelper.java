/*
 * Works out a chat's display type and the conversation's last-message preview. processIncomingChat
 * first uses isJsonBody to decide whether a body is a JSON smart action. JSON bodies are
 * deserialized and given a type through applyHslType and toChatType; other bodies are typed by
 * their inline action tag in applyActionType. putLastChatValues writes last_chat_text and the
 * image columns into a caller's ContentValues for inline-action messages, and putHslLastChat does
 * the same for JSON messages. Receipt and payment messages are turned into TEXT messages carrying
 * a fixed apology body.
 */
package ai.welraro.android.sdk.data.local.db;

import ai.welraro.android.sdk.StringRes;
import ai.welraro.android.sdk.data.api.hsl.Actionable;
import ai.welraro.android.sdk.data.api.hsl.BaseSmartActionModel;
import ai.welraro.android.sdk.data.api.model.carousel.CarouselData;
import ai.welraro.android.sdk.data.api.model.carousel.CarouselItem;
import ai.welraro.android.sdk.data.local.models.ChatModel;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.SmartActionUtils;
import ai.welraro.android.sdk.messaging.SmartActionsHelper;
import ai.welraro.android.sdk.util.AppConfig;
import ai.welraro.android.sdk.util.ValidationUtils;

import android.content.ContentValues;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatHelper {
    /**
     * The pattern writes a literal Z, and the static block below sets the formatter to UTC so that
     * suffix matches the zone actually used.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());

    static {
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Expects actionParams to hold the action name at index 0 and its arguments after it; with an
     * empty list it writes nothing. The branches are checked in order, so an action that matches
     * an earlier branch never reaches the later ones.
     */
    public static void putLastChatValues(final List<String> actionParams, final ContentValues values, final String chatBody, boolean canShowImageAttachment, Context context, boolean imageAttachmentSent) {
        if (actionParams.size() > 0) {
            String action = actionParams.get(0);
            if (SmartActionsHelper.Actions.FORM.match(action)) {
                values.put("last_chat_text", context.getString(StringRes.form_attached));
            } else if (SmartActionsHelper.Actions.IMAGE.match(action) ||
                    SmartActionsHelper.Actions.CARD.match(action)) {
                // Removes the action tags, trims the text and turns each %20 back into a space, so
                // "Look%20here" becomes "Look here".
                final String body = SmartActionsHelper.stripActions(chatBody).trim().replaceAll("%20", " ");
                // IMAGE and CARD read the URL from index 1, so the list must hold at least two
                // entries or get throws IndexOutOfBoundsException.
                String imageUrl = actionParams.get(1);
                // An image is shown only when the caller allows it and the URL is non-empty; it
                // then sets the has-image flag to 1, and any remaining text replaces the generic
                // label.
                if (canShowImageAttachment && ValidationUtils.notNullNonEmpty(imageUrl)) {
                    values.put("last_chat_has_image", 1);
                    values.put("last_chat_image_url", imageUrl);
                    if (body.isEmpty()) {
                        values.put("last_chat_text", context.getString(StringRes.image_attachment_received));
                    } else {
                        values.put("last_chat_text", body);
                    }
                } else {
                    // Without a displayable image, the imageAttachmentSent flag picks between the
                    // sent label and the received label.
                    if (imageAttachmentSent) {
                        values.put("last_chat_text", context.getString(StringRes.image_attachment_sent));
                    } else {
                        values.put("last_chat_text", context.getString(StringRes.image_attachment_received));
                    }
                }
            } else if (SmartActionsHelper.Actions.FEEDBACKGIVEN.match(action)) {
                values.put("last_chat_text", context.getResources().getString(StringRes.welraro_feedback_given));
            } else if (SmartActionsHelper.Actions.EMOTICON.match(action)) {
                // A supplementary code point needs two chars, so Character.toChars builds the
                // surrogate pair and the String holds a single visible character.
                values.put("last_chat_text", new String(Character.toChars(0x1F44D)));
            } else {
                final String body = SmartActionsHelper.stripActions(chatBody).trim().replaceAll("%20", " ");
                // A payment with no visible text gets the tap-to-pay label. Any other action, and
                // a payment that has text, shows the stripped body, even when that body is empty.
                if (SmartActionsHelper.Actions.PAYMENT.match(action) && !ValidationUtils.notNullNonEmpty(body)) {
                    values.put("last_chat_text", context.getString(StringRes.tap_to_pay));
                } else {
                    values.put("last_chat_text", body);
                }
            }
        }
    }

    // Sets the chat's type (and HSL flag) from its body.
    public static void processIncomingChat(ChatModel chat) {
        // A parse failure is caught separately here, so malformed JSON is logged and then handled
        // as plain text by applyActionType instead of stopping the method.
        boolean isJson;
        try {
            isJson = isJsonBody(chat.getBody());
        } catch (JSONException e) {
            AnalyticUtils.logException(e, "Malformed Chat! Something wrong while parsing chat! Look into this urgently");
            isJson = false;
        }
        if (isJson) {
            try {
                // A null result means the smart action could not be mapped. The body is then
                // replaced with the apology text, and the type and the HSL flag are left as they
                // were.
                BaseSmartActionModel smartAction = SmartActionUtils.deserializeSmartAction(AppConfig.getInstance().getGson(), chat.getBody());
                if (smartAction == null) {
                    chat.setBody("_Oops! This feature is not supported on your version. We are sorry for the inconvenience._");
                } else {
                    chat.setHsl(true);
                    applyHslType(chat, smartAction);
                    // Notifications follow the smart action's own flag, so a model with
                    // notifications disabled is stored with show_notification false.
                    chat.setShowNotification(!smartAction.isNotificationDisabled());
                }
            } catch (Exception e) {
                // Any failure during deserialization or typing is logged and swallowed, so the
                // chat keeps whatever fields were already set.
                AnalyticUtils.logException(e, "Malformed Chat! Something wrong while parsing chat! Look into this urgently");
            }
        } else {
            applyActionType(chat);
        }
    }

    /**
     * Empty text falls back to a value read from the same ContentValues, so the caller must put
     * business_preview_text before calling. If that key is missing, getAsString returns null and
     * last_chat_text is stored as null.
     */
    public static void putHslLastChat(ContentValues values, BaseSmartActionModel smartAction, boolean canShowImageAttachment) {
        BaseSmartActionModel.SmartActionType type = smartAction.getType();
        final String text = smartAction.getText();
        if (ValidationUtils.notNullNonEmpty(text)) {
            switch (type) {
                case CAROUSEL:
                    values.put("last_chat_text", text);
                    // The cast assumes CAROUSEL data is always a CarouselData; any other data
                    // class throws ClassCastException.
                    CarouselData carouselData = (CarouselData) smartAction.getData();
                    // Only a single-item carousel gets a thumbnail preview; with two or more
                    // items, only the text is written.
                    if (carouselData.getCarouselItems().size() == 1 && canShowImageAttachment) {
                        CarouselItem item = carouselData.getCarouselItems().get(0);
                        values.put("last_chat_has_image", 1);
                        values.put("last_chat_image_url", item.getThumbnail().getImageUrl());
                    }
                    break;
                case TEXT:
                default:
                    values.put("last_chat_text", text);
            }
        } else {
            // Messages without text fall back to the business preview text
            values.put("last_chat_text", values.getAsString("business_preview_text"));
        }
    }

    /**
     * Types a plain body by its inline action. A non-null key from findActionKey takes priority:
     * the PAYMENT key becomes TEXT with the apology body, and any other key becomes SMART_ACTION.
     * Without a key, the first parsed param is matched instead. A null or empty list, or an
     * unrecognised action, leaves the type unchanged.
     */
    static void applyActionType(ChatModel chat) {
        List<String> actionParams = SmartActionsHelper.parseActions(chat.getBody());
        if (actionParams != null && actionParams.size() > 0) {
            String action = actionParams.get(0);
            String key = SmartActionsHelper.findActionKey(chat.getBody());
            if (key != null) {
                if (key.equals(SmartActionsHelper.Actions.PAYMENT.key)) {
                    chat.setType(ChatModel.ChatType.TEXT);
                    chat.setBody("_Oops! This feature is not supported on your version. We are sorry for the inconvenience._");
                } else {
                    chat.setType(ChatModel.ChatType.SMART_ACTION);
                }
            } else if (SmartActionsHelper.Actions.FORM.match(action)) {
                chat.setType(ChatModel.ChatType.FORM);
                // The FORM action must carry a numeric id at index 1, so "12" gives 12; a
                // non-numeric value throws NumberFormatException.
                chat.setFormId(Integer.valueOf(actionParams.get(1)));
            } else if (SmartActionsHelper.Actions.IMAGE.match(action)) {
                chat.setType(ChatModel.ChatType.IMAGE);
            } else if (SmartActionsHelper.Actions.CARD.match(action)) {
                chat.setType(ChatModel.ChatType.CARD);
            } else if (SmartActionsHelper.Actions.EMOTICON.match(action)) {
                chat.setType(ChatModel.ChatType.EMOTICON);
            }
        }
    }

    /**
     * Each listed smart-action type maps to its own HSL chat type, and any type not listed becomes
     * UNKOWN.
     */
    static ChatModel.ChatType toChatType(BaseSmartActionModel smartActionModel) {
        switch (smartActionModel.getType()) {
            case TEXT:
                List<Actionable> quickReplies = SmartActionUtils.getQuickReplies(smartActionModel);
                // A TEXT action with one or more quick replies becomes HSL_TEXT_QR; a null or
                // empty list gives plain HSL_TEXT.
                if (quickReplies != null && quickReplies.size() > 0) {
                    return ChatModel.ChatType.HSL_TEXT_QR;
                }
                return ChatModel.ChatType.HSL_TEXT;
            case BUTTON:
                return ChatModel.ChatType.HSL_SMART_ACTION_BUTTON;
            case CAROUSEL:
                return ChatModel.ChatType.HSL_CAROUSEL;
            case SILENT:
                return ChatModel.ChatType.HSL_SILENT;
            case RECEIPT:
                return ChatModel.ChatType.HSL_RECEIPT;
            case TAB_LIST:
                return ChatModel.ChatType.HSL_TAB_LIST;
            case SYSTEM:
                return ChatModel.ChatType.HSL_SYSTEM_MESSAGE;
            case NATIVE_ACTION:
                return ChatModel.ChatType.HSL_NATIVE_ACTION;
            default:
                return ChatModel.ChatType.UNKOWN;
        }
    }

    /**
     * Runs after processIncomingChat has set the HSL flag to true, so a receipt has to reset that
     * flag here as it becomes a TEXT chat with the apology body.
     */
    private static void applyHslType(ChatModel chat, BaseSmartActionModel smartActionModel) {
        ChatModel.ChatType type = toChatType(smartActionModel);
        if (type == ChatModel.ChatType.HSL_RECEIPT) {
            chat.setHsl(false);
            chat.setType(ChatModel.ChatType.TEXT);
            chat.setBody("_Oops! This feature is not supported on your version. We are sorry for the inconvenience._");
        } else {
            chat.setType(type);
        }
    }

    /**
     * Runs a cheap shape check before parsing. The body must be "null", or wrapped in [ ], or
     * wrapped in { }, and must not start with the {chatform} or {card} tags. A parsed object
     * counts only if it has a text, type or data key, so {"text":"hi"} gives true and {"foo":1}
     * gives false.
     */
    static boolean isJsonBody(String body) throws JSONException {
        if (body != null && !body.startsWith("{chatform}") && !body.startsWith("{card}") &&
                ("null".equals(body) ||
                        (body.startsWith("[") && body.endsWith("]")) ||
                        (body.startsWith("{") && body.endsWith("}")))) {
            // A body of "null" or an array passes the shape check but is not a JSON object, so
            // this constructor throws JSONException, which the caller logs before treating the
            // body as plain text.
            JSONObject jsonObject = new JSONObject(body);
            return jsonObject.has("text") || jsonObject.has("type") || jsonObject.has("data");
        }
        return false;
    }
}
