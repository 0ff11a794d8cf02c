/*
 * Presents one business's conversation: it keeps the in-memory list of chat elements the view
 * renders, with index 0 as the newest, topmost item, and reports each insertion, removal or change
 * to the view. Incoming chats pass through onNewChatReceived, which routes them by chat type into
 * addSingleChatToUI or addListOfChatsToUI. User actions such as quick replies, actionable taps,
 * tasks, speech and location are turned into user messages for ChatService or into view calls.
 * resume() loads the current business, and getChats() creates the list. Methods that read business
 * or chatList directly need those calls to have happened first, and again after clearChats().
 */
package ai.welraro.android.sdk.messaging;

import ai.welraro.android.sdk.AnalyticsManager;
import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.WelraroSingleton;
import ai.welraro.android.sdk.data.api.QueryResults;
import ai.welraro.android.sdk.data.api.hsl.Actionable;
import ai.welraro.android.sdk.data.api.hsl.ActionablePayloadMapper;
import ai.welraro.android.sdk.data.api.hsl.BasePayload;
import ai.welraro.android.sdk.data.api.hsl.BaseSmartActionModel;
import ai.welraro.android.sdk.data.api.hsl.BusinessBasedPayload;
import ai.welraro.android.sdk.data.api.hsl.CarouselPayload;
import ai.welraro.android.sdk.data.api.hsl.IdBasedPayload;
import ai.welraro.android.sdk.data.api.hsl.LaunchBotPayload;
import ai.welraro.android.sdk.data.api.hsl.LinkPayload;
import ai.welraro.android.sdk.data.api.hsl.LocationBasedPayload;
import ai.welraro.android.sdk.data.api.hsl.MessageBasedPayload;
import ai.welraro.android.sdk.data.api.hsl.SharePayload;
import ai.welraro.android.sdk.data.api.hsl.ShoppingDefaultPayload;
import ai.welraro.android.sdk.data.api.hsl.SilentAction;
import ai.welraro.android.sdk.data.api.hsl.UrlBasedPayload;
import ai.welraro.android.sdk.data.api.model.ChatElement;
import ai.welraro.android.sdk.data.api.model.EmptyChatElement;
import ai.welraro.android.sdk.data.api.model.NativeActionData;
import ai.welraro.android.sdk.data.api.model.SystemMessageActionData;
import ai.welraro.android.sdk.data.api.model.TextModel;
import ai.welraro.android.sdk.data.api.model.TextSmartActionData;
import ai.welraro.android.sdk.data.api.model.QuickReplyChatElement;
import ai.welraro.android.sdk.data.api.model.TypingChatElement;
import ai.welraro.android.sdk.data.api.model.silent.SilentData;
import ai.welraro.android.sdk.data.api.model.silent.SilentModel;
import ai.welraro.android.sdk.data.local.cache.BusinessCache;
import ai.welraro.android.sdk.data.local.cache.ChatDao;
import ai.welraro.android.sdk.data.local.cache.ChatManager;
import ai.welraro.android.sdk.data.local.cache.FormDao;
import ai.welraro.android.sdk.data.local.models.Business;
import ai.welraro.android.sdk.data.local.models.Chat;
import ai.welraro.android.sdk.data.local.models.ChatModel;
import ai.welraro.android.sdk.data.local.models.Form;
import ai.welraro.android.sdk.data.local.models.FormField;
import ai.welraro.android.sdk.data.local.models.FormFieldModel;
import ai.welraro.android.sdk.data.local.models.TaskModel;
import ai.welraro.android.sdk.emoji.NamePlaceholders;
import ai.welraro.android.sdk.form.FormCache;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.ChatDateUtils;
import ai.welraro.android.sdk.internal.Constants;
import ai.welraro.android.sdk.internal.WelraroUtils;
import ai.welraro.android.sdk.internal.SmartActionUtils;
import ai.welraro.android.sdk.internal.StringUtils;
import ai.welraro.android.sdk.location.LocationUtils;
import ai.welraro.android.sdk.sync.AsyncListener;
import ai.welraro.android.sdk.sync.WelraroAsync;
import ai.welraro.android.sdk.util.ValidationUtils;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;

import androidx.annotation.Keep;

import androidx.collection.ArrayMap;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Besides the chat list, the presenter holds per-screen state: the free-form and feedback flags
 * that decide whether feedback is enabled on arriving chats, a pending location request,
 * per-message tab selections and the row ids of speed-test chats already shown.
 */
@Keep
public class MessagingPresenterImpl implements MessagingPresenter {

    private static final String TAG = MessagingPresenterImpl.class.getSimpleName();
    /**
     * Config key read in resume(); its boolean value becomes isFeedbackEnabled.
     */
    private static final String BUSINESS_CONFIG_ENABLE_FEEDBACK_KEY = "showUserFeedback";
    /**
     * One shared instance is inserted at index 0 whenever the typing indicator is shown, and
     * removed from index 0 when typing stops.
     */
    private static final TypingChatElement TYPING_ELEMENT = new TypingChatElement();
    /**
     * Event names passed to ChatService.getAutomatedMessages, depending on whether the user could
     * change battery optimization.
     */
    private static final String BATTERY_OPTIMIZATION_PERMISSION_ACCEPT = "battery_optimization_permission_accept";
    private static final String BATTERY_OPTIMIZATION_PERMISSION_DENIED = "battery_optimization_permission_deny";
    /**
     * Stays null until getChats() creates it, and is nulled again by clearChats(). New chats go to
     * index 0, and older pages are appended at the end.
     */
    List<ChatElement> chatList;
    /**
     * Null until resume() copies the current messaging business from the singleton.
     */
    protected Business business;
    MessagingPresenter.View view;
    /**
     * Set true by free-form text and spoken results, and false by quick replies, task taps and
     * actionable clicks; together with isFeedbackEnabled it gates feedback on arriving chats.
     */
    private boolean isFreeFormChatSession;
    private boolean isFeedbackEnabled;
    /**
     * Message row id mapped to the tab last selected in that message.
     */
    private ArrayMap<Integer, Integer> lastSelectedTab = new ArrayMap<>();
    /**
     * Message row id mapped to an inner map of event id to event index.
     */
    private ArrayMap<Integer, ArrayMap<Integer, Integer>> selectedTabsToChatMap = new ArrayMap<>();
    /**
     * Stored when a SEND_LOCATION actionable is tapped and read when the picked location is sent;
     * its message and key names shape the outgoing texts until clearSendLocationRequest() drops
     * it.
     */
    private LocationBasedPayload sendLocationPayload;  // cache request to send location
    /**
     * Row ids of speed-test chats already shown, so later updates for the same row edit that chat
     * instead of adding a new one.
     */
    private List<Long> rowIds = new ArrayList<>();

    /**
     * Only the view is stored here; business and chatList stay unset until resume() and getChats()
     * run.
     */
    public MessagingPresenterImpl(MessagingPresenter.View view) {
        this.view = view;
    }

    /**
     * Voice playback and the feedback flag are settled first, then the chat type decides how the
     * chat reaches the list. Silent chats never appear in it, and form chats appear only after
     * their form has been fetched.
     */
    @Override
    public void onNewChatReceived(final Chat chat) {
        startTTS(chat.getSmartActionModel());
        ChatModel chatModel = chat.getChatModel();
        if (shouldEnableChatFeedback(chat)) {
            chatModel.enableFeedback();
        }
        switch (chatModel.getType()) {
            case HSL_SMART_ACTION_BUTTON:
                // Each button item is checked for a launch that must happen without a tap. The
                // chat itself is still added below whichever launch happens.
                List<Actionable> actionables = SmartActionUtils.getButtonItems(chat.getSmartActionModel());
                if (actionables != null && !actionables.isEmpty()) {
                    for (Actionable actionable : actionables) {
                        // AUTO_LAUNCH items are assumed to carry a UrlBasedPayload; the URL is
                        // opened at once.
                        if (actionable.getUri() == Actionable.Uri.AUTO_LAUNCH) {
                            final UrlBasedPayload payload = (UrlBasedPayload) actionable.getPayload();
                            view.autoLaunch(payload.getUrl());
                        } else if ((actionable.getUri() == Actionable.Uri.SELF_SERVE_WEB) &&
                                (((UrlBasedPayload)actionable.getPayload()).isAutoLaunch() && ((UrlBasedPayload)actionable.getPayload()).getWebViewHeight() > 0)) {
                            // A self-serve web item opens the sized web view on arrival only when
                            // it asks for auto launch and its web view height is positive.
                            UrlBasedPayload payload = (UrlBasedPayload) actionable.getPayload();
                            view.openConfigurableWebView(payload);
                        }
                    }
                }
                addSingleChatToUI(chat);
                break;
            case HSL_TEXT_QR:
                // quick replies, the empty view and the text chat are added together
                ArrayList<ChatElement> arrayList = createQuickRepliesArray(chat);
                view.changeComposeCursorVisibility(false);
                addListOfChatsToUI(arrayList);
                break;

            case HSL_SILENT:
                // The smart action model must be a SilentModel here. Only APP_SHORTCUT actions
                // that carry data lead to a view call, and the chat itself is never shown.
                SilentData silentData = ((SilentModel) chat.getSmartActionModel()).getData();
                List<SilentAction> silentActions = silentData.getSilentActions();
                if (silentActions != null && !silentActions.isEmpty()) {
                    for (SilentAction silentAction : silentActions) {
                        if ("APP_SHORTCUT".equals(silentAction.getType())) {
                            JsonObject shortCut = silentAction.getData();
                            if (shortCut != null) {
                                view.checkAndCreateAppShortcut(shortCut);
                            }
                        }
                    }
                }
                break;

            case FORM:
                // The chat is added only when the form fetch responds, so a chat that arrives
                // while the fetch is pending can be shown before this one. The fetched form is not
                // read in the callback.
                FormDao.getInstance().fetchForm(chat.getChatModel().getFormId(), true, new AsyncListener<Form>() {
                    @Override
                    public void onResponse(Form form) {
                        chat.setShowTimestamp(false);
                        addSingleChatToUI(chat);
                    }
                });
                break;

            case HSL_CAROUSEL:
                chat.setShowTimestamp(false);
                addSingleChatToUI(chat);
                break;

            case HSL_NATIVE_ACTION:
                final NativeActionData nativeAction = (NativeActionData) chat.getSmartActionModel().getData();
                // The permission prompt is posted to the main looper with a 1000 ms delay. Because
                // the case falls through, the chat is added right away and the prompt follows a
                // second later, using the first action parameter as the permission value.
                if (MessageUtils.isEnableSystemPermission(nativeAction)) {
                    (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String permissionValue = nativeAction.getParams().get(0);
                            view.getNativeActionPermission(permissionValue);
                        }
                    }, 1000);
                }
                // falls through to add the chat

            default:
                // Every type without its own case is shown as a single chat.
                addSingleChatToUI(chat);
        }
    }

    /**
     * Creates the list on first use, so it must be called before any method that reads chatList
     * directly.
     */
    @Override
    public List<ChatElement> getChats() {
        if (chatList == null) {
            chatList = new ArrayList<>();
        }
        return chatList;
    }

    @Override
    public boolean checkWebViewCloseAction(final String url) {
        Uri uri = Uri.parse(url);
        String action = uri.getQueryParameter("action");
        String message = uri.getQueryParameter("message");
        if (ValidationUtils.notNullNonEmpty(action) && action.equals("close")) {
            if (ValidationUtils.notNullNonEmpty(message)) {
                if (!message.trim().isEmpty()) {
                    sendSimpleTextMessage(message);
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void clearChats() {
        chatList = null;
    }

    @Override
    public void sendFormMessageWithoutStoring(String message) {
        ChatModel chatModel = ChatModel.createForUserMsg(message, ChatModel.ChatType.TEXT, business);
        chatModel.setGogoMessageType(Constants.FORM_MESSAGE_TYPE);
        Chat chat = new Chat(chatModel);
        ChatService.sendMessageWithoutStoring(chat);
    }

    /**
     * Acts only while a quick reply element is on top of the list; position indexes that element's
     * replies. Only TEXT_ONLY replies send a message, but the analytics event is sent for every
     * tap.
     */
    @Override
    public void onQuickReplySelected(int position) {
        //While pressing Text Quick Reply (QR)
        isFreeFormChatSession = false;
        ChatElement chatElement = chatList.get(0);
        if (chatElement.getChatElementType() == ChatElement.QUICK_REPLY_CHAT_ELEMENT) {
            QuickReplyChatElement quickReplyChatElement = (QuickReplyChatElement) chatElement;
            List<Actionable> actionables = quickReplyChatElement.getQuickReplies();
            Actionable actionable = actionables.get(position);
            Actionable.ActionType actionType = actionable.getType();
            if (actionType != null) switch (actionType) {
                case TEXT_ONLY:
                    BasePayload basePayload = actionable.getPayload();
                    // A message-based payload supplies the text that is sent; otherwise the
                    // visible reply text is sent. For a reply showing "Yes" whose payload message
                    // is "confirm_order", "confirm_order" is sent.
                    String message = (basePayload != null && ActionablePayloadMapper.resolvePayloadType(actionable) == ActionablePayloadMapper.PayloadType.MESSAGE_BASED)
                            ? ((MessageBasedPayload) basePayload).getMessage() : actionable.getActionableText();
                    ChatModel chatModel = ChatModel.createForUserMsg(message, ChatModel.ChatType.TEXT, business);
                    Chat chat = new Chat(chatModel);
                    ChatService.sendMessage(chat);
                    break;
                default:
                    // Do nothing
            }
            String actionableText = actionables.get(position).getActionableText();

            Map<String, Object> attributes = new HashMap<>();
            attributes.put("Position", position);
            attributes.put("Number_of_Quick_Replies", actionables.size());
            attributes.put("Action_Description", "Tapped");
            attributes.put("Text", actionableText);
            if (business != null) {
                attributes.put("Channel_Name", business.getName());
            }
            attributes.put("Quick_Reply_Options", AnalyticUtils.getQuickReplyOptions(actionables).toString());
            attributes.put("Message", quickReplyChatElement.getMessage());

            // These entries are copied after the standard keys, so an analytics key such as
            // "Position" replaces the value set above.
            if (quickReplyChatElement.getAnalytics() != null) {
                for (Map.Entry<String, Object> entry : quickReplyChatElement.getAnalytics().entrySet()) {
                    attributes.put(entry.getKey(), entry.getValue());
                }
            }
            AnalyticsManager.sendEvent("Quick_Replies_Activity", attributes);
        }
    }

    /*
    * Add list of ChatElements to be sent to RecyclerView triggered only when list size> 1
    * */
    private void addListOfChatsToUI(List<ChatElement> chatElementList) {
        final int listSize = chatElementList.size();
        if (listSize == 0) {
            return;
        }

        // A single element is added only if it is a normal chat; any other single element is
        // dropped.
        if (listSize == 1) {
            ChatElement singlechatElement = chatElementList.get(0);
            if (singlechatElement.getChatElementType() == ChatElement.NORMAL_CHAT_ELEMENT) {
                addSingleChatToUI((Chat) singlechatElement);
            }
            return;
        }

        // Branches on the raw type value of the current top element.
        if (!chatList.isEmpty()) {
            int chatElementType = chatList.get(0).getChatElementType();
            switch (chatElementType) {
                case 2:
                    // replace the quick replies on top and the empty view below them
                    chatList.remove(1);
                    chatList.remove(0);
                    chatList.addAll(0, chatElementList);
                    view.notifyListOfChatsAdded(2, listSize - 2);
                    break;

                case 1:
                case 3:
                    chatList.remove(0);
                    chatList.addAll(0, chatElementList);
                    view.notifyListOfChatsAdded(1, listSize - 1);
                    break;

                default:
                    //Simply add on top.
                    chatList.addAll(0, chatElementList);
                    view.notifyListOfChatsAdded(0, listSize);
            }
        } else {
            // An empty list takes the whole block with nothing removed.
            chatList.addAll(0, chatElementList);
            view.notifyListOfChatsAdded(0, listSize);
        }
    }

    @Override
    public void onTypingStatusChanged(boolean isTyping) {
        if (!chatList.isEmpty()) {
            int chatElementType = chatList.get(0).getChatElementType();
            boolean allowTyping = false;
            if (isTyping) {
                if (chatElementType != ChatElement.TYPING_CHAT_ELEMENT) {
                    // If there's already a typing indicator on top, we don't need to do anything
                    if (chatElementType == ChatElement.NORMAL_CHAT_ELEMENT) {
                        allowTyping = true;
                    } else {
                        //remove any other elements, typing indicator needs to be at the top of list
                        chatList.remove(0);
                    }
                    chatList.add(0, TYPING_ELEMENT);
                    view.showTypingIndicator(allowTyping);
                }
            } else {
                // If the bot is not typing anymore then, remove the typing indicator.
                if (chatElementType == ChatElement.TYPING_CHAT_ELEMENT) {
                    chatList.remove(0);
                    view.hideTypingIndicator();
                }
            }
        } else {
            // On an empty list, a stop signal does nothing.
            if (isTyping) {
                chatList.add(0, TYPING_ELEMENT);
                view.showTypingIndicator(true);
            }
        }
    }

    /**
     * Sent through MessageUtils with an empty agent value.
     */
    @Override
    public void sendSimpleTextMessage(final String message) {
        //send sendMessage Request received from WebView within a app
        MessageUtils.sendUserMessageWithAgent(message, business, "");
    }

    /**
     * Same as sendSimpleTextMessage, but with the message type chosen by the caller.
     */
    @Override
    public void sendSimpleTextMessageWithType(final String message, final int messageType) {
        MessageUtils.buildAndSendMessage(message, business, messageType, "");
    }

    /**
     * Marks the session as free-form before sending, so later chats can have feedback enabled by
     * shouldEnableChatFeedback.
     */
    @Override
    public void sendFreeFormMessage(final String message) {
        isFreeFormChatSession = true;
        ChatModel chatModel = ChatModel.createForUserMsg(message, ChatModel.ChatType.TEXT, business);
        Chat chat = new Chat(chatModel);
        ChatService.sendMessage(chat);
    }

    /**
     * Null or empty notes are ignored. The note marker is appended, and the message is sent
     * without local storage.
     */
    @Override
    public void sendNoteMessage(final String message) {
        if (ValidationUtils.notNullNonEmpty(message)) {
            ChatModel chatModel = ChatModel.createForUserMsg(MessageUtils.appendNote(message), ChatModel.ChatType.TEXT, business);
            chatModel.setGogoMessageType(Constants.NOTE_MESSAGE_TYPE);
            Chat chat = new Chat(chatModel);
            ChatService.sendMessageWithoutStoring(chat);
        }
    }

    /**
     * Uses the business passed in, not the field, and stores the message through
     * ChatService.sendMessage.
     */
    @Override
    public void sendAndStoreNoteMessage(Business business, String message) {
        ChatModel chatModel = ChatModel.createForUserMsg(MessageUtils.appendNote(message), ChatModel.ChatType.TEXT, business);
        chatModel.setGogoMessageType(Constants.NOTE_MESSAGE_TYPE);
        ChatService.sendMessage(new Chat(chatModel));
    }

    /**
     * Null or empty messages are ignored; others are tagged with the smart-action message type and
     * sent without local storage.
     */
    @Override
    public void sendAthenaSmartActionMessage(String message) {
        if (ValidationUtils.notNullNonEmpty(message)) {
            ChatModel chatModel = ChatModel.createForUserMsg(message, ChatModel.ChatType.TEXT, business);
            chatModel.setGogoMessageType(Constants.ATHENA_SMART_ACTION_MESSAGE_TYPE);
            ChatService.sendMessageWithoutStoring(new Chat(chatModel));
        }
    }

    /**
     * Turns the pending speech-session bubble into a normal text chat, refreshes that row and
     * sends it without adding it to the view again. If no speech session chat exists, nothing
     * happens and the free-form flag stays unchanged.
     */
    @Override
    public void setAndSendSpeechResult() {
        //cache the final speech session chat
        int pos = MessageUtils.findIndexByChatType(chatList, ChatModel.ChatType.SPEECH_SESSION);

        if (pos != -1) {
            Chat chat = (Chat) chatList.get(pos);
            chat.getChatModel().setType(ChatModel.ChatType.TEXT);
            chat.setShowTimestamp(true);
            view.notifyItemChanged(pos);
            ChatService.sendMessageWithoutAddingToView(chat);
            isFreeFormChatSession = true;
        }
    }

    @Override
    public int deleteSpeechSessionChat() {
        int pos = MessageUtils.findIndexByChatType(chatList, ChatModel.ChatType.SPEECH_SESSION);
        if (pos != -1) {
            chatList.remove(pos);
        }
        return pos;
    }

    @Override
    public void sendCarouselMessage(String title, String subtitle, String chatItemId) {
        MessageUtils.sendUserMessage(subtitle, business, Constants.CAROUSEL_MESSAGE_TYPE);
        if (chatItemId != null) {
            String note = ("User wants to " + title + ": " + chatItemId) + " {note}";
            ChatModel chatModel = ChatModel.createForUserMsg(note, ChatModel.ChatType.TEXT, business);
            chatModel.setGogoMessageType(Constants.NOTE_MESSAGE_TYPE);
            Chat chat = new Chat(chatModel);
            ChatService.sendMessageWithoutStoring(chat);
        }
    }

    @Override
    public void sendCustomData(HashMap<String, String> data) {
        WelraroLib.syncUserCustomData(data, null);
    }

    @Override
    public void sendTaskMessage(TaskModel taskModel) {
        // send the WelraroLib taskbox message
        isFreeFormChatSession = false;
        int formId = taskModel.getFormId();
        if (taskModel.isLocationRequired() && WelraroSingleton.INSTANCE.getUserLocation() == null) {
            view.selectAddressForTaskbox(taskModel);
        } else {
            ChatModel chatModel = ChatModel.createForUserMsg(NamePlaceholders
                    .replaceAssistantNamePlaceholder(taskModel.getMessage(), "") + "{task}",
                    ChatModel.ChatType.TEXT, business);
            chatModel.setGogoMessageType(Constants.TASK_TAP_MESSAGE_TYPE);
            Chat chat = new Chat(chatModel);
            if (formId != 0) {
                ChatService.sendTaskFormMessage(chat, null);
                receiveFormManually(formId, taskModel.getId(), business);
            } else {
                ChatDao.getInstance().deactivateFormChats(business.getId());
                ChatService.sendMessage(chat);
            }
        }
    }

    /**
     * Builds the form marker text and hands a FORM chat to ChatService as if it came from the task
     * box. Form 12 with task 7 gives "{chatform}{12}{7}"; task id -1, as FORM_SHOW passes, gives
     * "{chatform}{12}".
     */
    private void receiveFormManually(int formId, int taskId, Business business) {
        String message;
        if (taskId != -1) {
            message = "{chatform}{" + formId + "}{" + taskId + "}";
        } else {
            message = "{chatform}{" + formId + "}";
        }
        ChatModel chatModel = ChatModel.createForUserMsg(message, ChatModel.ChatType.FORM, business);
        chatModel.setFormId(formId);
        Chat chat = new Chat(chatModel);
        ChatService.chatFromTaskBoxReceived(chat);
    }

    /**
     * Dispatches on action type, then on URI for app actions; a null type or null URI does
     * nothing. optionalArgs must hold an Integer first for CAROUSEL_DEFAULT and a Chat first for
     * APP_FEEDBACK; SHARE_RECEIPT passes all of them on.
     */
    @Override
    public void handleActionableClicked(final Actionable actionable, final Object... optionalArgs) {
        isFreeFormChatSession = false;
        if (actionable.getType() == null) return;
        switch (actionable.getType()) {
            case TEXT_ONLY:
                String message;
                String link;
                // The payload is assumed to be message-based. The link is sent first as an
                // unstored note, and sendNoteMessage skips it when empty. Then the two message
                // parts, joined by one space, are sent as a carousel message.
                MessageBasedPayload carouselPayload = (MessageBasedPayload) actionable.getPayload();
                message = StringUtils.concateWithOneSpace(carouselPayload.getMessage(), carouselPayload
                        .getGogoMessage());
                link = carouselPayload.getLink();
                sendNoteMessage(link);
                sendCarouselMessage(message);
                break;

            case APP_ACTION:
                if (actionable.getUri() == null) return;
                switch (actionable.getUri()) {
                    case GALLERY_PICKER:
                        openImagePicker();
                        break;

                    case CAROUSEL_DETAIL:
                        CarouselPayload carouselChatItem = (CarouselPayload) actionable.getPayload();
                        view.loadCarouselDetail(carouselChatItem);
                        break;

                    case CAROUSEL_DEFAULT:
                        ShoppingDefaultPayload chatItem = (ShoppingDefaultPayload) actionable.getPayload();
                        view.loadDefaultCarouselDetail(chatItem, (Integer) optionalArgs[0]);
                        break;

                    case LAUNCH_CHANNEL_WITH_BOT:
                        LaunchBotPayload launchBotChatItem = (LaunchBotPayload) actionable.getPayload();
                        view.launchChannelWithRouter(launchBotChatItem);
                        break;

                    case LAUNCH_CHANNEL:
                        // The payload is cast to BusinessBasedPayload but held as BasePayload,
                        // whose via name is read for the launch.
                        BasePayload businessBasedPayload = (BusinessBasedPayload) actionable.getPayload();
                        view.launchChannel(businessBasedPayload.getViaName(), businessBasedPayload);
                        break;

                    case CALL:
                        MessageBasedPayload callPayload = (MessageBasedPayload) actionable.getPayload();
                        view.callNumber(callPayload.getMessage());
                        break;

                    case SEND_LOCATION:
                        // The payload is kept so that the picked location, arriving later through
                        // sendLocation, can be formatted with its message and key names.
                        sendLocationPayload = (LocationBasedPayload) actionable.getPayload();
                        view.openPickerAndSendLocation();
                        break;

                    case AUTO_LAUNCH:
                        UrlBasedPayload autoLaunchPayload = (UrlBasedPayload) actionable.getPayload();
                        view.autoLaunch(autoLaunchPayload.getUrl());
                        break;

                    case LINK:
                        LinkPayload linkPayload = (LinkPayload) actionable.getPayload();
                        // A missing payload or empty URL does nothing; the in-app flag chooses
                        // between the two web views.
                        if (linkPayload != null && ValidationUtils.notNullNonEmpty(linkPayload.getUrl())) {
                            if (linkPayload.isLaunchInApp()) {
                                view.loadInAppWebView(linkPayload.getUrl());
                            } else {
                                view.loadWebView(linkPayload.getUrl());
                            }
                        }
                        break;

                    case ANDROID_SETTINGS:
                        view.launchSettings();
                        break;
                    case AUTO_START_SETTINGS:
                        view.launchAutoStartSettings();
                        break;
                    case SELF_SERVE_WEB:
                        UrlBasedPayload selfServePayload = (UrlBasedPayload) actionable.getPayload();
                        if ((selfServePayload != null) && ValidationUtils.notNullNonEmpty(selfServePayload.getUrl())) {
                            // A positive height opens the sized web view; otherwise the URL loads
                            // in the information web view for a result.
                            if (selfServePayload.getWebViewHeight() > 0) {
                                view.openConfigurableWebView(selfServePayload);
                            } else {
                                view.loadInformationWebViewForResult(selfServePayload.getUrl());
                            }
                        }
                        break;
                    case BATTERY_OPTIMIZATION_PERMISSION:
                        view.checkAndRequestIgnoreBatteryOptimization();
                        break;
                    default:
                        // Do nothing
                }
                break;

            case FORM_SHOW:
                IdBasedPayload payload = (IdBasedPayload) actionable.getPayload();
                // The id string must parse as an int. A non-numeric id is logged and no form is
                // shown.
                try {
                    receiveFormManually(Integer.valueOf(payload.getId()), -1, business);
                } catch (NumberFormatException formatException) {
                    AnalyticUtils.logException(formatException);
                }
                break;

            case SHARE_RECEIPT:
                MessageBasedPayload shareReceiptPayload = (MessageBasedPayload) actionable.getPayload();
                shareReceipt(shareReceiptPayload.getMessage(), optionalArgs);
                break;

            case APP_FEEDBACK:
                Chat chat = (Chat) optionalArgs[0];
                view.giveFeedback(chat);
                break;

            case SHARE:
                SharePayload sharePayload = (SharePayload) actionable.getPayload();
                view.openSharePicker(sharePayload.getImageUrl(), sharePayload.getMessage(), sharePayload.isShowShareOption());
                break;

            default:
                // Do nothing
        }
    }

    /**
     * The error text is shown as a business message, ordered by the business's last sort id.
     */
    @Override
    public void handleSpeechRecognitionError(final String message) {
        int sortId = ChatDao.getInstance().getLastSortId(business.getId());
        ChatModel chatModel = ChatModel.createForBusinessMsg(message, ChatModel.ChatType.TEXT, business, sortId);
        BusinessStatus.sendChat(new Chat(chatModel));
    }

    @Override
    public int showPartialSpeechResult(String message) {
        int pos = MessageUtils.findIndexByChatType(chatList, ChatModel.ChatType.SPEECH_SESSION);

        if (pos != -1) {
            Chat chat = (Chat) chatList.get(pos);
            chat.setDisplayText(message);
            chat.getChatModel().setBody(message);
        } else {
            //show partial result
            ChatModel chatModel = ChatModel.createForUserMsg(message, ChatModel.ChatType.SPEECH_SESSION, business);
            Chat chat = new Chat(chatModel);
            chat.setShowTimestamp(false);
            addSingleChatToUI(chat);
        }

        return pos;
    }

    @Override
    public void onAutoOpenMessageReceived(Form form) {
        List<FormField> fieldList = form.getFields();
        if (fieldList == null || fieldList.isEmpty()) {
            return;
        }

        FormField autoOpenField = fieldList.get(0);
        if (autoOpenField == null) {
            return;
        }

        FormFieldModel model = autoOpenField.getModel();
        if (model == null) {
            return;
        }

        boolean isEditable = "searcheditable".equalsIgnoreCase(model.getType());
        String sourceKey = model.getSearchSource();
        LruCache<String, ArrayList<QueryResults>> searchCache = FormCache.getCache();
        // On a cache miss, default data for the source is requested, and the cache is read again
        // in the launch call, so it passes whatever is stored by then, possibly null.
        if (searchCache.get(sourceKey) == null) {
            WelraroUtils.getDefaultData(sourceKey);
        }

        view.launchSearchForResult(sourceKey, model.getKey(), 115, searchCache.get(sourceKey), -1, null, null, model.getSearchPlaceholder(), isEditable);
    }

    @Override
    public void getNumberOfLanguagesSupportedForBusiness(String viaName) {
        final String businessViaName = viaName;
        WelraroAsync.get(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return BusinessCache.getInstance().countBusinessesByViaName(businessViaName);
            }
        }, new AsyncListener<Integer>() {
            @Override
            public void onResponse(Integer count) {
                view.numberOfLanguagesSupportedForBusiness(count);
            }
        });
    }

    @Override
    public void shouldDisplayUserEngagementScreen(final int businessId) {
        WelraroAsync.get(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return ChatDao.getInstance().countActiveChats(businessId);
            }
        }, new AsyncListener<Integer>() {
            @Override
            public void onResponse(Integer count) {
                if (count != null && (count == 0 && chatList.isEmpty())) {
                    view.displayTaskbox(true);
                } else {
                    displayTaskboxAfterSpecificInterval(businessId);
                }
            }
        });
    }

    @Override
    public void rateApp() {
        view.rateAppOnPlayStore();
    }

    @Override
    public void giveFeedbackFromSettings() {
        view.giveFeedbackFromSettings(business.getId());
    }

    @Override
    public void addNewSpeedTestMessage(String message, boolean shouldSave, long rowId, int businessId) {
        if (businessId != business.getId()) return;
        if (!rowIds.contains(rowId)) {
            int sortId = ChatDao.getInstance().getLastSortId(business.getId());
            ChatModel chatModel = ChatModel.createForBusinessMsg(message, ChatModel.ChatType.SPEED_TEST, business, sortId);
            chatModel.setRowId(rowId);
            rowIds.add(rowId);
            addSingleChatToUI(new Chat(chatModel));
        } else {
            int position = MessageUtils.findIndexByRowId(chatList, rowId);
            ChatElement element = chatList.get(position);
            element.getChatModel().setBody(message);
            chatList.set(position, element);
            if (shouldSave) {
                saveSpeedTestChatLocally((Chat) element);
                view.notifyItemChanged(position);
            }
        }
    }

    @Override
    public void addSingleChatToUI(final Chat chat) {
        if (!chatList.isEmpty()) {
            ChatElement chatElement = chatList.get(0);
            int chatElementType = chatElement.getChatElementType();

            if (chatElementType == ChatElement.QUICK_REPLY_CHAT_ELEMENT) {
                EmptyChatElement emptyViewChat = (EmptyChatElement) chatList.get(1);
                chatList.remove(1);
                chatList.remove(0);
                emptyViewChat.setMode(2);
                chatList.add(0, chat);
                chatList.add(0, emptyViewChat);
                view.hideQuickReplyAndAddChat(chat);
            } else if (chatElementType != ChatElement.EMPTY_CHAT_ELEMENT && (chatElementType != ChatElement.TYPING_CHAT_ELEMENT || chat.getChatModel().fromUser())) {
                if (chatElementType == ChatElement.TYPING_CHAT_ELEMENT) {
                    // user has pressed send, when typing indicator is on top. Here, we don't
                    // have to remove the indicator, but add message below it. The indicator will
                    // be removed automatically when a new message from the bot will come
                    chatList.add(1, chat);
                    view.onSingleNewChatAdded(chat, true);
                } else if (chatElement.getChatModel().getType().equals(ChatModel.ChatType.SPEECH_SESSION)) {
                    // A live speech-session bubble on top keeps its place, and the new chat goes
                    // beneath it.
                    chatList.add(1, chat);
                    view.onSingleNewChatAdded(chat, true);
                } else if (isSystemChatCompleteMessage(chat)) {
                    chatList.add(0, chat);
                    view.onSingleNewChatAdded(chat, true);
                } else {
                    chatList.add(0, chat);
                    view.onSingleNewChatAdded(chat, true);
                }
            } else {
                // An empty view on top, or a bot chat arriving over the typing indicator, replaces
                // that top element, and the view is told with false.
                chatList.remove(0);
                chatList.add(0, chat);
                view.onSingleNewChatAdded(chat, false);
            }
        } else {
            chatList.add(0, chat);
            view.onSingleNewChatAdded(chat, true);
        }
        // Every single-chat insertion shows the compose cursor again, including the first one
        // after quick replies hid it.
        view.changeComposeCursorVisibility(true);
    }

    /**
     * True only for HSL system messages whose event name is "chat_complete", in any letter case;
     * the smart action data must then be SystemMessageActionData.
     */
    private boolean isSystemChatCompleteMessage(Chat chat) {
        ChatModel chatModel = chat.getChatModel();
        if (chatModel.getType().equals(ChatModel.ChatType.HSL_SYSTEM_MESSAGE)) {
            SystemMessageActionData actionData = (SystemMessageActionData) chat.getSmartActionModel().getData();
            return "chat_complete".equalsIgnoreCase(actionData.getEventName());
        }
        return false;
    }

    /**
     * Feedback needs every condition: enabled in the business config, a free-form session, a
     * positive chat id, a chat that is not a quick reply without text, and a chat that is not
     * itself a feedback action.
     */
    private boolean shouldEnableChatFeedback(Chat chat) {
        return isFeedbackEnabled
                && isFreeFormChatSession
                && chat.getChatModel().getId() > 0
                && !chat.isQrWithoutText()
                && !SmartActionsHelper.Actions.FEEDBACK.key.equals(chat.getNonHslSmartActionType());
    }

    /**
     * Shows the taskbox, passing false, only when at least 8 minutes have passed since the
     * business's latest chat. A latest chat 9 minutes ago shows it; one 5 minutes ago does not.
     */
    private void displayTaskboxAfterSpecificInterval(int businessId) {
        final long latestCreatedAt = ChatDao.getInstance().getLatestCreatedAt(businessId);
        final long diff = ChatDateUtils.getMinutesBetween(latestCreatedAt, System.currentTimeMillis());
        if (diff >= 8) {
            view.displayTaskbox(false);
        }
    }

    /**
     * Plays audio only when voice is enabled and the model has non-empty voice text; the model
     * decides whether the mic opens afterwards.
     */
    private void startTTS(BaseSmartActionModel smartActionModel) {
        if (WelraroSingleton.INSTANCE.isVoiceEnabled() && smartActionModel != null
                && ValidationUtils.notNullNonEmpty(smartActionModel.getVoiceText())) {
            view.playTTSAudio(smartActionModel.getVoiceText(), smartActionModel.autoOpenMic());
        }
    }

    @Override
    public void onBatteryOptimizationAllowed(boolean canUserUpdateBatteryOptimization) {
        if (canUserUpdateBatteryOptimization) {
            WelraroSingleton.INSTANCE.performUser2(false);
            ChatService.getAutomatedMessages(business.getId(), business.getName(), BATTERY_OPTIMIZATION_PERMISSION_ACCEPT);
        } else {
            ChatService.getAutomatedMessages(business.getId(), business.getName(), BATTERY_OPTIMIZATION_PERMISSION_DENIED);
        }
    }

    @Override
    public void setLastSelectedTab(int messageRowId, int selectedTab) {
        lastSelectedTab.put(messageRowId, selectedTab);
    }

    @Override
    public void setSelectionMapping(int messageRowId, int eventId, int eventIndex) {
        ArrayMap<Integer, Integer> onChatSelectionMap = new ArrayMap<>();
        onChatSelectionMap.put(eventId, eventIndex);
        selectedTabsToChatMap.put(messageRowId, onChatSelectionMap);
    }

    @Override
    public Integer getLastSelectedTab(int messageRowId) {
        return lastSelectedTab.get(messageRowId);
    }

    @Override
    public ArrayMap<Integer, Integer> getSelectionMapping(int messageRowId) {
        return selectedTabsToChatMap.get(messageRowId);
    }

    @Override
    public void updateSelectionMapping(int messageRowId, int eventId, int eventIndex) {
        ArrayMap<Integer, Integer> onChatSelectionEventToIndexMap = selectedTabsToChatMap.get(messageRowId);
        if (onChatSelectionEventToIndexMap == null) {
            onChatSelectionEventToIndexMap = new ArrayMap<>();
            selectedTabsToChatMap.put(messageRowId, onChatSelectionEventToIndexMap);
        }
        onChatSelectionEventToIndexMap.put(eventId, eventIndex);
    }

    /**
     * Builds the chat elements for a quick reply chat: the quick reply element, an empty view
     * below it and, when the chat has text, the chat itself.
     */
    private ArrayList<ChatElement> createQuickRepliesArray(final Chat chat) {
        BaseSmartActionModel baseSmartActionModel = chat.getSmartActionModel();
        // The smart action model must be a TextModel for this cast to succeed.
        TextModel textModel = (TextModel) chat.getSmartActionModel();
        TextSmartActionData textData = textModel.getData();
        ArrayList<ChatElement> chatArrayList = new ArrayList<>();
        String message = baseSmartActionModel.getText();

        QuickReplyChatElement quickReplyChatElement = new QuickReplyChatElement(chat.getChatModel());
        quickReplyChatElement.setShouldAnimate(true);
        quickReplyChatElement.setMessage(message);
        quickReplyChatElement.setQuickReplies(textData.getQuickRepliesList());
        quickReplyChatElement.setAnalytics(textData.getAnalytics());
        chatArrayList.add(quickReplyChatElement);
        AnalyticUtils.sendQRShownEvent(business.getName(), message, textData.getQuickRepliesList(), textData.getAnalytics());

        // add the empty view below the quick reply view
        EmptyChatElement emptyChatElement = new EmptyChatElement();
        // Mode 1 is the mode given to the empty view under fresh quick replies; addSingleChatToUI
        // later switches it to 2.
        emptyChatElement.setMode(1);
        chatArrayList.add(emptyChatElement);

        if (ValidationUtils.notNullNonEmpty(baseSmartActionModel.getText())) {
            chatArrayList.add(chat);
        }
        return chatArrayList;
    }

    /**
     * With a pending request, the payload message is a format pattern receiving the location;
     * otherwise the location text is sent alone. The coordinates message must be built before the
     * request is cleared, because it reads the same payload.
     */
    private void sendLocation(String location, double lat, double lng) {
        String message;
        if (sendLocationPayload != null) {
            message = String.format(sendLocationPayload.getMessage(), location);
        } else {
            message = location;
        }
        sendAndStoreNoteMessage(business, message);
        createFormTypeChatAndSendWithoutStoring(lat, lng);
        clearSendLocationRequest();
    }

    @Override
    public void destroy() {
        // To be implemented for lifecycle callback of MVP presenter
    }

    @Override
    public void pause() {
        // To be implemented for lifecycle callback of MVP presenter
    }

    @Override
    public void resume() {
        business = WelraroSingleton.INSTANCE.getCurrentBusinessInMessaging();
        ChatManager.getInstance().markBusinessChatsRead(business.getViaName());
        if (business.getConfig().has(BUSINESS_CONFIG_ENABLE_FEEDBACK_KEY)) {
            isFeedbackEnabled = business.getConfig().get(BUSINESS_CONFIG_ENABLE_FEEDBACK_KEY).getAsBoolean();
        }
    }

    @Override
    public void stop() {
        // To be implemented for lifecycle callback of MVP presenter
    }

    @Override
    public Business getBusiness() {
        return business;
    }

    @Override
    public void sendLocation(final String address, final LatLng latLng) {
        if (!LocationUtils.doesPlaceNameContainLatLng(address)) {
            sendLocation(address, latLng.latitude, latLng.longitude);
        } else {
            view.reverseGeoCodeLatLng(latLng);
        }
    }

    @Override
    public void sendLocationAutoMessage(Business business, String text, String message) {
        ChatModel chatModel = ChatModel.createForUserMsg(text, ChatModel.ChatType.TEXT, business);
        chatModel.setGogoMessageType(Constants.LOCATION_MESSAGE_TYPE);
        Chat chat = new Chat(chatModel);
        ChatService.sendMessageWithoutStoring(chat);
        ChatService.getAutomatedMessages(this.business.getId(), this.business.getName(), message);
    }

    @Override
    public void sendLocationPostReverseGeoCode(final String address,
                                               final double lat,
                                               final double lng, StringBuilder locationLatLong) {
        StringBuilder location = new StringBuilder();
        if (ValidationUtils.notNullNonEmpty(address)) {
            location.append(address);
        }
        location.append(locationLatLong);
        sendLocation(location.toString(), lat, lng);

    }

    @Override
    public void sendNativeActionPermissionMessage(boolean isPermissionEnabled) {
        String note;
        if (isPermissionEnabled) {
            note = "ENABLE_SYSTEM_PERMISSION" + ": true";
        } else {
            note = "ENABLE_SYSTEM_PERMISSION" + ": false";
        }
        ChatModel chatModel = ChatModel.createForUserMsg(note, ChatModel.ChatType.TEXT, business);
        Chat chat = new Chat(chatModel);
        ChatService.sendMessageWithoutStoring(chat);
    }

    private void openImagePicker() {
        view.showGalleryPicker();
    }

    private void shareReceipt(String shareUrl, Object... optionalArgs) {
        view.shareReceipt(shareUrl, optionalArgs);
    }

    private void createFormTypeChatAndSendWithoutStoring(double lat, double lng) {
        // Runs only while a location request is pending. With keys "lat" and "lng", 12.5 and 77.6
        // give "lat: 12.5\nlng: 77.6\n" followed by the payload's extra message, sent unstored as
        // a form message.
        if (sendLocationPayload != null) {
            String message = (sendLocationPayload.getLatKey() + ": ") + lat + "\n" +
                    sendLocationPayload.getLngKey() + ": " + lng + "\n" +
                    sendLocationPayload.getGogoMessage();
            ChatModel chatModel = ChatModel.createForUserMsg(message, ChatModel.ChatType.TEXT, business);
            chatModel.setGogoMessageType(Constants.FORM_MESSAGE_TYPE);
            Chat chat = new Chat(chatModel);
            ChatService.sendMessageWithoutStoring(chat);
        }
    }

    @Override
    public void clearSendLocationRequest() {
        sendLocationPayload = null;
    }

    /**
     * If the newest element is an HSL_TEXT_QR chat, the quick reply elements are rebuilt above it
     * as [QR, Empty(mode 1), chat]. A chat without text is dropped first. When there are no
     * replies, nothing is added, so a chat without text simply disappears. The shown event is sent
     * only for unread chats.
     */
    void updateChatListIfNeededWithQuickReplies(List<ChatElement> chats) {
        if (chats.isEmpty()) {
            return;
        }
        ChatElement chatElement = chats.get(0);
        if (chatElement instanceof Chat) {
            ChatModel chatModel = chatElement.getChatModel();
            if (chatModel.getType() == ChatModel.ChatType.HSL_TEXT_QR) {
                BaseSmartActionModel baseSmartActionModel = ((Chat) chatElement).getSmartActionModel();
                TextModel textModel = (TextModel) baseSmartActionModel;
                TextSmartActionData data = textModel.getData();
                List<Actionable> actionableList = data.getQuickRepliesList();
                String chatMessage = baseSmartActionModel.getText();
                if (TextUtils.isEmpty(chatMessage)) {
                    chats.remove(0);
                }
                if ((actionableList != null) && !actionableList.isEmpty()) {
                    EmptyChatElement emptyChatElement = new EmptyChatElement();
                    emptyChatElement.setMode(1);
                    chats.add(0, emptyChatElement);
                    QuickReplyChatElement quickReplyChatElement = new QuickReplyChatElement(chatModel);
                    quickReplyChatElement.setQuickReplies(actionableList);
                    quickReplyChatElement.setMessage(chatMessage);
                    quickReplyChatElement.setAnalytics(data.getAnalytics());
                    chats.add(0, quickReplyChatElement);
                    if (!chatModel.hasRead()) {
                        AnalyticUtils.sendQRShownEvent(chatModel.getBusinessName(), chatMessage, actionableList, data.getAnalytics());
                    }
                }
            }
        }
    }

    /**
     * Removes a moved up quick reply chat without text and restores the quick reply elements
     * for the first page of chats.
     */
    private void performChatListCleanUpIfNeeded(final Business business, final List<ChatElement> chatList, final MessagingPresenter.View view) {
        if (this.business.isActive()) {
            clearMovedUpEmptyQuickRepliesIfRequired(chatList.size());
        }
        if (!chatList.isEmpty()) {
            if (chatList.size() <= view.getChatLimitPerPagination()) {
                updateChatListIfNeededWithQuickReplies(chatList);
            }
        }
    }

    /**
     * Removes the quick reply chat without text at position 1 from the list and the local store.
     *
     * @param listSize
     */
    private void clearMovedUpEmptyQuickRepliesIfRequired(int listSize) {
        if (listSize < 2 || listSize > view.getChatLimitPerPagination()) {
            return;
        }
        ChatElement chatElement = chatList.get(1);
        if (chatElement.getChatModel().getType() == ChatModel.ChatType.HSL_TEXT_QR) {
            Chat chat = (Chat) chatElement;
            if (chat.isQrWithoutText()) {
                chatList.remove(1);
                ChatManager.getInstance().deleteChat(chat);
            }
        }
    }

    @Override
    public void onPaginatedDataReceived(androidx.loader.content.Loader<List<ChatElement>> loader, List<ChatElement> firstChatList) {
        if (firstChatList == null) {
            return;
        }
        List<ChatElement> elementsToRemove = new ArrayList<>();
        for (int i = 0; i < firstChatList.size(); i++) {
            Chat chat = (Chat) firstChatList.get(i);
            if (chat.getChatModel().getType() == ChatModel.ChatType.HSL_SILENT) {
                elementsToRemove.add(chat);
            } else {
                boolean requiresRemoval = chatList.isEmpty() ? i != 0 && chat.isQrWithoutText() : chat.isQrWithoutText();
                if (requiresRemoval) {
                    ChatManager.getInstance().deleteChat(chat);
                    elementsToRemove.add(chat);
                }
            }
        }
        firstChatList.removeAll(elementsToRemove);
        int initialListSize = chatList.size();
        if (!firstChatList.isEmpty()) {
            // Older chats are appended at the end. With 20 elements already held and 15 appended,
            // the view gets (20, 15), a count that also includes any changes made by the clean-up.
            chatList.addAll(firstChatList);
        }
        performChatListCleanUpIfNeeded(business, chatList, view);
        view.notifyItemRangeChanged(initialListSize, chatList.size() - initialListSize);
    }

    @Override
    public void fetchNewerChats(long rowID) {
        int firstText = MessageUtils.findFirstTextIndex(chatList);
        if (firstText == -1) {
            return;
        }
        int chatElementType = chatList.get(firstText).getChatElementType();
        List<ChatElement> moreChatList = null;
        if (chatElementType == ChatElement.NORMAL_CHAT_ELEMENT) {
            moreChatList = ChatManager.getInstance().getChatHistory(chatList.get(firstText).getChatModel(), business.getId());
        } else if (chatElementType == ChatElement.TYPING_CHAT_ELEMENT) {
            if (chatList.size() == 1) {
                moreChatList = ChatManager.getInstance().getChatsFromRowId(rowID, business.getId());
            }
        }
        if (moreChatList == null) {
            return;
        }
        // Quick reply elements are rebuilt before the insert, so the block added on top carries
        // them.
        updateChatListIfNeededWithQuickReplies(moreChatList);
        addListOfChatsToUI(moreChatList);
    }

    private void sendCarouselMessage(String message) {
        MessageUtils.sendUserMessage(message, business, Constants.CAROUSEL_MESSAGE_TYPE);
    }

    /**
     * The save runs in the background with no listener, so the view is not notified when it
     * finishes.
     */
    private void saveSpeedTestChatLocally(final Chat chat) {
        WelraroAsync.get(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                ChatService.saveMessageWithoutSending(chat);
                return null;
            }
        }, null);
    }
}
