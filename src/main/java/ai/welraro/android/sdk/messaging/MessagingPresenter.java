/*
 * Declares the two sides of a chat screen. MessagingPresenter takes user actions, such as sending
 * text, locations, tasks, notes, carousel picks and speech results. It also keeps per-row
 * selection and tab state and accepts new chats, paginated pages and typing status. The nested
 * View takes calls to refresh list rows, show typing, open pickers, web views and search, start
 * other channels, and play TTS audio. The presenter extends LifecycleAware and the View extends
 * ProgressView, so implementations also carry the members those types declare.
 */
package ai.welraro.android.sdk.messaging;

import ai.welraro.android.sdk.data.api.QueryResults;
import ai.welraro.android.sdk.data.api.hsl.Actionable;
import ai.welraro.android.sdk.data.api.hsl.BasePayload;
import ai.welraro.android.sdk.data.api.hsl.CarouselPayload;
import ai.welraro.android.sdk.data.api.hsl.LaunchBotPayload;
import ai.welraro.android.sdk.data.api.hsl.ShoppingDefaultPayload;
import ai.welraro.android.sdk.data.api.hsl.UrlBasedPayload;
import ai.welraro.android.sdk.data.api.model.ChatElement;
import ai.welraro.android.sdk.data.local.models.Business;
import ai.welraro.android.sdk.data.local.models.Chat;
import ai.welraro.android.sdk.data.local.models.Form;
import ai.welraro.android.sdk.data.local.models.TaskModel;
import ai.welraro.android.sdk.util.LifecycleAware;
import ai.welraro.android.sdk.util.ProgressView;

import androidx.annotation.Keep;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Keep
public interface MessagingPresenter extends LifecycleAware {

    void sendLocation(String address, LatLng latLng);

    void sendSimpleTextMessage(String message);

    void sendFreeFormMessage(String message);

    /**
     * setSelectionMapping, updateSelectionMapping and getSelectionMapping all take adapterPosition
     * as their first argument, and the getter returns an androidx ArrayMap from Integer to
     * Integer.
     */
    void setSelectionMapping(int adapterPosition, int positionInSelectionList, int lastClickedId);

    void updateSelectionMapping(int adapterPosition, int positionInSelectionList, int carouselPosition);

    androidx.collection.ArrayMap<Integer, Integer> getSelectionMapping(int adapterPosition);

    /**
     * The cut-off arrives as a plain long named epochTime; its unit is not fixed by this
     * signature.
     */
    void fetchNewerChats(long epochTime);

    void sendSimpleTextMessageWithType(String message, int type);

    void onNewChatReceived(Chat chat);

    /**
     * The parameters follow the androidx Loader callback shape, which pairs a Loader with the data
     * it produced.
     */
    void onPaginatedDataReceived(androidx.loader.content.Loader<List<ChatElement>> processedChats, List<ChatElement> chats);

    void onTypingStatusChanged(boolean isTyping);

    /**
     * Takes a caller-supplied StringBuilder alongside the address and coordinates, so an
     * implementation can read or append to the caller's buffer.
     */
    void sendLocationPostReverseGeoCode(
            String address,
            double latitude,
            double longitude,
            StringBuilder stringBuilder
    );

    void clearSendLocationRequest();

    void onQuickReplySelected(final int chatId);

    void sendTaskMessage(final TaskModel taskModel);

    void sendCarouselMessage(String title, String slug, String id);

    void sendNativeActionPermissionMessage(boolean shouldSend);

    void setLastSelectedTab(int position, int attachmentType);

    /**
     * Returns a boxed Integer rather than an int, so a null result is allowed by the type.
     */
    Integer getLastSelectedTab(int position);

    /**
     * Differs from sendNoteMessage in taking an explicit Business.
     */
    void sendAndStoreNoteMessage(Business business, final String message);

    void sendNoteMessage(String message);

    void sendFormMessageWithoutStoring(String message);

    void sendLocationAutoMessage(final Business business, final String query, final String viaName);

    void sendCustomData(HashMap<String, String> customData);

    void sendAthenaSmartActionMessage(String message);

    void getNumberOfLanguagesSupportedForBusiness(String viaName);

    void rateApp();

    int deleteSpeechSessionChat();

    void onBatteryOptimizationAllowed(boolean shouldAllow);

    void setAndSendSpeechResult();

    void handleSpeechRecognitionError(final String errorMessage);

    int showPartialSpeechResult(String data);

    void addSingleChatToUI(Chat chat);

    void giveFeedbackFromSettings();

    Business getBusiness();

    void onAutoOpenMessageReceived(Form form);

    List<ChatElement> getChats();

    boolean checkWebViewCloseAction(String url);

    /**
     * Extra values for the action are passed as untyped varargs, so implementations must check
     * their count and types.
     */
    void handleActionableClicked(Actionable actionable, Object... args);

    void addNewSpeedTestMessage(String message, boolean shouldSave, long rowId, int businessId);

    void shouldDisplayUserEngagementScreen(int businessId);

    void clearChats();

    /**
     * Implemented by the screen that shows the chat list; the presenter drives it through these
     * calls.
     */
    @Keep
    interface View extends ProgressView {

        void autoLaunch(String slug);

        void onDelete(Chat chatToDelete);

        void loadInformationWebViewForResult(String url);

        void openSharePicker(String imageUrl, String message, boolean showShareOption);

        void displayTaskbox(boolean shouldDisplay);

        void notifyItemChanged(int index);

        void notifyItemRangeChanged(int position, int size);

        /**
         * Takes a start index and a count, so (10, 5) covers rows 10 to 14.
         */
        void notifyListOfChatsAdded(int rangeStart, int count);

        void selectAddressForTaskbox(TaskModel taskModel);

        void selectAddressForForm(String fieldId, int fieldIndex);

        void openConfigurableWebView(UrlBasedPayload payload);

        void numberOfLanguagesSupportedForBusiness(int numberOfLanguages);

        void displayLanguagesSupportedForBusiness();

        void callNumber(String value);

        /**
         * android.view.View is written in full because the enclosing interface is itself named
         * View and would shadow the import.
         */
        void onQuickReplySelected(int chatId, android.view.View view);

        void reverseGeoCodeLatLng(LatLng location);

        void giveFeedback(Chat chat);

        void giveFeedbackFromSettings(int elementToShow);

        void openPickerAndSendLocation();

        void playTTSAudio(String audioUrl, boolean showPlayer);

        void showTypingIndicator(boolean shouldShow);

        void launchAutoStartSettings();

        void getNativeActionPermission(String slug);

        /**
         * Overloaded below by a version that names the channel by viaName string instead of a
         * Business.
         */
        void launchChannel(Business business, BasePayload payload);

        void onTextEntryFocusChanged(boolean isFocused);

        void onMessageReceived(Chat chat);

        void onNonHslSmartActionClicked(Chat chat, String fieldId, List<String> value);

        /**
         * Along with getChatLimitPerPagination, this is one of the two members declared here that
         * return a value to the presenter.
         */
        String getTitledResponse(String title, String caption, String meta);

        void changeComposeCursorVisibility(boolean shouldHide);

        void rateAppOnPlayStore();

        void hideTypingIndicator();

        void hideQuickReplyAndAddChat(Chat newChat);

        void fillRequestedForm(String key, String value, int businessId);

        void launchChannelWithRouter(LaunchBotPayload payload);

        void loadDefaultCarouselDetail(ShoppingDefaultPayload shoppingDefaultPayload, int carouselEntityType);

        void shareReceipt(String orderId, Object... list);

        void launchContactPicker(String fieldKey, int adapterPosition);

        void checkAndRequestIgnoreBatteryOptimization();

        void onSingleNewChatAdded(Chat chat, boolean userInitiated);

        void loadInAppWebView(String url);

        void loadCarouselDetail(CarouselPayload carouselPayload);

        void showGalleryPicker();

        /**
         * This overload adds formName. The one below takes the same arguments without it.
         */
        void launchSearchForResult(String url, String queryKey, int requestCode, ArrayList<QueryResults> results, int childPosition, String otherSearchValue, String otherSearchKey, String queryHint, boolean searchEditable, String formName);

        void launchSearchForResult(String url, String queryKey, int requestCode, ArrayList<QueryResults> results, int childPosition, String otherSearchValue, String otherSearchKey, String queryHint, boolean searchEditable);

        void launchChannel(String viaName, BasePayload payload);

        void showQuickReplyTutorial();

        void checkAndCreateAppShortcut(JsonObject shortcuts);

        void launchSettings();

        void loadWebView(String url);

        /**
         * Gives the presenter an int limit read from the view side.
         */
        int getChatLimitPerPagination();
    }
}
