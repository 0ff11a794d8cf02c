/*
 * Wraps a stored ChatModel for display and derives presentation data from its body. HSL messages
 * have their smart action parsed eagerly in the constructor. For non-HSL messages, the display
 * text, action parameters and action type are computed on first request and memoized in fields.
 * The sub type is also decided once and cached: user messages are mapped by chat type here, and
 * all other messages go to decideSubTypeForBusinessMsg.
 */
package ai.welraro.android.sdk.data.local.models;

import ai.welraro.android.sdk.WelraroCache;
import ai.welraro.android.sdk.data.api.hsl.BaseSmartActionModel;
import ai.welraro.android.sdk.data.api.model.ChatElement;
import ai.welraro.android.sdk.internal.Constants;
import ai.welraro.android.sdk.internal.SmartActionUtils;
import ai.welraro.android.sdk.messaging.SmartActionsHelper;
import ai.welraro.android.sdk.util.AppConfig;
import ai.welraro.android.sdk.util.ValidationUtils;

import android.os.Bundle;

import androidx.annotation.Keep;

import java.util.List;
import java.util.regex.Matcher;

/**
 * Client-side display wrapper around a ChatModel.
 */
@Keep
public class Chat extends ChatElement {

    ChatModel chatModel;
    String displayText;
    BaseSmartActionModel smartActionModel;
    private boolean showTimestamp;
    // -1 means the sub type has not been decided yet
    private int chatSubType = -1;
    Bundle extraFromGcmPush;
    /**
     * Null until getNonHslSmartActionParams first parses the body.
     */
    List<String> nonHslSmartActionParams;
    /**
     * Null until getNonHslSmartActionType first reads the body; stored lower-cased.
     */
    String nonHslSmartActionType;

    @Override
    public ChatModel getChatModel() {
        return chatModel;
    }

    public Bundle getExtraFromGcmPush() {
        return extraFromGcmPush;
    }

    public int getChatSubType() {
        // The -1 sentinel triggers a single decision; later calls return the cached value.
        if (chatSubType == -1) {
            chatSubType = decideSubType();
        }
        return chatSubType;
    }

    public List<String> getNonHslSmartActionParams() {
        // Only a null result is recomputed on later calls; a non-null list, even an empty one, is
        // cached.
        if (null == nonHslSmartActionParams) {
            nonHslSmartActionParams = SmartActionsHelper.parseActions(chatModel.getBody());
        }
        return nonHslSmartActionParams;
    }

    public String getNonHslSmartActionType() {
        if (null == nonHslSmartActionType) {
            nonHslSmartActionType = SmartActionsHelper.firstActionParam(chatModel.getBody());
            if (null != nonHslSmartActionType) {
                // Lower-cased once here, so a first parameter "Call" is returned as "call".
                nonHslSmartActionType = nonHslSmartActionType.toLowerCase();
            }
        }
        return nonHslSmartActionType;
    }

    public String getDisplayText() {
        if (null == displayText) {
            // HSL chats never get computed text, so this returns null for them unless
            // setDisplayText was called.
            if (!chatModel.isHsl()) {
                // Trim runs before decoding, so a body "Hello%20world " becomes "Hello world", but
                // a trailing "%20" would survive as a trailing space.
                displayText = cleanActions().trim().replaceAll("%20", " ");
            }
        }
        return displayText;
    }

    public BaseSmartActionModel getSmartActionModel() {
        return smartActionModel;
    }

    /**
     * If the chat is HSL, the parsed smart action data is stored as well.
     */
    public Chat(ChatModel chatModel) {
        super(NORMAL_CHAT_ELEMENT);
        this.chatModel = chatModel;
        if (chatModel.isHsl()) {
            // Uses the Gson instance from the AppConfig singleton to parse the HSL body into a
            // smart action model.
            smartActionModel = SmartActionUtils.deserializeSmartAction(AppConfig.getInstance().getGson(), chatModel.getBody());
        }
        showTimestamp = true;
    }

    @Override
    public void setShowTimestamp(boolean value) {
        showTimestamp = value;
    }

    @Override
    public boolean shouldShowTimestamp() {
        return showTimestamp;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public void setExtraFromGcmPush(Bundle extraFromGcmPush) {
        this.extraFromGcmPush = extraFromGcmPush;
    }

    /**
     * True only for HSL text quick-reply chats whose smart action text is null or empty; it relies
     * on smartActionModel having been set by the constructor for HSL bodies.
     */
    public boolean isQrWithoutText() {
        return chatModel.getType() == ChatModel.ChatType.HSL_TEXT_QR &&
                !ValidationUtils.notNullNonEmpty(smartActionModel.getText());
    }

    private String cleanActions() {
        String output = chatModel.getBody();
        if (output == null) {
            return "";
        }
        // Removes every match of the shared clean-action pattern from the body.
        Matcher m = WelraroCache.INSTANCE.getCleanActionPattern().matcher(output);
        output = m.replaceAll("");
        return output;
    }

    private int decideSubType() {
        if (chatModel.fromUser()) {
            // Images and cards sent by the user share one sub type; unlisted user chat types fall
            // back to a plain user message.
            if (chatModel.getType() == ChatModel.ChatType.IMAGE || chatModel.getType() == ChatModel.ChatType.CARD) {
                return Constants.TYPE_IMAGE_USER;
            } else if (chatModel.getType() == ChatModel.ChatType.EMOTICON) {
                return Constants.TYPE_USER_EMOTICON;
            } else if (chatModel.getType() == ChatModel.ChatType.FEEDBACK_GIVEN) {
                return Constants.TYPE_FEEDBACK_GIVEN;
            } else if (chatModel.getType() == ChatModel.ChatType.FORM) {
                return Constants.TYPE_FORM;
            } else {
                return Constants.TYPE_USER_MESSAGE;
            }
        }
        return decideSubTypeForBusinessMsg();
    }
}
