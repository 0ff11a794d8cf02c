/*
 * Presents one business's chat screen: it keeps an in-memory chat list whose index 0 holds the
 * newest or transient element, and tells a View which rows to add, move or drop. Transient
 * elements sit on top of the list: a typing indicator, or a quick-reply element followed by an
 * empty spacer. The insertion methods read the top element's type to decide whether to replace it,
 * keep it, or insert below it. Results from search, order, picker and payment screens are stored
 * in flags and temp fields, and resume() acts on them once. Payment calls go through Retrofit
 * callbacks that mark a chat id as processing or completed and then refresh that chat in the View.
 */
package co.welraro.sdk.messaging;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.os.Bundle;
import androidx.collection.ArrayMap;
import android.util.Log;

import co.welraro.sdk.WelraroSingleton;
import co.welraro.sdk.analytics.Analytics;
import co.welraro.sdk.arch.ChatService;
import co.welraro.sdk.arch.TypingStatusManager;
import co.welraro.sdk.base.impl.MainThreadImpl;
import co.welraro.sdk.base.impl.ThreadExecutor;
import co.welraro.sdk.common.Functions;
import co.welraro.sdk.database.BaseChatElement;
import co.welraro.sdk.database.Business;
import co.welraro.sdk.database.Chat;
import co.welraro.sdk.database.EmptyChatElement;
import co.welraro.sdk.database.QuickReplyChatElement;
import co.welraro.sdk.database.Task;
import co.welraro.sdk.database.table.BusinessTable;
import co.welraro.sdk.database.table.ChatTable;
import co.welraro.sdk.database.table.TaskTable;
import co.welraro.sdk.emoji.PlaceHolderTextLoader;
import co.welraro.sdk.faq.TaskEvent;
import co.welraro.sdk.model.Actionable;
import co.welraro.sdk.model.BaseApiResponse;
import co.welraro.sdk.model.BasePayload;
import co.welraro.sdk.model.BaseSmartActionModel;
import co.welraro.sdk.model.BusinessBasedPayload;
import co.welraro.sdk.model.Form;
import co.welraro.sdk.model.FormFields;
import co.welraro.sdk.model.IdBasedPayload;
import co.welraro.sdk.model.LocationBasedPayload;
import co.welraro.sdk.model.MessageBasedPayload;
import co.welraro.sdk.model.MovieDetailsPayload;
import co.welraro.sdk.model.OptionsUrlPayload;
import co.welraro.sdk.model.PackageBasedPayload;
import co.welraro.sdk.model.TextModel;
import co.welraro.sdk.model.UrlBasedPayload;
import co.welraro.sdk.model.carousel.CarouselPayload;
import co.welraro.sdk.model.payment.CouponDetail;
import co.welraro.sdk.model.payment.InitiateTransactionRequest;
import co.welraro.sdk.model.payment.PaymentSmartAction;
import co.welraro.sdk.model.response.InitiateTransactionResponse;
import co.welraro.sdk.model.response.WalletBalanceResponse;
import co.welraro.sdk.model.shopping.ShoppingDefaultPayload;
import co.welraro.sdk.payment.PaymentHelper;
import co.welraro.sdk.search.FormDefaultCache;
import co.welraro.sdk.search.model.QueryResults;
import co.welraro.sdk.utils.AnalyticsUtils;
import co.welraro.sdk.utils.ChatUtils;
import co.welraro.sdk.utils.HslUtils;
import co.welraro.sdk.utils.IOUtils;
import co.welraro.sdk.utils.LocationUtils;
import co.welraro.sdk.utils.PayloadUtils;
import co.welraro.sdk.utils.RetrofitUtils;
import co.welraro.sdk.utils.StringUtils;
import co.welraro.sdk.utils.VideoUtils;
import co.welraro.sdk.widget.form.presenter.FormPresenters;
import co.welraro.sdk.widget.form.presenter.Impl.FormPresentersImpl;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MessagingPresenterImpl implements MessagingPresenter {
    /**
     * Sent as the user's chat message each time a one-touch payment starts in
     * performOneTouchPayment.
     */
    private static final String ONE_TOUCH_PAYMENT_USER_MESSAGE = "Please use my SmartWallet to pay for the transaction";
    /**
     * Set with autoOpenTitle by onAutoOpenMessageReceived. Both are cleared when a
     * REQUEST_SEARCH_AUTO_OPEN result returns a query result, or is cancelled while this chat is
     * set.
     */
    Chat autoOpenChat;
    String autoOpenTitle;
    Business business;
    /**
     * Set by doOneTouchPaymentOnResume. resume() then runs the payment with tempChatId,
     * tempPaymentSmartAction and tempCouponDetail, and clears the flag so the payment runs once.
     */
    private boolean doOneTouchPaymentOnResume;
    /**
     * Set while the address picker is open for a task. Together with isSearchRequested it keeps
     * stop() from unregistering the chat listener and resume() from registering the connection
     * listener again; resume() resets both flags.
     */
    private boolean isLocationRequested;
    /**
     * Set when a text quick reply is sent. The next addSingleChatToUI call that finds quick
     * replies on top passes it to the View and resets it.
     */
    private boolean isQuickReplySelected;
    boolean isSearchRequested;
    /**
     * Maps a chat id to the tab index last chosen in that chat.
     */
    private ArrayMap<Integer, Integer> lastSelectedTab = new ArrayMap<>();
    /**
     * Stored by loadShowtimeDetails so launchMovieDetails can open it after the address picker; a
     * cancelled place picker clears it.
     */
    private MovieDetailsPayload movieDetailsPayload;
    /**
     * Held from a SEND_LOCATION actionable until a location is sent. It supplies the message
     * prefix and the latitude and longitude keys, and is cleared after sending.
     */
    private LocationBasedPayload sendLocationPayload;
    /**
     * Set by handleRestaurantOrderResult. resume() then sends tempMessageForNote and
     * tempMessageForChat, clears them and resets this flag.
     */
    boolean sendMessageOnResume;
    /**
     * Maps a chat id to an inner map from tab index to selected position within that tab.
     */
    private ArrayMap<Integer, ArrayMap<Integer, Integer>> selectedTabsToChatMap = new ArrayMap<>();
    /**
     * The "menu_from" extra of an order result. When it is non-null, sendCarouselMessage(String)
     * logs an analytics event with it.
     */
    private String tempCameFrom;
    private String tempChatId;
    private CouponDetail tempCouponDetail;
    String tempMessageForChat;
    String tempMessageForNote;
    private PaymentSmartAction tempPaymentSmartAction;
    /**
     * Replaced wholesale by getChats, which returns the same instance, so the in-place edits below
     * also change the list the caller holds.
     */
    private List<BaseChatElement> chatList = new ArrayList<>();
    /**
     * Set when an auto-open search is cancelled with the form flag on; consumed by
     * moveTaskBoxToBottomOnResume.
     */
    private boolean moveTaskBoxToBottomOnResume = false;

    MessagingPresenter.View view;

    /**
     * A businessId of 0 leaves business null until resume() or activityResulted assigns one.
     */
    MessagingPresenterImpl(MessagingPresenter.View view, int businessId) {
        this.view = view;
        if (businessId != 0) {
            this.business = new Business(businessId);
        }
    }

    MessagingPresenterImpl(MessagingPresenter.View view, Business business) {
        this.view = view;
        this.business = business;
    }

    @Override
    public void resume() {
        // business is rebuilt from the singleton's id on every resume, replacing whatever a
        // constructor set.
        Integer businessId = WelraroSingleton.INSTANCE.getBusinessId();
        business = new Business(businessId);
        // Order results wait for resume. The note goes first and is skipped when empty, then the
        // order text is sent as the user's message, and both temps are cleared.
        if (sendMessageOnResume) {
            sendMessageOnResume = false;
            sendNoteMessage(this.tempMessageForNote);
            sendCarouselMessage(this.tempMessageForChat);
            this.tempMessageForNote = null;
            this.tempMessageForChat = null;
        }
        // The flags are read before they are reset, so returning from a search or address picker
        // keeps the existing listener registration.
        if (!isSearchRequested && !isLocationRequested) {
            view.registerConnectionListener();
        }
        isSearchRequested = false;
        isLocationRequested = false;
        view.setBusinessViaName(BusinessTable.get(businessId).getViaName());
        // Runs after the business has been refreshed, so the payment message is tied to the
        // current business.
        if (doOneTouchPaymentOnResume) {
            performOneTouchPayment(tempChatId, tempPaymentSmartAction, tempCouponDetail);
            doOneTouchPaymentOnResume = false;
        }
    }

    @Override
    public void moveTaskBoxToBottomOnResume(String taskBoxChatId) {
        // The flag comes from a cancelled auto-open search, so the task box is moved at most once
        // per cancel.
        if (moveTaskBoxToBottomOnResume) {
            onPerpetualButtonClicked(taskBoxChatId);
            moveTaskBoxToBottomOnResume = false;
        }
    }

    private void sendCarouselMessage(String string) {
        // The order text goes out as the user's message with message type 33.
        ChatUtils.sendSimpleTextMessage(string, business, ChatTable.FROM_USER, 33);
        if (tempCameFrom != null) {
            AnalyticsUtils.logCarouselDetailPageActivity("Message_Sending_Attempted", tempCameFrom);
        }
    }

    @Override
    public void sendNoteMessage(String string) {
        // Empty text sends nothing. Otherwise the text is wrapped by ChatUtils.getNoteMessage and
        // sent with type 21 without being stored locally.
        if (!StringUtils.isEmpty(string)) {
            ChatService.sendMessageWithoutStoring(new Chat(ChatUtils.getNoteMessage(string), business, ChatTable.FROM_USER), 21);
        }
    }

    @Override
    public void sendAthenaSmartActionMessage(String action) {
        // Sends the action text unchanged as the user's message, type 31, without storing it;
        // empty text is skipped.
        if (!StringUtils.isEmpty(action)) {
            ChatService.sendMessageWithoutStoring(new Chat(action, business, ChatTable.FROM_USER), 31);
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void stop() {
        // Listeners stay registered while a search or address picker is open, so that activity's
        // result can still reach the chat.
        if (!isSearchRequested && !isLocationRequested) {
            view.unregisterChatListener();
        }
    }

    @Override
    public void destroy() {

    }

    @Override
    public void onPerpetualButtonClicked(String taskBoxChatId) {
        // Requires a non-empty chatList. The task box goes to index 1 when a typing indicator
        // holds the top slot, otherwise to index 0.
        int index = chatList.get(0).getChatElementType() == BaseChatElement.TYPING_CHAT_ELEMENT ? 1 : 0;
        int indexOfLatestChat = ChatUtils.getLatestNormalChatPosInList(chatList);
        // -1 means the list holds no normal chat to place the task box after.
        if (indexOfLatestChat == -1) {
            return;
        }
        Chat latestChat = (Chat) chatList.get(indexOfLatestChat);

        int chatsToBeDeletedFromAdapter;
        // Drops every element above the latest normal chat except a leading typing indicator.
        // Example: typing at 0, quick reply at 1, spacer at 2, latest chat at 3 gives index 1, so
        // 3 - 1 = 2 removals at position 1, leaving typing at 0 and the chat at 1.
        for (chatsToBeDeletedFromAdapter = 0; chatsToBeDeletedFromAdapter < indexOfLatestChat - index; chatsToBeDeletedFromAdapter++) {
            chatList.remove(index);
        }

        // The lookup runs after the removals, so the position found refers to the trimmed list.
        int indexOfTaskBox = ChatUtils.getChatPositionByChatId(chatList, taskBoxChatId);

        if (indexOfTaskBox == -1) {
            // A new task box row takes the latest chat's sort id, is written to ChatTable, and
            // then fills the freed top slot.
            Chat chatToBeInserted = new Chat(taskBoxChatId, "{taskbox}", business, 0, latestChat.getSortId());
            chatToBeInserted.setShowTimestamp(false);
            ChatTable.insert(chatToBeInserted);
            chatList.add(index, chatToBeInserted);
            view.notifyTaskBoxAddedInChatList(index, chatsToBeDeletedFromAdapter);
        } else if(indexOfTaskBox > 0) {
            //Move TaskBox chat to bottom here
            Chat taskBoxChat = (Chat) chatList.get(indexOfTaskBox);
            // The task box takes the latest chat's sort id and a timestamp one higher, and the
            // change is persisted, so the stored row reflects its new place.
            taskBoxChat.setSortId(latestChat.getSortId());
            taskBoxChat.setTimeStamp(latestChat.getTimeStamp() + 1);
            chatList.remove(indexOfTaskBox);
            chatList.add(index, taskBoxChat);
            ChatTable.update(taskBoxChat);
            // The View gets the old position, the new position and the number of trimmed rows, so
            // it can replay the same edits.
            view.notifyTaskBoxMovedToBottom(indexOfTaskBox, index, chatsToBeDeletedFromAdapter);
        }
    }

    @Override
    public void setPerpetualButtonState(String taskBoxChatId) {
        // An empty list leaves the button state untouched. The value passed is true only when the
        // top element is a normal chat whose id equals taskBoxChatId.
        if (chatList != null && chatList.size() > 0) {
            final BaseChatElement topItem = chatList.get(0);
            final boolean isTaskBoxInFirstPosition =
                    topItem.getChatElementType() == BaseChatElement.NORMAL_CHAT_ELEMENT &&
                    taskBoxChatId.equals(((Chat) topItem).getId());
            view.enablePerpetualButton(isTaskBoxInFirstPosition);
        }
    }

    @Override
    public List<BaseChatElement> getChats(int businessId) {
        // Fetching the chats from database here
        chatList = ChatTable.getChatsForBusiness(business);
        // Loads the rows for the business field and keeps them as chatList for every later edit.
        return chatList;
    }

    @Override
    public void fetchNewerChats() {
        // -1 means no normal chat is loaded, so there is no anchor to query newer rows from.
        int indexOfLatestChat = ChatUtils.getLatestNormalChatPosInList(chatList);
        if (indexOfLatestChat == -1) {
            return;
        }
        Chat latestChat = (Chat) chatList.get(indexOfLatestChat);
        List<BaseChatElement> newChatList = ChatTable.getNewerChatsAfterChat(latestChat, business.getId());
        // A single newer chat goes through addSingleChatToUI; more than one is inserted as a block
        // on top.
        addListOfChatsToUI(newChatList);
    }

    @Override
    public void onNewChatReceived(Chat chat) {
        String message = chat.getMessage();
        if (IOUtils.isHSLBasedJson(message)) {
            //Hsl based chat received
            BaseSmartActionModel baseSmartActionModel = HslUtils.getSmartActionModel(message);
            // Only TEXT models can carry quick replies. Every other HSL type is added as a single
            // chat, and carousels lose their timestamp.
            if (baseSmartActionModel.getType() == BaseSmartActionModel.SmartActionType.TEXT) {
                //Text chat which can have quick replies
                TextModel textModel = (TextModel) baseSmartActionModel;
                List<Actionable> quickReplyList = textModel.getData().getQuickRepliesList();
                if (quickReplyList != null && !quickReplyList.isEmpty()) {
                    //Contains quick replies
                    Analytics.sendQRShownEvent(business);
                    // The block is ordered quick reply, then spacer, then the chat. Inserted at
                    // index 0, this puts the quick replies on top with the spacer right below
                    // them, which addSingleChatToUI depends on.
                    ArrayList<BaseChatElement> listToAdd = new ArrayList<>();
                    QuickReplyChatElement quickReplyChatElement = new QuickReplyChatElement();
                    quickReplyChatElement.setShouldAnimate(true);
                    quickReplyChatElement.setQuickReplies(quickReplyList);
                    listToAdd.add(quickReplyChatElement);
                    EmptyChatElement spaceToBeAnimated = new EmptyChatElement();
                    spaceToBeAnimated.setEmptyElementSubType(EmptyChatElement.ABOVE_QUICK_REPLY);
                    listToAdd.add(spaceToBeAnimated);
                    // adding the qr with placeholder

                    if (!StringUtils.isEmpty(baseSmartActionModel.getText())) {
                        listToAdd.add(chat);
                    }

                    addListOfChatsToUI(listToAdd);
                } else {
                    addSingleChatToUI(chat);
                }
            } else {
                if (baseSmartActionModel.getType() == BaseSmartActionModel.SmartActionType.CAROUSEL) {
                    chat.setShowTimestamp(false);
                }

                addSingleChatToUI(chat);
            }

        } else {
            // Task box, form and carousel chats without HSL are shown without a timestamp.
            if (ChatUtils.isNonHslChatTypeTaskBoxOrFormOrCarousel(chat)) {
                chat.setShowTimestamp(false);
            }

            addSingleChatToUI(chat);
        }
    }

    private void addListOfChatsToUI(List<BaseChatElement> chatListToBeAdded) {
        int sizeOfListToBeAdded = chatListToBeAdded.size();
        // An empty list is ignored. A single element is added only when it is a normal chat; a
        // lone transient element is dropped.
        if (sizeOfListToBeAdded == 0) {
            return;
        } else if(sizeOfListToBeAdded == 1) {
            BaseChatElement chatElement = chatListToBeAdded.get(0);
            if (chatElement.getChatElementType() == BaseChatElement.NORMAL_CHAT_ELEMENT) {
                addSingleChatToUI((Chat) chatElement);
            }
            return;
        }

        if (!chatList.isEmpty()) {
            final int typeOfTopChat = chatList.get(0).getChatElementType();
            // The quick reply at 0 is taken to have its spacer at 1. Index 1 is removed first so
            // index 0 still points at the quick reply.
            if (typeOfTopChat == BaseChatElement.QUICK_REPLY_CHAT_ELEMENT) {
                //Quick replies visible. Remove them and empty space view
                chatList.remove(1);
                chatList.remove(0);
                //Add incoming list
                chatList.addAll(0, chatListToBeAdded);
                // The first count is the number of top rows replaced and the second the net
                // growth. Example: a 3-element block over quick reply plus spacer gives
                // notifyListOfChatsAdded(2, 1).
                view.notifyListOfChatsAdded(2, sizeOfListToBeAdded - 2);
            } else if (typeOfTopChat == BaseChatElement.TYPING_CHAT_ELEMENT || typeOfTopChat == BaseChatElement.EMPTY_CHAT_ELEMENT) {
                // Remove the top element and add incoming ones
                chatList.remove(0);
                chatList.addAll(0, chatListToBeAdded);
                // Only one transient row is replaced here, so a 3-element block gives (1, 2).
                view.notifyListOfChatsAdded(1, sizeOfListToBeAdded - 1);
            } else {
                chatList.addAll(0, chatListToBeAdded);
                view.notifyListOfChatsAdded(0, sizeOfListToBeAdded);
            }
        } else {
            // Chat list is empty, naturally will be added
            chatList.addAll(0, chatListToBeAdded);
            view.notifyListOfChatsAdded(0, sizeOfListToBeAdded);
        }
    }

    @Override
    public void addSingleChatToUI(Chat chat) {
        if (!chatList.isEmpty()) {
            final int typeOfTopChat = chatList.get(0).getChatElementType();
            if (typeOfTopChat == BaseChatElement.QUICK_REPLY_CHAT_ELEMENT) {
                //Quick replies are visible. Remove them
                final EmptyChatElement emptyChatElement = (EmptyChatElement) chatList.get(1);
                chatList.remove(1);
                chatList.remove(0);
                emptyChatElement.setEmptyElementSubType(EmptyChatElement.REPLACE_QUICK_REPLY);
                chatList.add(0, chat);
                chatList.add(0, emptyChatElement);
                view.hideQuickReplyAndAddChat(chat, isQuickReplySelected);
                isQuickReplySelected = false;
            } else if (typeOfTopChat == BaseChatElement.EMPTY_CHAT_ELEMENT ||
                    (typeOfTopChat == BaseChatElement.TYPING_CHAT_ELEMENT && chat.getFromTo() == ChatTable.FROM_BUSINESS)) {
                //Should just replace the top element with the new chat
                chatList.remove(0);
                chatList.add(0, chat);
                view.onSingleNewChatAdded(chat, false);
            } else if (typeOfTopChat == BaseChatElement.TYPING_CHAT_ELEMENT) {
                //Should keep the typing view intact and add the chat below it
                chatList.add(1, chat);
                view.onSingleNewChatAdded(chat, true);
            } else {
                chatList.add(0, chat);
                view.onSingleNewChatAdded(chat, true);
            }
        } else {
            chatList.add(0, chat);
            view.onSingleNewChatAdded(chat, true);
        }
    }

    @Override
    public void onTypingStatusChanged() {
        //adding or removing the typing status elements here
        boolean isTyping = TypingStatusManager.getStatus(business.getId());
        if (!chatList.isEmpty()) {
            final int typeOfTopChat = chatList.get(0).getChatElementType();
            if (isTyping) {
                if (typeOfTopChat != BaseChatElement.TYPING_CHAT_ELEMENT) {
                    //Should add the typing view
                    boolean shouldNotifyItemInserted = false;
                    // Only a normal chat on top is kept, and the indicator is inserted above it.
                    // Any other transient top is replaced, and shouldNotifyItemInserted stays
                    // false because the row count is unchanged.
                    if (typeOfTopChat == BaseChatElement.NORMAL_CHAT_ELEMENT) {
                        shouldNotifyItemInserted = true;
                    } else {
                        chatList.remove(0);
                    }

                    chatList.add(0, TypingStatusManager.TYPING_ELEMENT);
                    view.showTypingIndicator(shouldNotifyItemInserted);
                }
            } else {
                // Only an indicator on top is removed; a stop signal with any other top is
                // ignored.
                if (typeOfTopChat == BaseChatElement.TYPING_CHAT_ELEMENT) {
                    //Should remove the typing view
                    chatList.remove(0);
                    view.hideTypingIndicator();
                }
            }
        } else {
            //Chat list is empty
            if (isTyping) {
                chatList.add(0, TypingStatusManager.TYPING_ELEMENT);
                view.showTypingIndicator(true);
            }
        }
    }

    @Override
    public void onTaskBoxViewBounded(TaskEvent taskEvent) {
        int websiteId = business.getId();
        // Tasks are read for the current business, and the callback fires only when at least one
        // task exists.
        List<Task> taskList = TaskTable.getAllTasksForTaskBox(websiteId);
        if (!taskList.isEmpty()) {
            taskEvent.onTaskListAvail(taskList, websiteId);
        }
    }

    @Override
    public void onQuickReplySelected(int position) {
        // Acts only when the quick-reply element is still on top; position indexes its list of
        // quick replies.
        BaseChatElement baseChatElement = chatList.get(0);
        if (baseChatElement.getChatElementType() == BaseChatElement.QUICK_REPLY_CHAT_ELEMENT) {
            QuickReplyChatElement quickReplyChatElement = (QuickReplyChatElement) baseChatElement;
            List<Actionable> actionableList = quickReplyChatElement.getQuickReplies();
            Actionable actionable = actionableList.get(position);
            Actionable.ActionType type = actionable.getType();
            Analytics.sendQRTappedEvent(business, actionableList, position);
            switch (type) {
            // TEXT_ONLY is the only type handled; other quick-reply types only send the tap
            // analytics.
            case TEXT_ONLY:
                String messageToSend;
                final BasePayload payload = actionable.getPayload();
                // The text of a message-based payload wins over the visible button text.
                if (payload != null && PayloadUtils.getPayLoadType(actionable) == PayloadUtils.PayLoadType.MESSAGE_BASED){
                    messageToSend = ((MessageBasedPayload) payload).getMessage();
                } else {
                    messageToSend = actionable.getActionableText();
                }
                // Set before sending, so the chat that replaces the quick replies can report that
                // a quick reply was chosen.
                isQuickReplySelected = true;
                Chat quickReplyMessageChat = new Chat(messageToSend, business, ChatTable.FROM_USER);
                ChatService.sendMessage(quickReplyMessageChat);
                break;
            }
        }
    }

    @Override
    public void sendTaskMessage(Task task) {
        int formId = task.getFormId();
        // A task that needs location, when no user location is known, opens the address picker
        // instead of sending.
        if (task.isLocationRequired() && WelraroSingleton.INSTANCE.getUserLocation() == null) {
            isLocationRequested = true;
            view.openAddressPickerDialog(task);
        } else {
            // The task text is filled from the View's agent name and tagged with "{task}".
            String text = PlaceHolderTextLoader.getFormattedAssisantText(task.getMessage(), this.view.getAgentname()) + "{task}";
            Chat mChat = new Chat(text, task.getBusiness(), 1);
            // A form task sends the task chat through sendTaskFormMessage and then shows the form.
            // A task without a form drops any "FRM" form chat from sendForm, sends the text, and
            // removes the task box.
            if (formId != 0) {
                ChatService.sendTaskFormMessage(mChat, null);
                sendForm(formId, task.getId(), task.getBusiness());
            } else {
                try {
                    // A NullPointerException here is logged and ignored, so the task message is
                    // still sent.
                    ChatService.onDelete(new Chat("FRM"));
                } catch (NullPointerException e) {
                    Functions.logD(this, Log.getStackTraceString(e));
                }
                ChatService.sendMessage(mChat);
                // The task box id is "TSK" plus the business id, e.g. "TSK42" for business 42. It
                // is removed from both the View and ChatTable.
                int indexOfTaskBox = ChatUtils.getChatPositionByChatId(chatList, "TSK" + business.getId());
                if (indexOfTaskBox != -1) {
                    Chat taskBoxChat = ((Chat) chatList.get(indexOfTaskBox));
                    view.onDelete(taskBoxChat);
                    ChatTable.deleteRow(taskBoxChat.getId());
                }
            }
        }
    }

    @Override
    public boolean activityResulted(int requestCode, int resultCode, Intent data) {
        // Returns true when the result was consumed here. A successful result with null data, or
        // an unknown request code, returns false.
        if (resultCode == Activity.RESULT_CANCELED) {
            switch (requestCode) {
                // REQUEST_SEARCH_AUTO_OPEN is the request code used by onAutoOpenMessageReceived. A cancel with no
                // "should inflate form" extra counts as true. A cancel always returns true, even
                // with no auto-open chat.
                case MessagingActivity.REQUEST_SEARCH_AUTO_OPEN:
                    if (this.autoOpenChat != null) {
                        if (data != null) {
                            boolean shouldSendTaskAfterCancel = data.getBooleanExtra("should inflate form", true);
                            if (shouldSendTaskAfterCancel) {
                                moveTaskBoxToBottomOnResume = true;
                            }
                        }

                        this.autoOpenChat = null;
                        autoOpenTitle = null;
                    }
                    return true;
                case MessagingActivity.REQUEST_CODE_PLACE_PICKER:
                    // A cancelled place picker drops the pending showtime payload, so
                    // launchMovieDetails gets null afterwards.
                    movieDetailsPayload = null;
                    break;
                default:
                    break;
            }
        } else if (resultCode == Activity.RESULT_OK && data != null) {
            // Searching for assistant form request code
            int requestCodeFromIntent;
            QueryResults queryResults;
            switch (requestCode) {
                case MessagingActivity.REQUEST_CODE_RESTAURANT_DETAILS:
                    return handleRestaurantOrderResult(data);

                case MessagingActivity.REQUEST_SEARCH_AUTO_OPEN:
                    // A query result is sent as a form chat built from the remembered auto-open
                    // title, then the auto-open state is cleared. Without a query result, a
                    // "request_code" extra marks a carousel result; otherwise the data is read as
                    // an order result.
                    queryResults = data.getParcelableExtra("query_result");
                    if (queryResults != null) {
                        String key = data.getStringExtra("query_key");
                        String title = queryResults.getTitle();
                        String message = this.view.getTitledResponse(autoOpenTitle, key, title);
                        // resume() may not have run yet, so the singleton's business is used when
                        // the field is still null.
                        if (business == null) {
                            business = WelraroSingleton.INSTANCE.getBusiness();
                        }
                        Chat chat = new Chat(message, business, ChatTable.FROM_USER);
                        chat.setForm(true);
                        ChatService.sendMessage(chat);
                        this.autoOpenChat = null;
                        autoOpenTitle = null;
                        return true;
                    } else {
                        requestCodeFromIntent = data.getIntExtra("request_code", -1);
                        if (requestCodeFromIntent != -1) {
                            sendCarouselMessage(data);
                            return true;
                        }

                        return handleRestaurantOrderResult(data);
                    }

                case MessagingActivity.REQUEST_SEARCH_RESULT:
                    queryResults = data.getParcelableExtra("query_result");
                    requestCodeFromIntent = data.getIntExtra("request_code", -1);
                    if (queryResults != null) {
                        String key = data.getStringExtra("query_key");
                        // A search result fills the requesting form field at its key and child
                        // position instead of sending a chat.
                        final int childPosition = data.getIntExtra("child_position", 0);
                        final String resultTitle = queryResults.getTitle();
                        this.view.fillRequestedForm(key, resultTitle, childPosition);
                        return true;
                    } else if (requestCodeFromIntent != -1) {
                        sendCarouselMessage(data);
                        return true;
                    }

                    return handleRestaurantOrderResult(data);
            }
        }

        return false;
    }

    private void sendCarouselMessage(Intent data) {
        // The question is always sent as the user's message with type 33. The unstored note is
        // added only when LINK is present, e.g. title "Buy" and link "L" give "User wants to Buy:
        // L {note}".
        String title = data.getStringExtra("CTA_TITLE");
        String question = data.getStringExtra("question");
        String link = data.getStringExtra("LINK");
        ChatUtils.sendSimpleTextMessage(question, business, ChatTable.FROM_USER, 33);
        if (link != null) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("User wants to ").append(title).append(": ").append(link).append(" {note}");
            Chat chat = new Chat(stringBuilder.toString(), business, ChatTable.FROM_USER);
            ChatService.sendMessageWithoutStoring(chat, 21);
        }
    }

    @Override
    public void launchMovieDetails() {
        view.launchMovieDetailsActivity(movieDetailsPayload);
    }

    @Override
    public void loadShowtimeDetails(boolean locationRequired, MovieDetailsPayload movieDetailsPayload) {
        // The payload is stored before the branch, so the picker path can still reach it through
        // launchMovieDetails later.
        this.movieDetailsPayload = movieDetailsPayload;
        if (locationRequired && WelraroSingleton.INSTANCE.getUserLocation() == null) {
            view.openAddressPickerDialog(null);
        } else {
            launchMovieDetails();
        }
    }

    private boolean handleRestaurantOrderResult(Intent data) {
        // All three extras overwrite the temps, even when the result is not accepted.
        this.tempMessageForChat = data.getStringExtra("intent_extra_restaurant_order");
        this.tempMessageForNote = data.getStringExtra("intent_extra_restaurant_order_note");
        this.tempCameFrom = data.getStringExtra("menu_from");
        // Only a non-empty order text schedules sending on resume and returns true; an order with
        // only a note is not sent.
        if (!StringUtils.isEmpty(this.tempMessageForChat)) {
            sendMessageOnResume = true;
            return true;
        } else {
            return false;
        }
    }

    private void showOrderStatus(IdBasedPayload payload) {
        view.loadZomatoOrderStatus(payload.getId());
    }

    @Override
    public void giveFeedback(Chat fromFeedBack) {
        view.giveFeedback(fromFeedBack);
    }

    @Override
    public void giveFeedbackFromSettings() {
        view.giveFeedbackFromSettings(business.getId());
    }

    @Override
    public void shareApp() {
        view.shareApp(business.getName());
    }

    @Override
    public void rateApp() {
        view.rateAppOnPlayStore();
    }

    @Override
    public void onAutoOpenMessageReceived(Chat autoOpenChat, Form form) {
        // The chat and title are kept for activityResulted. They are set even when the form has no
        // fields and no search is launched.
        this.autoOpenChat = autoOpenChat;
        autoOpenTitle = form.getTitle();
        final List<FormFields> formFields = form.getFields();
        if (formFields != null && !formFields.isEmpty()) {
            // Only the first form field is considered
            final FormFields firstField = formFields.get(0);
            if (firstField != null) {
                // Set before launching, so the search activity keeps listeners registered and lets
                // downloaded defaults through.
                isSearchRequested = true;
                // A first field of type "searcheditable" (any case) opens an editable search.
                final boolean isEditSearchable = "searcheditable".equalsIgnoreCase(firstField.getType());
                final String searchSource = firstField.getSearch_source();

                FormDefaultCache defaultCache = FormDefaultCache.getInstance();
                // With no cached defaults for this source, a fetch starts. The search opens at
                // once with a null default list, and a later download reaches it through
                // onDefaultDataDownloaded.
                if (defaultCache.get(searchSource) == null) {
                    FormPresenters formPresenter = new FormPresentersImpl(ThreadExecutor.getInstance(), MainThreadImpl.getInstance(), new FormPresenters.View() {
                        @Override
                        public void onDataReceived(String response, ArrayList<QueryResults> queryResults) {
                            MessagingPresenterImpl.this.onDefaultDataDownloaded(response);
                        }

                        @Override
                        public void onDataFetchFailed(String message) { }

                        @Override
                        public void onFormAvailed(Form form) { }
                    });
                    formPresenter.getDefaultData(searchSource);
                }

                // childPos -1 and the two null other-search values mark an auto-open search that
                // has no sibling field.
                view.launchSearchForResult(
                        searchSource,
                        firstField.getKey(),
                        MessagingActivity.REQUEST_SEARCH_AUTO_OPEN,
                        defaultCache.get(searchSource),
                        -1,
                        null,
                        null,
                        firstField.getSearch_placeholder(),
                        isEditSearchable,
                        autoOpenTitle
                );
            }
        }
    }

    @Override
    public void onTextEntryFocusChanged(boolean hasFocus) {
        view.onTextEntryFocusChanged(hasFocus);
    }

    @Override
    public void launchSearchForResult(String searchUrl, String queryKey, int requestCode, ArrayList<QueryResults> defaultResults, int childPos, String otherSearchVal, String otherSearchKey, String queryHint, boolean isSearchEditable, String formName) {
        // Setting the flag first keeps the chat listener registered while the search activity is
        // open.
        isSearchRequested = true;
        view.launchSearchForResult(searchUrl, queryKey, requestCode, defaultResults, childPos, otherSearchVal, otherSearchKey, queryHint, isSearchEditable, formName);
    }

    @Override
    public void onDefaultDataDownloaded(String key) {
        // Downloads that finish after a resume has cleared the flag are not forwarded.
        if (isSearchRequested) {
            view.onDataDownloaded(key);
        }
    }

    private void openImagePicker() {
        view.showGalleryPicker();
    }

    @Override
    public void openContactPicker(String fieldKey, int adapterPosition) {
        view.launchContactPicker(fieldKey, adapterPosition);
    }

    private void sendForm(int formId, int taskId, Business business) {
        Chat mChat;
        final String chatFormBracket = "{chatform}";
        // Builds "{chatform}{formId}{taskId}", or only the form part when taskId is -1. Example:
        // form 7 with task 3 gives "{chatform}{7}{3}".
        if (taskId != -1) {
            mChat = new Chat(chatFormBracket + "{" + formId + "}" + "{" + taskId + "}", business, ChatTable.FROM_BUSINESS);
        } else {
            mChat = new Chat(chatFormBracket + "{" + formId + "}", business, ChatTable.FROM_BUSINESS);
        }

        // The fixed id "FRM" lets sendTaskMessage delete this form chat later through
        // ChatService.onDelete.
        mChat.setId("FRM");
        view.registerConnectionListener();
        ChatService.chatFromTaskBoxReceived(mChat);
        // The form is fetched after the chat is pushed. A form that is not auto-open removes the
        // "TSK" task box from the View and ChatTable; the remaining callbacks do nothing.
        FormPresenters formPresenter = new FormPresentersImpl(ThreadExecutor.getInstance(), MainThreadImpl.getInstance(), new FormPresenters.View() {
            @Override
            public void onDataReceived(String response, ArrayList<QueryResults> queryResults) {}

            @Override
            public void onDataFetchFailed(String message) {}
            @Override
            public void onFormAvailed(Form form) {
                if (form != null && !form.isAutoOpen() && chatList != null && chatList.size() > 0) {
                    // deleting the chat record
                    String websiteId = String.valueOf(business.getId());
                    int position = ChatUtils.getChatPositionByChatId(chatList, "TSK" + websiteId);
                    if (position > -1) {
                        Chat chat = (Chat) chatList.get(position);
                        if (view != null) {
                            view.onDelete(chat);
                        }
                        ChatTable.deleteRow(chat.getId());
                    }
                }
            }
        });
        formPresenter.getFormById(formId, true);
    }

    private void shareReceipt(Bitmap bitmap, String transactionId, String billMessage) {
        view.shareReceipt(bitmap, transactionId, billMessage);
    }

    @Override
    public void sendSimpleTextMessage(String message) {
        // Sends through ChatUtils with the View's agent name.
        ChatUtils.sendSimpleTextMessage(message, business, ChatTable.FROM_USER, view.getAgentname());
    }

    @Override
    public Integer getLastSelectedTab(int chatId) {
        // Returns null when no tab has been stored for this chat.
        return lastSelectedTab.get(chatId);
    }

    @Override
    public void setLastSelectedTab(int chatId, int tabIndex) {
        lastSelectedTab.put(chatId, tabIndex);
    }

    @Override
    public ArrayMap<Integer, Integer> getSelectionMapping(int chatId) {
        return selectedTabsToChatMap.get(chatId);
    }

    @Override
    public void updateSelectionMapping(int chatId, int tabIndex, int positionSelected) {
        // Merges into the chat's existing tab map, creating it on first use, so selections in
        // other tabs are kept.
        ArrayMap<Integer, Integer> chatSelectedIndexMap = selectedTabsToChatMap.get(chatId);
        // If not inserted before
        if (chatSelectedIndexMap == null) {
            chatSelectedIndexMap = new ArrayMap<>();
            selectedTabsToChatMap.put(chatId, chatSelectedIndexMap);
        }
        chatSelectedIndexMap.put(tabIndex, positionSelected);
    }

    @Override
    public void setSelectionMapping(int chatId, int tabIndex, int positionSelected) {
        // Replaces the chat's whole tab map, so only this tab's selection remains.
        ArrayMap<Integer, Integer> chatSelectedIndexMap = new ArrayMap<>();
        chatSelectedIndexMap.put(tabIndex, positionSelected);
        selectedTabsToChatMap.put(chatId, chatSelectedIndexMap);
    }

    @Override
    public void handleActionableClicked(Actionable actionable, Object... params) {
        PackageBasedPayload authenticationPayload;
        IdBasedPayload idBasedPayload;
        switch (actionable.getType()) {
            case TEXT_ONLY:
                MessageBasedPayload messageBasedPayload = (MessageBasedPayload) actionable.getPayload();
                // The payload's link is sent first as an unstored note, then the message and its
                // extra text joined by one space are sent as the user's text.
                String completeMessage = StringUtils.concateWithOneSpace(messageBasedPayload.getMessage(), messageBasedPayload.getGogoMessage());
                sendNoteMessage(messageBasedPayload.getLink());
                sendCarouselMessage(completeMessage);
                break;
            case APP_ACTION:
                // URIs without a case here do nothing.
                switch (actionable.getUri()) {
                    case CAROUSEL_DETAIL:
                        CarouselPayload carouselPayload = (CarouselPayload) actionable.getPayload();
                        view.loadCarouselDetail(carouselPayload);
                        break;

                    case CAROUSEL_DEFAULT:
                        ShoppingDefaultPayload shoppingDefaultPayload = (ShoppingDefaultPayload) actionable.getPayload();
                        Integer carouselIndex = (Integer) params[0];
                        view.loadDefaultCarouselDetail(shoppingDefaultPayload, carouselIndex);
                        break;

                    case ZOMATO_VIEW:
                        idBasedPayload = (IdBasedPayload) actionable.getPayload();
                        view.loadZomatoView(Integer.valueOf(idBasedPayload.getId()));
                        break;

                    case ZOMATO_ORDER_STATUS:
                        showOrderStatus((IdBasedPayload) actionable.getPayload());
                        break;

                    case VIDEO_PLAYER:
                        UrlBasedPayload urlBasedPayload = (UrlBasedPayload) actionable.getPayload();
                        String url = urlBasedPayload.getUrl();
                        // A YouTube id opens the embedded player. Otherwise a recognised video URL
                        // plays directly, and any other URL goes to the player with both flags
                        // false.
                        String videoId = VideoUtils.getYoutubeVideoID(url);
                        if (videoId != null && !videoId.isEmpty()) {
                            view.loadVideoPlayer(true, false, videoId);
                            break;
                        }
                        if (VideoUtils.isVideoUrl(url)) {
                            view.loadVideoPlayer(false, true, url);
                            break;
                        }
                        view.loadVideoPlayer(false, false, url);
                        break;

                    case APP_AUTHENTICATE:
                        authenticationPayload = (PackageBasedPayload) actionable.getPayload();
                        view.authenticateApp(authenticationPayload);
                        break;

                    case CALL:
                        MessageBasedPayload callPayload = (MessageBasedPayload) actionable.getPayload();
                        view.callNumber(callPayload.getMessage());
                        break;

                    case LINK:
                        UrlBasedPayload urlPayload = (UrlBasedPayload) actionable.getPayload();
                        view.loadWebView(urlPayload.getUrl());
                        break;
                    case SHOWTIME_DETAIL:
                        final MovieDetailsPayload payload = (MovieDetailsPayload) actionable.getPayload();
                        view.loadShowtimeDetails(actionable.isLocationRequired(), payload);
                        break;

                    case GALLERY_PICKER:
                        openImagePicker();
                        break;

                    case SEND_LOCATION:
                        // The payload stays stored until sendLocation or
                        // sendLocationPostReverseGeoCode sends the location, or until
                        // clearSendLocationRequest runs.
                        sendLocationPayload = (LocationBasedPayload) actionable.getPayload();
                        view.openPickerAndSendLocation();
                        break;

                    case SHOPPING_DETAIL:
                        OptionsUrlPayload optionsUrlPayload = (OptionsUrlPayload) actionable.getPayload();
                        final String productDetailsUrl = optionsUrlPayload.getUrl();
                        view.launchShoppingDetails(productDetailsUrl, optionsUrlPayload.getOptionsUrl());
                        break;

                    case LAUNCH_CHANNEL:
                        final BusinessBasedPayload businessBasedPayload = (BusinessBasedPayload) actionable.getPayload();
                        view.launchChannel(businessBasedPayload.getViaName(), businessBasedPayload, false);
                        break;

                    case SELF_SERVE_RECHARGE:
                    case RECHARGE:
                    case REFERRAL:
                    case ELECTRICITY:
                    case DTH:
                    case PROFILE:
                    case SAVED_ADDRESSES:
                    case WALLET:
                    case WALLET_HISTORY:
                    case TRANSACTION_HISTORY:
                        // Each of these URIs opens the channel named by the enum constant, with no
                        // payload and the last flag true.
                        view.launchChannel(actionable.getUri().name(), null /* This is not required here. */, true);
                        break;
                }
                break;

            case SHARE_RECEIPT:
                String transactionId = (String) params[0];
                Bitmap receiptBitmap = (Bitmap) params[1];
                MessageBasedPayload messagePayload = (MessageBasedPayload) actionable.getPayload();
                shareReceipt(receiptBitmap, transactionId, messagePayload.getMessage());
                break;

            case APP_FEEDBACK:
                final Chat fromFeedBack = (Chat) params[0];
                giveFeedback(fromFeedBack);
                break;

            case FORM_SHOW:
                idBasedPayload = (IdBasedPayload) actionable.getPayload();
                // taskId -1 produces a form chat with no task part.
                sendForm(Integer.valueOf(idBasedPayload.getId()), -1, business);
                break;
        }
    }

    @Override
    public void clearSendLocationRequest() {
        this.sendLocationPayload = null;
    }

    @Override
    public void sendLocation(Place place) {
        LatLng latLng = place.getLatLng();
        String placeName = place.getName().toString();
        // A place whose name is only coordinates is reverse geocoded by the View, which finishes
        // through sendLocationPostReverseGeoCode; the payload is kept for that call.
        if (LocationUtils.doesPlaceNameContainLatLng(placeName)) {
            view.reverseGeoCodeLatLng(latLng);
        } else {
            CharSequence address = place.getAddress();
            String firstLine = "";
            if (sendLocationPayload != null) {
                firstLine = sendLocationPayload.getMessage() + "\n";
            }

            // Example: payload message "M", place "P" and address "A" give "M\nP, A"; without a
            // payload the text is "P, A".
            String completeMessage = new StringBuilder(firstLine).append(placeName).append(", ").append(address).toString();
            sendAndStoreNoteMessage(completeMessage);
            // Must run before clearSendLocationRequest, because it reads the payload's keys.
            createFormTypeChatAndSendWithoutStoring(latLng.latitude, latLng.longitude);
            clearSendLocationRequest();
        }
    }

    private void createFormTypeChatAndSendWithoutStoring(double latitude, double longitude) {
        if (sendLocationPayload != null) {
            // Builds "latKey: lat\nlngKey: lng\n" plus the payload's extra text, sent as type 17
            // without storing. Nothing is sent when no payload is held.
            String latLngMessage = new StringBuilder(sendLocationPayload.getLatKey() + ": ").append(latitude).append("\n")
                .append(sendLocationPayload.getLngKey()).append(": ").append(longitude).append("\n")
                .append(sendLocationPayload.getGogoMessage()).toString();
            ChatService.sendMessageWithoutStoring(new Chat(latLngMessage, business, ChatTable.FROM_USER), 17);
        }
    }

    private void sendAndStoreNoteMessage(String message) {
        // Unlike sendNoteMessage, this note is sent with sendMessage and carries message type 21
        // on the chat itself.
        Chat chat = new Chat(ChatUtils.getNoteMessage(message), business, ChatTable.FROM_USER);
        chat.setMessageType(21);
        ChatService.sendMessage(chat);
    }

    @Override
    public void sendLocationPostReverseGeoCode(Address address) {
        final String simpleName = LocationUtils.getSimpleName(address);
        StringBuilder stringBuilder;
        if (this.sendLocationPayload != null) {
            stringBuilder = new StringBuilder(this.sendLocationPayload.getMessage());
            stringBuilder.append("\n");
        } else {
            stringBuilder = new StringBuilder();
        }

        if (!StringUtils.isEmpty(simpleName)) {
            stringBuilder.append(simpleName);
        }

        // Each address line, from 0 through the maximum index, is appended after a newline, e.g. a
        // maximum of 1 adds two lines. Android's Address returns -1 when it has no lines, which
        // skips the loop.
        final int maxAddressLineIndex = address.getMaxAddressLineIndex();
        for (int index = 0; index <= maxAddressLineIndex; index++) {
            stringBuilder.append("\n");
            stringBuilder.append(address.getAddressLine(index));
        }
        sendAndStoreNoteMessage(stringBuilder.toString());
        createFormTypeChatAndSendWithoutStoring(address.getLatitude(), address.getLongitude());
        clearSendLocationRequest();
    }

    private void performOneTouchPayment(final String chatId, PaymentSmartAction paymentSmartAction, CouponDetail couponDetail) {
        // The request is built before any message goes out, from the coupon (null from the
        // two-argument overload), the action and the chat id.
        final InitiateTransactionRequest initiateTransactionRequest = IOUtils.getSingleTransactionRequest(couponDetail, 2, paymentSmartAction, chatId);
        // Sending a simple text message
        ChatUtils.sendSimpleTextMessage(ONE_TOUCH_PAYMENT_USER_MESSAGE, business, ChatTable.FROM_USER, 23, view.getAgentname());
        // The chat is marked as processing and redrawn before the network call. Each failure path
        // below removes the mark and redraws again.
        ChatUtils.addChatPaymentToProcessing(chatId);
        view.notifyDataSetChanged(chatId);

        RetrofitUtils.initiateTransaction(initiateTransactionRequest, new Callback<InitiateTransactionResponse>() {
            @Override
            public void success(InitiateTransactionResponse initiateTransactionResponse, Response response) {
                if (initiateTransactionResponse.isSuccess()) {
                    final String transactionId = initiateTransactionResponse.getTransactionId();
                    // The wallet order uses the payment id of the first entry in the response's
                    // payment source list.
                    final String paymentId = initiateTransactionResponse.getPaymentSourceList().get(0).getPaymentId(); // get from source list
                    orderUsingWallet(chatId, transactionId, paymentId);
                } else {
                    ChatUtils.removeChatPaymentFromProcessing(chatId);
                    view.notifyDataSetChanged(chatId);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                ChatUtils.removeChatPaymentFromProcessing(chatId);
                view.notifyDataSetChanged(chatId);
            }
        });
    }

    private void performOneTouchPayment(final String chatId, PaymentSmartAction paymentSmartAction) {
        performOneTouchPayment(chatId, paymentSmartAction, null);
    }

    @Override
    public void proceedToPayment(boolean isOneTouchActivated, Chat chat, PaymentSmartAction paymentSmartAction, String ctaSource) {
        String productName = PaymentHelper.getProductNameFromPaymentSmartAction(paymentSmartAction);
        AnalyticsUtils.logPaymentSmartActionCtaTapped(business.getName(), productName, ctaSource);
        if (isOneTouchActivated) {
            AnalyticsUtils.logOneTouchPaymentAttempt(paymentSmartAction, business.getName());
            // The one-touch path pays at once. Otherwise the View opens its own payment flow for
            // the chat.
            performOneTouchPayment(chat.id, paymentSmartAction);
        } else {
            view.proceedToPayment(chat.getId(), paymentSmartAction);
        }
    }

    @Override
    public void doOneTouchPaymentOnResume(CouponDetail couponDetail, String chatId, PaymentSmartAction paymentSmartAction) {
        // Only stores the arguments; the payment itself runs on the next resume().
        tempChatId = chatId;
        doOneTouchPaymentOnResume = true;
        tempCouponDetail = couponDetail;
        tempPaymentSmartAction = paymentSmartAction;
    }

    private void orderUsingWallet(final String chatId, String transactionId, String paymentId) {
        RetrofitUtils.orderUsingWallet(transactionId, paymentId, new Callback<BaseApiResponse>() {
            @Override
            public void success(BaseApiResponse baseApiResponse, Response response) {
                // On success the singleton's wallet details are cleared, so the next
                // processPaymentThroughNotification fetches fresh ones, and the chat id moves from
                // processing to completed. Every outcome redraws the chat.
                if (baseApiResponse.isSuccess()) {
                    WelraroSingleton.INSTANCE.nullifyWalletDetails();
                    ChatUtils.removeChatPaymentFromProcessing(chatId);
                    ChatUtils.addChatIdToCompletedPayments(chatId);
                } else {
                    ChatUtils.removeChatPaymentFromProcessing(chatId);
                }
                view.notifyDataSetChanged(chatId);
            }

            @Override
            public void failure(RetrofitError error) {
                ChatUtils.removeChatPaymentFromProcessing(chatId);
                view.notifyDataSetChanged(chatId);
            }
        });
    }

    @Override
    public void processPaymentThroughNotification(final Bundle bundle) {
        // Wallet data is empty. Try to fetch it and set it in WelraroSingleton instance
        if (WelraroSingleton.INSTANCE.getWalletDetails() == null) {
            // The progress indicator is shown only on the fetch path, and fetchWallet hides it in
            // every outcome.
            view.showPaymentInProgress();
            fetchWallet(bundle);
        } else {
            view.redirectToPayment(bundle);
        }
    }

    private void fetchWallet(final Bundle bundle) {
        RetrofitUtils.updateWalletBalance(new Callback<WalletBalanceResponse>() {
            @Override
            public void success(WalletBalanceResponse walletBalanceResponse, Response response) {
                // The View is redirected only after the wallet details are stored. A failed or
                // unsuccessful fetch hides the progress indicator and drops the bundle without
                // redirecting.
                if (walletBalanceResponse.isSuccess()) {
                    WelraroSingleton.INSTANCE.setWalletDetails(walletBalanceResponse.getWalletDetails());
                    view.redirectToPayment(bundle);
                    view.hidePaymentInProgress();
                    Analytics.logUserWalletDetails();
                } else {
                    view.hidePaymentInProgress();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                view.hidePaymentInProgress();
            }
        });
    }

}
