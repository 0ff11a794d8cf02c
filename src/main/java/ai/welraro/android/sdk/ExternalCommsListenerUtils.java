package ai.welraro.android.sdk;

import ai.welraro.android.sdk.data.local.DataHelper;
import ai.welraro.android.sdk.data.local.models.Business;
import ai.welraro.android.sdk.data.local.models.Chat;
import ai.welraro.android.sdk.data.local.models.ChatModel;
import ai.welraro.android.sdk.messaging.ChatService;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class ExternalCommsListenerUtils {

    public static List<ExternalCommsListener> COMMS_LISTENERS = new ArrayList<>();
    /**
     * Removal works by marking. A removed listener stays in COMMS_LISTENERS and is only skipped on
     * dispatch, so getNumberOfRegisteredListeners still counts it.
     */
    public static List<ExternalCommsListener> REMOVED_COMMS_LISTENER = new ArrayList<>();

    /**
     * This method is used to register the listener
     *
     * @param commsListener commsListener
     */
    public static void addListener(ExternalCommsListener commsListener) {
        // Re-adding clears the removed mark. The contains check keeps the listener from being
        // listed twice.
        REMOVED_COMMS_LISTENER.remove(commsListener);

        if (!COMMS_LISTENERS.contains(commsListener)) {
            COMMS_LISTENERS.add(commsListener);
        }
    }

    public static int generateChatId() {
        return ChatService.generateChatID();
    }

    public static int getNumberOfRegisteredListeners() {
        return COMMS_LISTENERS.size();
    }

    public static void onResultReceived(String message, boolean isPromo, long time,
                                        int type) {
        // Listeners run in registration order, on the caller's thread.
        for (ExternalCommsListener commsListener : COMMS_LISTENERS) {
            if (!REMOVED_COMMS_LISTENER.contains(commsListener)) {
                commsListener.onResult(message, isPromo, time, type);
            }
        }
    }

    /**
     * This method marks a registered listener as removed, so it gets no further results
     *
     * @param commsListener commsListener
     */
    public static void removeCommsListener(ExternalCommsListener commsListener) {
        // Marked at most once, so addListener's remove clears the mark fully.
        if (!REMOVED_COMMS_LISTENER.contains(commsListener)) {
            REMOVED_COMMS_LISTENER.add(commsListener);
        }
    }

    /**
     * This method sends the given text as a test message to the backend without storing it
     *
     * @param testCapability testCapability
     * @param appearIn       appearIn
     */
    public static void sendTestResultToBackend(String testCapability, int appearIn) {
        // Expects a business for appearIn. Its name and via name fill in the chat model.
        Business business = DataHelper.getBusiness(appearIn);
        ChatModel hmpTestCapabilityChatModel = ChatModel.createForUserMsg(testCapability,
                ChatModel.ChatType.TEXT, business.getName(), business.getViaName(), appearIn);
        hmpTestCapabilityChatModel.setGogoMessageType(17);
        Chat hmpTestCapabilityChat = new Chat(hmpTestCapabilityChatModel);
        ChatService.sendMessageWithoutStoring(hmpTestCapabilityChat);
    }

}
