/*
 * Feeds a chat screen's RecyclerView from a list of BaseChatElement that the caller owns and
 * changes; this adapter only reacts to those changes through notify calls. getItemViewType maps
 * typing, empty and quick-reply elements to fixed types and maps normal chats to their own
 * subtype. onCreateViewHolder then picks a holder and layout for each type, and onBindViewHolder
 * casts the element to match the holder. Timestamp visibility is computed over the whole list at
 * construction, then adjusted by hidePrevTimeStamp and deleteRow, which send the TIME_STAMP
 * payload so user-side rows refresh only their time. Carousel adapters, form values and payment
 * check state are held here so they outlive view recycling.
 */
package co.welraro.sdk.messaging;

import android.os.Handler;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import co.welraro.sdk.WelraroSingleton;
import co.welraro.sdk.R;
import co.welraro.sdk.analytics.Analytics;
import co.welraro.sdk.common.Functions;
import co.welraro.sdk.database.BaseChatElement;
import co.welraro.sdk.database.Business;
import co.welraro.sdk.database.Chat;
import co.welraro.sdk.database.EmptyChatElement;
import co.welraro.sdk.database.QuickReplyChatElement;
import co.welraro.sdk.database.table.ChatTable;
import co.welraro.sdk.expert.Expert;
import co.welraro.sdk.messaging.quickReplies.QuickReplyViewHolder;
import co.welraro.sdk.messaging.receipt.HslOrderSummaryHolder;
import co.welraro.sdk.messaging.tabbedList.HslTabbedListHolder;
import co.welraro.sdk.messaging.viewholder.BusinessImageHolder;
import co.welraro.sdk.messaging.viewholder.BusinessMessageHolder;
import co.welraro.sdk.messaging.viewholder.BusinessTypingHolder;
import co.welraro.sdk.messaging.viewholder.CaraouselViewHolder;
import co.welraro.sdk.messaging.viewholder.EmptyHolder;
import co.welraro.sdk.messaging.viewholder.FeedbackGivenHolder;
import co.welraro.sdk.messaging.viewholder.FormHolder;
import co.welraro.sdk.messaging.viewholder.GeniusMessageHolder;
import co.welraro.sdk.messaging.viewholder.HslCarouselViewHolder;
import co.welraro.sdk.messaging.viewholder.HslSmartActionHolder;
import co.welraro.sdk.messaging.viewholder.HslTextViewHolder;
import co.welraro.sdk.messaging.viewholder.MessageHolder;
import co.welraro.sdk.messaging.viewholder.PaymentSmartActionHolder;
import co.welraro.sdk.messaging.viewholder.SmartActionHolder;
import co.welraro.sdk.messaging.viewholder.TaskViewHolder;
import co.welraro.sdk.messaging.viewholder.UserEmotMessageHolder;
import co.welraro.sdk.messaging.viewholder.UserImageHolder;
import co.welraro.sdk.messaging.viewholder.UserMessageHolder;
import co.welraro.sdk.model.carousel.CarouselItem;
import co.welraro.sdk.preferences.Preferences;
import co.welraro.sdk.smartaction.SmartActionsHelper;
import co.welraro.sdk.utils.ChatUtils;
import co.welraro.sdk.utils.HslUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the PaymentSmartActionHolder.Listener for each payment holder it creates, so check
 * toggles from those rows land in chatWithOneTouchPaymentChecked.
 */
public class ChatWithBusinessAdapter extends RecyclerView.Adapter implements PaymentSmartActionHolder.Listener {
    /**
     * TYPE_EMPTY_VIEW and TYPE_QUICK_REPLY are returned only for non-normal elements, while normal
     * chats return their raw subtype, so a chat subtype equal to 20 or 21 would be handled as one
     * of these.
     */
    private static final int TYPE_EMPTY_VIEW = 20;
    public static final int TYPE_QUICK_REPLY = 21;
    /**
     * Values 0 to 19 are compared directly with what Chat.getChatSubType() returns, so each
     * constant is the subtype number of that message kind.
     */
    public static final int TYPE_BUSINESS_MESSAGE = 0;
    public static final int TYPE_USER_MESSAGE = 1;
    public static final int TYPE_SMART_ACTION = 2;
    public static final int TYPE_IMAGE_BUSINESS = 3;
    public static final int TYPE_IMAGE_USER = 4;
    public static final int TYPE_EXPERT_TYPING = 6;
    public static final int TYPE_FORM = 7;
    public static final int TYPE_FEEDBACK_GIVEN = 8;
    public static final int TYPE_TASK_LIST = 9;
    public static final int TYPE_BUSINESS_EMOTICON = 10;
    public static final int TYPE_USER_EMOTICON = 11;
    public static final int TYPE_GENIUS_MESSAGE = 12;
    public static final int TYPE_CAROUSEL = 13;
    public static final int TYPE_CAROUSEL_HSL = 14;
    public static final int TYPE_SMART_ACTION_BUTTON_HSL = 15;
    public static final int TYPE_RECEIPT_HSL = 16;
    public static final int TAB_LIST = 17;
    public static final int TYPE_PAYMENT_SMART_ACTION = 18;
    public static final int TYPE_TEXT = 19;
    private String responseTime;
    /**
     * Payload given to notifyItemChanged; the payload overload of onBindViewHolder looks for it to
     * refresh only a row's timestamp or sending status.
     */
    private static final int TIME_STAMP = 1;
    /**
     * Holds the very list the caller passed in, not a copy, so the caller's insertions and
     * removals show up here, and every position in a notify call is a position in this list.
     */
    private List<BaseChatElement> newChatsGroup;
    /**
     * lastUser and lastMinute form the running state of the timestamp pass: the sender and time of
     * the chat that opened the current group, or -1 when no group is open.
     */
    private int lastUser = -1;
    private long lastMinute = -1;
    private Business business;
    /**
     * Handed to every CaraouselViewHolder created here, so all of them share one cache.
     */
    private HashMap<String, CarouselContainerAdapter> carouselCacheAdapter = new HashMap<>();
    /**
     * HSL carousel adapters keyed by chat id, so a rebound row gets back the same adapter and its
     * last clicked position.
     */
    private Map<String, HslCarouselContainerAdapter> hslCarouselCacheAdapter = new HashMap<>();
    /**
     * Handed to every TaskViewHolder created here, so all of them share one cache.
     */
    private HashMap<String, TaskBoxAdapter> taskboxCache = new HashMap<>(1);
    /**
     * Form values keyed by form id. setSearchResult fills it, each FormHolder receives it on bind,
     * and it is cleared when a form chat is replaced or deleted.
     */
    private ArrayMap<String, String> formValueCache = new ArrayMap<>();
    private MessagingPresenter messagingPresenter;
    private MessagingPresenter.View messagingView;
    /**
     * Starting position for new carousel holders and new HSL carousel adapters. It is read only
     * when they are created, so changing it later leaves existing ones as they are.
     */
    private int carouselPosition = 0;
    private Expert expert;
    /**
     * Ids of payment chats whose one-touch box is checked. The holder toggles them through the
     * listener, and they are read on every bind.
     */
    private List<String> chatWithOneTouchPaymentChecked = new ArrayList<>();

    public ChatWithBusinessAdapter(MessagingActivity activity, Business business, MessagingPresenter messagingPresenter,
                                   Expert expert, List<BaseChatElement> chats) {
        newChatsGroup = chats;
        // Runs once the list is stored; the pass reads only newChatsGroup and the two tracking
        // fields, so the assignments after it don't affect it.
        getChatsTimeStampState();
        this.expert = expert;
        Preferences.init(activity);
        this.business = business;
        // The activity also serves as the MessagingPresenter.View given to quick-reply holders.
        this.messagingView = activity;
        this.messagingPresenter = messagingPresenter;
    }

    /**
     * Walks the list from index 0 and sets, for each normal chat, whether its timestamp shows. A
     * chat from the same sender as the open group hides its time while lastMinute minus its own
     * timestamp is under one minute. Example: a group opened at 120000 ms and a next chat at 90000
     * give 30000, so that chat is hidden and lastMinute stays at 120000; a chat at 50000 gives
     * 70000, so it is shown and becomes the new anchor. The tracking fields are not reset on
     * entry, so a second call continues from the state the previous call left.
     */
    public void getChatsTimeStampState() {
        for (BaseChatElement chatElement : newChatsGroup) {
            // Typing, empty and quick-reply elements are skipped and leave the open group
            // unchanged.
            if (chatElement.getChatElementType() != BaseChatElement.NORMAL_CHAT_ELEMENT) continue;
            Chat chat = (Chat) chatElement;
            // Chats for which this ChatUtils check is true never show a time, and they close the
            // group so the next chat starts fresh with its time shown.
            if (!ChatUtils.isNonHslChatTypeTaskBoxOrFormOrCarousel(chat)) {
                if (lastUser == chat.getFromTo()) {
                    long minuteFinal = lastMinute;
                    long currentMinuteFinal = chat.getTimeStamp();
                    // A negative difference, where this chat is later than the anchor, is also
                    // under one minute and hides the time.
                    if (minuteFinal - currentMinuteFinal < DateUtils.MINUTE_IN_MILLIS) {
                        chat.setShowTimestamp(false);
                    } else {
                        lastMinute = chat.getTimeStamp();
                        chat.setShowTimestamp(true);
                    }
                } else {
                    // A change of sender opens a new group anchored at this chat, which shows its
                    // time.
                    lastUser = chat.getFromTo();
                    lastMinute = chat.getTimeStamp();
                    chat.setShowTimestamp(true);
                }
            } else {
                //reset the values
                lastUser = -1;
                lastMinute = -1;
                chat.setShowTimestamp(false);
            }
        }
    }

    /**
     * Notifies RecyclerView of a chat the caller has already put in the list. A new chat carrying
     * a form replaces an earlier form chat: the first one found after it is removed, and
     * the stored form values are dropped.
     */
    void pushMessage(final Chat chat, boolean needsToBeAnimated) {
        // Position where an older form chat was removed, or -1 if none was removed.
        int index = -1;
        if (SmartActionsHelper.hasForm(chat) != -1) {
            // The count taken before the loop stays valid because the loop breaks right after its
            // only removal.
            int count = newChatsGroup.size();
            // Starts after the new chat and at 1 or later, so neither it nor index 0 is removed here.
            int start = Math.max(1, ChatUtils.getChatPositionByChatId(newChatsGroup, chat.getId()) + 1);
            // Example: with the new chat at 0 the search starts at 1, at 1 it starts at 2, and
            // when the chat is not found (-1) it starts at 1.
            for (int i = start; i < count; i++) {
                final BaseChatElement chatElement = newChatsGroup.get(i);
                if (chatElement.getChatElementType() != BaseChatElement.NORMAL_CHAT_ELEMENT) {
                    continue;
                }
                if (SmartActionsHelper.hasForm((Chat) chatElement) != -1) {
                    newChatsGroup.remove(i);
                    index = i;
                    // The stored values belonged to the removed form, so they are dropped with it.
                    formValueCache.clear();
                    break;
                }
            }
        }
        // The chat is looked up again after the removal; because the removed chat lay after it,
        // its position is unchanged. At position 1 the row is inserted at 1 or rows 0 and 1 are
        // refreshed. Any other result, including 0 and -1, is reported as row 0.
        if (ChatUtils.getChatPositionByChatId(newChatsGroup, chat.getId()) == 1) {
            if (needsToBeAnimated) notifyItemInserted(1);
            else notifyItemRangeChanged(0, 2);
        } else {
            if (needsToBeAnimated) notifyItemInserted(0);
            else notifyItemChanged(0);
        }
        // Reported after the insert because index was measured in the list that already held the
        // new chat, which matches the adapter's positions once the insert is known.
        if (index != -1) {
            notifyItemRemoved(index);
        }
    }

    /**
     * Compares the element right after the given chat with the chat itself: a chat at position p
     * is checked at index p + 1.
     */
    void hidePrevTimeStamp(Chat chat) {
        int index = ChatUtils.getChatPositionByChatId(newChatsGroup, chat.getId()) + 1;
        hidePrevTimeStamp(index);
    }

    /**
     * Hides the time of the element at index when it and the element before it are normal chats
     * from the same sender, both show their time, and the earlier-index one's timestamp minus this
     * one's is under a minute. Example: index - 1 at 200000 ms and index at 170000 give 30000, so
     * the row is hidden and rebound with TIME_STAMP. The index must be at least 1.
     */
    void hidePrevTimeStamp(int index) {
        if (newChatsGroup.size() > index) {
            BaseChatElement chatElement = newChatsGroup.get(index);
            BaseChatElement previousElement = newChatsGroup.get(index - 1);
            if ((chatElement.getChatElementType() == BaseChatElement.NORMAL_CHAT_ELEMENT) && (previousElement.getChatElementType() == BaseChatElement.NORMAL_CHAT_ELEMENT)) {
                Chat currentChat = ((Chat) chatElement);
                Chat previousChat = ((Chat) previousElement);
                if (currentChat.getFromTo() == previousChat.getFromTo()) {
                    if (currentChat.isShowTimestamp() && previousChat.isShowTimestamp()) {
                        // Also overwrites the lastMinute that getChatsTimeStampState relies on.
                        lastMinute = currentChat.getTimeStamp();
                        long minuteFinal = previousChat.getTimeStamp();
                        if (minuteFinal - lastMinute < DateUtils.MINUTE_IN_MILLIS) {
                            currentChat.setShowTimestamp(false);
                            notifyItemChanged(index, TIME_STAMP);
                        }
                    }
                }
            }
        }
    }

    public void setExpert(Expert expert) {
        this.expert = expert;
    }

    @Override
    public int getItemViewType(int position) {
        final BaseChatElement chatElement = newChatsGroup.get(position);
        int chatElementTypeFromDatabase = chatElement.getChatElementType();
        if (chatElementTypeFromDatabase == BaseChatElement.TYPING_CHAT_ELEMENT) {
            return ChatWithBusinessAdapter.TYPE_EXPERT_TYPING;
        } else if (chatElementTypeFromDatabase == BaseChatElement.EMPTY_CHAT_ELEMENT) {
            return ChatWithBusinessAdapter.TYPE_EMPTY_VIEW;
        } else if (chatElementTypeFromDatabase == BaseChatElement.QUICK_REPLY_CHAT_ELEMENT) {
            return ChatWithBusinessAdapter.TYPE_QUICK_REPLY;
        } else {
            // A normal chat's subtype is used unchanged as the view type. Subtypes with no branch
            // in onCreateViewHolder, such as TYPE_BUSINESS_EMOTICON or 5, get a plain EmptyHolder.
            return ((Chat) chatElement).getChatSubType();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Several types reuse the business_message layout and differ only in their holder class.
        if (viewType == TYPE_BUSINESS_MESSAGE) {
            return new BusinessMessageHolder(
                    inflater.inflate(R.layout.business_message, parent, false));
        } else if (viewType == TYPE_SMART_ACTION) {
            return new SmartActionHolder(
                    inflater.inflate(R.layout.business_message, parent, false));
        } else if (viewType == TYPE_PAYMENT_SMART_ACTION) {
            return new PaymentSmartActionHolder(
                    inflater.inflate(R.layout.business_message, parent, false), messagingPresenter, this);
        } else if (viewType == TYPE_IMAGE_BUSINESS) {
            return new BusinessImageHolder(
                    inflater.inflate(R.layout.business_message, parent, false));
        } else if (viewType == TYPE_IMAGE_USER) {
            return new UserImageHolder(
                    inflater.inflate(R.layout.user_message, parent, false));
        } else if (viewType == TYPE_USER_MESSAGE) {
            return new UserMessageHolder(
                    inflater.inflate(R.layout.user_message, parent, false));
        } else if (viewType == TYPE_EXPERT_TYPING) {
            return new BusinessTypingHolder(
                    inflater.inflate(R.layout.business_message_typing, parent, false));
        } else if (viewType == TYPE_FORM) {
            return new FormHolder(inflater.inflate(R.layout.business_form, parent, false), messagingPresenter);
        } else if (viewType == TYPE_FEEDBACK_GIVEN) {
            return new FeedbackGivenHolder(inflater.inflate(R.layout.expected_response_time, parent, false));
        } else if (viewType == TYPE_TASK_LIST) {
            // Task and carousel holders receive the adapter's shared caches, so their contents
            // persist when a holder is replaced.
            return new TaskViewHolder(inflater.inflate(R.layout.task_box_container,
                    parent, false),
                    taskboxCache,
                    messagingPresenter
            );
        } else if (viewType == TYPE_USER_EMOTICON) {
            return new UserEmotMessageHolder(
                    inflater.inflate(R.layout.user_emot_view, parent, false));
        } else if (viewType == TYPE_GENIUS_MESSAGE) {
            return new GeniusMessageHolder(inflater.inflate(
                    R.layout.genius_layout, parent, false));
        } else if (viewType == TYPE_CAROUSEL_HSL) {
            return new HslCarouselViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.carousel_container,
                            parent, false));
        } else if (viewType == TYPE_CAROUSEL) {
            // carouselPosition is an int, so the holder gets its value as it stands at creation.
            return new CaraouselViewHolder(inflater.inflate(
                    R.layout.carousel_container, parent, false), carouselCacheAdapter, carouselPosition);
        } else if (viewType == TYPE_SMART_ACTION_BUTTON_HSL) {
            return new HslSmartActionHolder(inflater.inflate(R.layout.business_message, parent, false),
                    messagingPresenter);
        } else if (viewType == TYPE_RECEIPT_HSL) {
            return new HslOrderSummaryHolder(inflater.inflate(R.layout.hsl_order_receipt_ui, parent, false),
                    messagingPresenter);
        } else if (viewType == TAB_LIST) {
            return new HslTabbedListHolder(inflater.inflate(R.layout.hsl_tabbed_list_ui, parent, false),
                    messagingPresenter);
        } else if (viewType == TYPE_EMPTY_VIEW) {
            return new EmptyHolder(
                    inflater.inflate(R.layout.empty_holder, parent, false));
        } else if (viewType == TYPE_QUICK_REPLY) {
            return new QuickReplyViewHolder(
                    inflater.inflate(R.layout.quick_reply_holder, parent, false), messagingView);
        } else if (viewType == TYPE_TEXT) {
            return new HslTextViewHolder(inflater.inflate(R.layout.business_message, parent, false));
        } else {
            // Unknown view types get an EmptyHolder that onBindViewHolder never binds, because
            // that branch also requires an empty element.
            return new EmptyHolder(
                    inflater.inflate(R.layout.empty_holder, parent, false)
            );
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Branches are tried in order and the first instanceof that matches wins, so a holder that
        // is an instance of several listed classes takes the earliest branch.
        final BaseChatElement chatElement = newChatsGroup.get(position);
        if (holder instanceof BusinessTypingHolder) {
            ((BusinessTypingHolder) holder).animateTyping();
        } else if (holder instanceof UserEmotMessageHolder) {
            Chat message = (Chat) chatElement;
            ((UserEmotMessageHolder) holder).setMessage(message);
        } else if (holder instanceof GeniusMessageHolder) {
            Chat message = (Chat) chatElement;
            ((GeniusMessageHolder) holder).setMessage(message);
        } else if (holder instanceof CaraouselViewHolder) {
            Chat chat = (Chat) chatElement;
            ((CaraouselViewHolder) holder).setMessage(chat);
        } else if (holder instanceof HslCarouselViewHolder) {
            Chat chat = (Chat) chatElement;
            // Built once per chat id from the stored HSL model and reused on later binds.
            // carouselPosition is applied only at creation; after that the adapter records clicks
            // itself.
            HslCarouselContainerAdapter caraouselContainerAdapter = hslCarouselCacheAdapter.get(chat.getId());
            if (caraouselContainerAdapter == null) {
                List<CarouselItem> items = HslUtils.getCarouselItems(
                        WelraroSingleton.INSTANCE.storeHslModelForChatAndGetBack(chat));
                caraouselContainerAdapter = new HslCarouselContainerAdapter(messagingPresenter, chat, items);
                hslCarouselCacheAdapter.put(chat.getId(), caraouselContainerAdapter);
                caraouselContainerAdapter.setLastPosition(carouselPosition);
            }
            ((HslCarouselViewHolder) holder).setMessage(caraouselContainerAdapter);
        } else if (holder instanceof HslSmartActionHolder) {
            Chat message = (Chat) chatElement;
            ((HslSmartActionHolder) holder).setMessage(message);
        } else if (holder instanceof HslOrderSummaryHolder) {
            Chat message = (Chat) chatElement;
            ((HslOrderSummaryHolder) holder).setMessage(message);
        } else if (holder instanceof HslTabbedListHolder) {
            Chat message = (Chat) chatElement;
            ((HslTabbedListHolder) holder).setMessage(message);
        } else if (holder instanceof FormHolder) {
            ((FormHolder) holder).setSearchResult(formValueCache);
            Chat message = (Chat) chatElement;
            ((FormHolder) holder).setMessage(message);
        } else if (holder instanceof PaymentSmartActionHolder) {
            // The checked state comes from the id list rather than the holder, so it survives
            // recycling and rebinding of this row.
            Chat message = (Chat) chatElement;
            ((PaymentSmartActionHolder) holder).setMessage(message, chatWithOneTouchPaymentChecked.contains(message.id));
        } else if (holder instanceof HslTextViewHolder) {
            ((HslTextViewHolder) holder).setMessage((Chat) chatElement);
        } else if (holder instanceof MessageHolder) {
            ((MessageHolder) holder).setMessage((Chat) chatElement);
        } else if (holder instanceof QuickReplyViewHolder) {
            ((QuickReplyViewHolder) holder).bindQuickReplies(((QuickReplyChatElement) chatElement));
        } else if (holder instanceof EmptyHolder && chatElement.getChatElementType() == BaseChatElement.EMPTY_CHAT_ELEMENT) {
            ((EmptyHolder) holder).updateHeight(((EmptyChatElement) chatElement));
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        int type = holder.getItemViewType();

        if (payloads.contains(TIME_STAMP) && (
                type == TYPE_USER_MESSAGE ||
                        type == TYPE_IMAGE_USER ||
                        type == TYPE_USER_EMOTICON)) {
            ((MessageHolder) holder).updateTimeStampOrSendingStatus((Chat) newChatsGroup.get(position));
            return;
        }
        onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return newChatsGroup.size();
    }

    @Override
    public long getItemId(int position) {
        // The id follows object identity, so replacing the element object at a position, as
        // updateChatIdIfNeeded does, changes the id there; identity hashes are not guaranteed
        // unique.
        return System.identityHashCode(newChatsGroup.get(position));
    }

    void updateRow(String chatId) {
        // Refreshes only the timestamp or sending status of the chat with this id; unknown ids are
        // ignored.
        final int chatPositionByChatId = ChatUtils.getChatPositionByChatId(newChatsGroup, chatId);
        if (chatPositionByChatId == -1) return;
        try {
            notifyItemChanged(chatPositionByChatId, TIME_STAMP);
        } catch (Exception e) {
            // RecyclerView throws IllegalStateException when notified while it computes layout or
            // scrolls. In that case the same notify is retried after 300 ms on the current
            // thread's looper through the no-argument Handler, using the position found now, and
            // the exception is reported to Analytics.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyItemChanged(chatPositionByChatId, TIME_STAMP);
                }
            }, 300);

            Analytics.onExceptionThrown(e);
        }
    }

    void setCarouselPosition(int position) {
        // Affects only holders and HSL adapters created afterwards.
        carouselPosition = position;
    }

    void deleteRow(String chatId) {
        // Removes the first normal chat with the given id; a chat with a null id never matches,
        // and an unknown id changes nothing.
        for (int i = 0; i < newChatsGroup.size(); i++) {
            BaseChatElement chatElement = newChatsGroup.get(i);
            if (chatElement.getChatElementType() != BaseChatElement.NORMAL_CHAT_ELEMENT) {
                continue;
            }
            Chat chat = (Chat) chatElement;
            String id = chat.id;
            if (id != null && id.equals(chatId)) {
                // Deleting a form chat drops the stored form values. If the element right after it
                // is a business chat with a hidden time, that time is shown again and refreshed
                // with the TIME_STAMP payload before the removal is reported.
                if (SmartActionsHelper.hasForm(chat) != -1) {
                    formValueCache.clear();
                    int nextIndex = i + 1;
                    if (newChatsGroup.size() > nextIndex) {
                        final BaseChatElement nextChatGroup = newChatsGroup.get(nextIndex);
                        if (nextChatGroup.getChatElementType() == BaseChatElement.NORMAL_CHAT_ELEMENT) {
                            Chat nextChat = (Chat) nextChatGroup;
                            if (nextChat.getFromTo() == ChatTable.FROM_BUSINESS) {
                                if (!nextChat.isShowTimestamp()) {
                                    nextChat.setShowTimestamp(true);
                                    notifyItemChanged(nextIndex, TIME_STAMP);
                                }
                            }
                        }
                    }
                }
                newChatsGroup.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
    }

    public int getPositionOfChatById(String chatId) {
        return ChatUtils.getChatPositionByChatId(newChatsGroup, chatId);
    }

    BaseChatElement getChatByPosition(int position) {
        // Returns null for an empty list; otherwise the position must be in range.
        return newChatsGroup.size() == 0 ? null : newChatsGroup.get(position);
    }

    void setSearchResult(String formId, String formValue) {
        // The same formId overwrites the earlier value; FormHolder reads the cache on its next
        // bind.
        formValueCache.put(formId, formValue);
    }

    Business getBusinessOfAdapter() {
        return business;
    }

    @Override
    public void toggleOneTouchCheckState(Chat message) {
        // message.id is a String, so this calls remove(Object), not remove(int); a second toggle
        // on the same chat unchecks it.
        if (chatWithOneTouchPaymentChecked.contains(message.id)) {
            chatWithOneTouchPaymentChecked.remove(message.id);
        } else {
            chatWithOneTouchPaymentChecked.add(message.id);
        }
    }

    void updateChatIdIfNeeded(String OldId, Chat chat){
        // Puts the given chat object at the position of OldId without a notify call, so the row
        // shows it only at its next bind; an unknown OldId changes nothing.
        int position = ChatUtils.getChatPositionByChatId(newChatsGroup, OldId);
        if (position!=-1){
            newChatsGroup.remove(position);
            newChatsGroup.add(position, chat);
        }

    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        // Only logs; the superclass default, which returns false, decides, so the holder is not
        // reused.
        Functions.logD(this, "Failed to recycle " + holder.getClass().getSimpleName());
        return super.onFailedToRecycleView(holder);
    }
}
