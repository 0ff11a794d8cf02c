/*
 * Defines the contract between the messaging screen's presenter and its view. The presenter side
 * takes user actions and events (text, notes, locations, tasks, payments, search, feedback, new
 * chats), and the nested View lists the UI operations the presenter can ask for. Per-chat UI state
 * such as the selected tab and selection mapping is keyed by an int chatId, while most chat-level
 * operations take a String chatId or a Chat. TaskBoxAdapter drives sendTaskMessage when a task row
 * is tapped.
 */
package co.welraro.sdk.messaging;

import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.os.Bundle;
import androidx.collection.ArrayMap;

import co.welraro.sdk.base.BasePresenterNew;
import co.welraro.sdk.base.BaseViewNew;
import co.welraro.sdk.database.BaseChatElement;
import co.welraro.sdk.database.Chat;
import co.welraro.sdk.database.Task;
import co.welraro.sdk.faq.TaskEvent;
import co.welraro.sdk.model.Actionable;
import co.welraro.sdk.model.BasePayload;
import co.welraro.sdk.model.Form;
import co.welraro.sdk.model.MovieDetailsPayload;
import co.welraro.sdk.model.PackageBasedPayload;
import co.welraro.sdk.model.carousel.CarouselPayload;
import co.welraro.sdk.model.payment.CouponDetail;
import co.welraro.sdk.model.payment.PaymentSmartAction;
import co.welraro.sdk.model.shopping.ShoppingDefaultPayload;
import co.welraro.sdk.search.model.QueryResults;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public interface MessagingPresenter extends BasePresenterNew {
    /**
     * Returns the chat elements for one business, identified by its int id.
     */
    List<BaseChatElement> getChats(int businessId);

    Integer getLastSelectedTab(int chatId);

    /**
     * The last selected tab is stored per chat, keyed by the chatId argument.
     */
    void setLastSelectedTab(int chatId, int tabIndex);

    /**
     * Keyed by chatId. setSelectionMapping and updateSelectionMapping store the tabIndex and
     * positionSelected for the same key.
     */
    ArrayMap<Integer, Integer> getSelectionMapping(int chatId);

    /**
     * Takes the same chatId, tabIndex and positionSelected triple as updateSelectionMapping.
     */
    void setSelectionMapping(int chatId, int tabIndex, int positionSelected);

    void updateSelectionMapping(int chatId, int tabIndex, int positionSelected);

    /**
     * Takes no arguments, unlike View.giveFeedbackFromSettings, which receives a businessId.
     */
    void giveFeedbackFromSettings();

    void setPerpetualButtonState(String channel);

    void onPerpetualButtonClicked(String channel);

    void sendNoteMessage(String note);

    void sendAthenaSmartActionMessage(String athenaSmartActionMessage);

    void sendSimpleTextMessage(String simpleTextMessage);

    void sendLocation(Place place);

    /**
     * A wider form of View.proceedToPayment: it also carries the one-touch flag, the whole Chat
     * and the CTA source string.
     */
    void proceedToPayment(boolean isOneTouchActivated, Chat chat, PaymentSmartAction paymentSmartAction, String ctaSource);

    void fetchNewerChats();

    void addSingleChatToUI(Chat chat);

    void loadShowtimeDetails(boolean locationRequired, MovieDetailsPayload payload);

    void rateApp();

    void shareApp();

    /**
     * Takes an android.location.Address, the type a reverse geocode yields, whereas
     * View.reverseGeoCodeLatLng starts from a LatLng.
     */
    void sendLocationPostReverseGeoCode(Address address);

    void giveFeedback(Chat chat);

    /**
     * The varargs carry whatever extra objects the clicked actionable needs, so implementations
     * must check their count and types.
     */
    void handleActionableClicked(Actionable actionable, Object... objects);

    void onAutoOpenMessageReceived(Chat chat, Form form);

    /**
     * Takes only the position, while View.onQuickReplySelected also receives the tapped android
     * view.
     */
    void onQuickReplySelected(int position);

    void clearSendLocationRequest();

    void doOneTouchPaymentOnResume(CouponDetail couponDetail, String chatId, PaymentSmartAction paymentSmartAction);

    void moveTaskBoxToBottomOnResume(String selectedTaskId);

    void onNewChatReceived(Chat chat);

    void onDefaultDataDownloaded(String productId);

    void onTextEntryFocusChanged(boolean hasFocus);

    /**
     * Same parameter list as View.launchSearchForResult, so the presenter can pass every value
     * straight through.
     */
    void launchSearchForResult(String searchUrl, String queryKey, int requestCode, ArrayList<QueryResults> defaultResults, int childPos, String otherSearchVal, String otherSearchKey, String queryHint, boolean isSearchEditable, String formName);

    /**
     * Returns a boolean for each activity result, so the caller can tell whether the presenter
     * handled it.
     */
    boolean activityResulted(int requestCode, int resultCode, Intent data);

    void launchMovieDetails();

    /**
     * Uses the same fieldKey and adapterPosition pair as View.launchContactPicker and
     * View.fillRequestedForm, so a picked contact can be written back into the right form row.
     */
    void openContactPicker(String fieldKey,int adapterPosition);

    void processPaymentThroughNotification(Bundle data);

    void onTypingStatusChanged();

    /**
     * Called by TaskBoxAdapter with the task behind a tapped row.
     */
    void sendTaskMessage(Task task);

    void onTaskBoxViewBounded(TaskEvent taskEvent);

    /**
     * The View extends BaseViewNew. Its android view parameter is written fully qualified because
     * this nested interface's own name is View.
     */
    interface View extends BaseViewNew {

        void showQuickReplyTutorial();

        void onDataDownloaded(String productId);

        void onMessageReceived(Chat chat);

        void showTypingIndicator(boolean visibility);

        void openAddressPickerDialog(Task task);

        void loadWebView(String url);

        void launchContactPicker(String fieldKey, int adapterPosition);

        void setBusinessViaName(String viaName);

        void shareApp(String succssMessage);

        void showGalleryPicker();

        void loadCarouselDetail(CarouselPayload payload);

        /**
         * Returns a string built from a title, subtitle and response, rather than showing
         * anything.
         */
        String getTitledResponse(String title, String subTitle, String response);

        void onSingleNewChatAdded(Chat chat, boolean scrollToBottom);

        void hideQuickReplyAndAddChat(Chat mChat, boolean hideQuickReply);

        void fillRequestedForm(String key, String value, int adapterPosition);

        void hidePaymentInProgress();

        void hideTypingIndicator();

        void showPaymentInProgress();

        void callNumber(String phoneNumberForDial);

        void loadDefaultCarouselDetail(ShoppingDefaultPayload payload, int position);

        /**
         * Names the chat to refresh by its String id.
         */
        void notifyDataSetChanged(String chatId);

        void loadShowtimeDetails(boolean locationRequired, MovieDetailsPayload payload);

        void redirectToPayment(Bundle args);

        void enablePerpetualButton(boolean enable);

        void authenticateApp(PackageBasedPayload mPayload);

        void rateAppOnPlayStore();

        void launchShoppingDetails(String productDetailsUrl, String optionsUrl);

        void reverseGeoCodeLatLng(LatLng latLng);

        void giveFeedback(Chat chat);

        void giveFeedbackFromSettings(int businessId);

        void loadZomatoOrderStatus(String tracking_id);

        void shareReceipt(Bitmap bitmap, String shareReceiptContent, String subject);

        void loadVideoPlayer(boolean isStream, boolean attemptToNativePlayer, String videoId);

        void removeChat(String chatId);

        void loadZomatoView(int deliveryId);

        void unregisterChatListener();

        void registerConnectionListener();

        void onDelete(Chat chat);

        void onQuickReplySelected(int position, android.view.View view);

        void launchSearchForResult(String searchUrl, String queryKey, int requestCode, ArrayList<QueryResults> defaultResults, int childPos, String otherSearchVal, String otherSearchKey, String queryHint, boolean isSearchEditable, String formName);

        void launchMovieDetailsActivity(MovieDetailsPayload payload);

        /**
         * Takes a start index and count, in the manner of a RecyclerView range insert.
         */
        void notifyListOfChatsAdded(int start, int count);

        /**
         * Unlike the presenter's proceedToPayment, this takes only chatId and the payment action.
         */
        void proceedToPayment(String chatId, PaymentSmartAction paymentSmartAction);

        void launchChannel(String channelId, BasePayload payload, boolean isFromUser);

        void openPickerAndSendLocation();

        void onTextEntryFocusChanged(boolean hasFocus);

        String getAgentname();

        void notifyTaskBoxAddedInChatList(int start, int count);

        /**
         * Moves count items from oldPosition to newPosition, the move counterpart of
         * notifyTaskBoxAddedInChatList.
         */
        void notifyTaskBoxMovedToBottom(int oldPosition, int newPosition, int count);
    }
}
