/*
 * Adapts a list of chat elements into RecyclerView rows. Each row's view type comes from the
 * element kind or, for ordinary chats, the chat's subtype, and a matching holder is created for
 * it. The list is shared by reference: addChatMessage expects the new chat to be in it already and
 * only issues notifications, while form replacement and removeMessage remove items here and
 * announce them with the matching notify calls. State kept across binds includes the values of the
 * current form, one carousel adapter per row id, and speed-test listeners that are saved on
 * recycle and restored on bind. Partial updates use payload 1 for timestamp-only changes and
 * payload 2 for a rebind after an action, instead of a full bind.
 */
package ai.welraro.android.sdk.messaging;

import ai.welraro.android.sdk.ExternalCommsListener;
import ai.welraro.android.sdk.LayoutRes;
import ai.welraro.android.sdk.data.api.model.ChatElement;
import ai.welraro.android.sdk.data.api.model.EmptyChatElement;
import ai.welraro.android.sdk.data.api.model.QuickReplyChatElement;
import ai.welraro.android.sdk.data.api.model.carousel.CarouselData;
import ai.welraro.android.sdk.data.api.model.carousel.CarouselModel;
import ai.welraro.android.sdk.data.local.models.Chat;
import ai.welraro.android.sdk.data.local.models.ChatModel;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.ChatHelper;
import ai.welraro.android.sdk.messaging.quickreply.QuickReplyListViewHolder;
import ai.welraro.android.sdk.messaging.viewholder.ChatItemViewHolder;
import ai.welraro.android.sdk.messaging.viewholder.ChatSpacingViewHolder;
import ai.welraro.android.sdk.messaging.viewholder.CarouselListViewHolder;
import ai.welraro.android.sdk.messaging.viewholder.EmojiMessageViewHolder;
import ai.welraro.android.sdk.messaging.viewholder.FeedbackViewHolder;
import ai.welraro.android.sdk.messaging.viewholder.FormViewHolder;
import ai.welraro.android.sdk.messaging.viewholder.MessageBubbleViewHolder;
import ai.welraro.android.sdk.messaging.viewholder.MiniActionableViewHolder;
import ai.welraro.android.sdk.messaging.viewholder.NonHslSmartActionViewHolder;
import ai.welraro.android.sdk.messaging.viewholder.SmartActionViewHolder;
import ai.welraro.android.sdk.messaging.viewholder.SmartActionViewHolder2;
import ai.welraro.android.sdk.messaging.viewholder.SpeedTestViewHolder;
import ai.welraro.android.sdk.messaging.viewholder.SystemMessageViewHolder;
import ai.welraro.android.sdk.messaging.viewholder.TabbedListViewHolder;
import ai.welraro.android.sdk.messaging.viewholder.TypingIndicatorViewHolder;
import ai.welraro.android.sdk.messaging.viewholder.UserMessageViewHolder;
import ai.welraro.android.sdk.messaging.viewholder.UserSmartActionViewHolder;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import androidx.collection.ArrayMap;

import java.util.HashMap;
import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter {

    /**
     * Backing list, assigned directly from the constructor argument rather than copied, so changes
     * made by the caller and removals made here affect the same list.
     */
    private List<ChatElement> messages;
    private MessagingPresenter.View view;
    private MessagingPresenter presenter;
    /**
     * Seeded from the time returned by ChatHelper.applyTimestamps and overwritten in
     * hideRedundantTimestamp with the creation time of the item being checked; it is read only
     * inside that method.
     */
    private long lastTimestamp = -1;
    /**
     * Speed-test listeners keyed by chat row id, saved when a speed-test holder is recycled and
     * handed back to whichever holder next binds that row.
     */
    private androidx.collection.LongSparseArray<ExternalCommsListener> commsListeners;
    /**
     * Passed to each carousel adapter only when it is first created, so changing it later does not
     * reach carousel adapters already cached.
     */
    private int mode = 0;
    /**
     * One carousel adapter per row id, so a carousel keeps its adapter across holder recycling and
     * reuses it on rebind.
     */
    private androidx.collection.LongSparseArray<CarouselAdapter> carouselPresenters = new androidx.collection.LongSparseArray<>();
    /**
     * Values entered for the currently shown form, shared with every FormViewHolder on bind and
     * cleared whenever a form is replaced or removed.
     */
    private ArrayMap<String, String> formValues = new ArrayMap<>();

    public ChatAdapter(MessagingPresenter.View view, MessagingPresenter presenter, List<ChatElement> messages) {
        new HashMap<>(1);
        this.messages = messages;
        lastTimestamp = ChatHelper.applyTimestamps(this.messages);
        this.view = view;
        this.presenter = presenter;
        commsListeners = new androidx.collection.LongSparseArray<>();
    }

    /**
     * Notifies the view about a chat that is already in messages; it does not insert it. For a
     * FORM chat, the first other form found from index 1 onward is removed, so index 0 is never
     * checked, and that form's position is reported as removed after the insertion notice. A chat
     * found at index 1 is announced there and anything else at index 0. With shouldNotify false, a
     * chat at index 1 refreshes positions 0 and 1 through notifyItemRangeChanged(0, 2).
     */
    void addChatMessage(Chat chatElement, boolean shouldNotify) {
        int position = -1;
        if (chatElement.getChatModel().getType() == ChatModel.ChatType.FORM) {
            // Find the current form and remove it
            int count = messages.size();
            for (int i = 1; i < count; i++) {
                if (messages.get(i).getChatModel().getType() == ChatModel.ChatType.FORM
                        && messages.get(i).getChatModel().getRowId() != chatElement.getChatModel().getRowId()) {
                    // Removing inside the loop cannot skip or overrun elements because the loop
                    // breaks right after.
                    messages.remove(i);
                    // Remove all form def
                    formValues.clear();
                    position = i;
                    break;
                }
            }
        }
        // Any index other than 1, including a chat that is not found, takes the position 0 branch.
        if (MessageUtils.findIndexByRowId(messages, chatElement.getChatModel().getRowId()) == 1) {
            if (shouldNotify) {
                notifyItemInserted(1);
            } else {
                notifyItemRangeChanged(0, 2);
            }
        } else {
            if (shouldNotify) {
                notifyItemInserted(0);
            } else {
                notifyItemChanged(0);
            }
        }
        if (position != -1) {
            notifyItemRemoved(position);
        }
    }

    void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * This goes through the payload path, which calls bind on a MessageBubbleViewHolder, so the
     * item at position must use a bubble holder.
     */
    void refreshItem(int position) {
        // Payload 2: an action was performed on the item
        notifyItemChanged(position, Integer.valueOf(2));
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Typing, spacing and quick-reply elements get the fixed types 6, 20 and 21. Every other
     * element is cast to Chat, and its subtype is used directly as the view type that
     * onCreateViewHolder maps to a holder.
     */
    @Override
    public int getItemViewType(int position) {
        ChatElement model = messages.get(position);
        int chatElementType = model.getChatElementType();
        if (chatElementType == ChatElement.TYPING_CHAT_ELEMENT) {
            // Typing indicator
            return 6;
        } else if (chatElementType == ChatElement.EMPTY_CHAT_ELEMENT) {
            // Empty spacing element
            return 20;
        } else if (chatElementType == ChatElement.QUICK_REPLY_CHAT_ELEMENT) {
            // Quick reply list
            return 21;
        }

        // Any element that reaches this point must be a Chat.
        Chat chatElement = (Chat) model;
        return chatElement.getChatSubType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChatElement chatElement = messages.get(position);
        // Dispatches on the holder's class rather than on the view type.
        if (holder instanceof TypingIndicatorViewHolder) {
            ((TypingIndicatorViewHolder) holder).startAnimation();
        } else if (holder instanceof CarouselListViewHolder) {
            Chat carouselChat = (Chat) chatElement;
            ChatModel chatModel = carouselChat.getChatModel();
            // The cached adapter for this row is reused so carousel state persists; it is built
            // from the CarouselModel data and given the current mode only on the first bind.
            CarouselAdapter adapter = carouselPresenters.get(chatModel.getRowId());
            if (adapter == null) {
                CarouselModel model = (CarouselModel) carouselChat.getSmartActionModel();
                CarouselData data = model.getData();
                adapter = new CarouselAdapter(presenter, carouselChat, data);
                carouselPresenters.put(chatModel.getRowId(), adapter);
                adapter.setMode(mode);
            }
            CarouselListViewHolder carouselHolder = (CarouselListViewHolder) holder;
            carouselHolder.bindAdapter(adapter);
        } else if (holder instanceof FormViewHolder) {
            Chat formChat = (Chat) chatElement;
            FormViewHolder formHolder = (FormViewHolder) holder;
            // The holder receives the shared formValues map, so values stored through putFormValue
            // are visible to it.
            formHolder.setSearchResult(formValues);
            formHolder.bind(formChat);
        } else if (holder instanceof QuickReplyListViewHolder) {
            QuickReplyListViewHolder quickReplyListViewHolder = (QuickReplyListViewHolder) holder;
            quickReplyListViewHolder.bindQuickReplies((QuickReplyChatElement) chatElement);
        } else if (holder instanceof ChatSpacingViewHolder) {
            ChatSpacingViewHolder spaceHolder = (ChatSpacingViewHolder) holder;
            // Unknown view types also produce a ChatSpacingViewHolder, so the height is applied
            // only when the element really is an empty spacing element.
            if (chatElement.getChatElementType() == ChatElement.EMPTY_CHAT_ELEMENT) {
                spaceHolder.applyLayoutHeight((EmptyChatElement) chatElement);
            }
        } else if (holder instanceof SystemMessageViewHolder) {
            ((SystemMessageViewHolder) holder).bind((Chat) chatElement);
        } else if (holder instanceof SpeedTestViewHolder) {
            SpeedTestViewHolder speedHolder = (SpeedTestViewHolder) holder;
            speedHolder.bind((Chat) chatElement);
            // Restores a listener saved in onViewRecycled for this row; LongSparseArray.get yields
            // null when none was saved.
            speedHolder.setListener(commsListeners.get(chatElement.getChatModel().getRowId()));
        } else {
            // Every holder not matched above is treated as a MessageBubbleViewHolder.
            MessageBubbleViewHolder bubbleViewHolder = (MessageBubbleViewHolder) holder;
            bubbleViewHolder.bind((Chat) chatElement);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Cases follow the view types from getItemViewType. Types 5, 9, 10, 12, 13, 16, 18 and 22,
        // and any other unlisted value, fall to default and get an empty spacing holder.
        switch (viewType) {
            case 0:
                return new ChatItemViewHolder(layoutInflater.inflate(LayoutRes.welraro_business_message, parent, false));
            case 1:
                return new UserMessageViewHolder(layoutInflater.inflate(LayoutRes.user_message, parent, false));
            case 2:
                return new NonHslSmartActionViewHolder(layoutInflater.inflate(LayoutRes.welraro_business_message, parent, false), view);
            case 3:
                return new SmartActionViewHolder(layoutInflater.inflate(LayoutRes.welraro_business_message, parent, false));
            case 4:
                return new UserSmartActionViewHolder(layoutInflater.inflate(LayoutRes.user_message, parent, false));

            //Typing indicator
            case 6:
                return new TypingIndicatorViewHolder(layoutInflater.inflate(LayoutRes.welraro_business_message_typing, parent, false));
            case 7:
                return new FormViewHolder(layoutInflater.inflate(LayoutRes.welraro_business_form, parent, false), view);
            case 8:
                return new FeedbackViewHolder(layoutInflater.inflate(LayoutRes.viewholder_feedback, parent, false));

            //Emojis sent by user
            case 11:
                return new EmojiMessageViewHolder(layoutInflater.inflate(LayoutRes.user_emot_view, parent, false));

            // Carousel Card List
            case 14:
                return new CarouselListViewHolder(layoutInflater.inflate(LayoutRes.welraro_carousel_container, parent, false));
            case 15:
                return new SmartActionViewHolder2(layoutInflater.inflate(LayoutRes.welraro_business_message, parent, false), presenter);

            //Tabbed lists
            case 17:
                return new TabbedListViewHolder(layoutInflater.inflate(LayoutRes.hsl_tabbed_list_ui, parent, false), presenter, view);
            case 19:
                return new MiniActionableViewHolder(layoutInflater.inflate(LayoutRes.welraro_business_message, parent, false), presenter);
            case 20:
                return new ChatSpacingViewHolder(layoutInflater.inflate(LayoutRes.empty_holder, parent, false));
            case 21:
                return new QuickReplyListViewHolder(layoutInflater.inflate(LayoutRes.quick_reply_holder, parent, false), view);
            case 23:
                return new SystemMessageViewHolder(layoutInflater.inflate(LayoutRes.welraro_system_message_item, parent, false));
            case 24:
                return new SpeedTestViewHolder(layoutInflater.inflate(LayoutRes.welraro_speed_test_message, parent, false));
            default:
                return new ChatSpacingViewHolder(layoutInflater.inflate(LayoutRes.empty_holder, parent, false));
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Stops the animation started in onBindViewHolder.
        if (holder instanceof TypingIndicatorViewHolder) {
            ((TypingIndicatorViewHolder) holder).stopAnimation();
        }
        if (holder instanceof SpeedTestViewHolder) {
            SpeedTestViewHolder speedHolder = (SpeedTestViewHolder) holder;
            int position = speedHolder.getAdapterPosition();
            // A removed item no longer has an adapter position
            if (position != RecyclerView.NO_POSITION) {
                // The listener is stored under the row id of the item at that position, so a later
                // bind of the same row can restore it.
                ChatElement chat = messages.get(position);
                commsListeners.put(chat.getChatModel().getRowId(), speedHolder.getListener());
            }
        }
    }

    /**
     * Checks the element after the given chat against the chat itself. An index of -1 gives
     * position 0, which skips the check.
     */
    void onMessageAdded(Chat chat) {
        int position = MessageUtils.findIndexByRowId(messages, chat.getChatModel().getRowId()) + 1;
        if (position > 0) {
            hideRedundantTimestamp(position);
        }
    }

    /**
     * Position must be at least 1, because position - 1 is read. The timestamp at position is
     * hidden only when both elements are normal chats from the same side, both currently show
     * timestamps, and the creation time at position - 1 minus the one at position is under 60000
     * ms. Example: 100000 at position - 1 and 70000 at position gives 30000, below 60000, so
     * position's timestamp is hidden and only the timestamp is rebound with payload 1.
     */
    void hideRedundantTimestamp(int position) {
        // Nothing to compare when position is past the end of the list.
        if (messages.size() <= position) {
            return;
        }
        final ChatElement messageElement = messages.get(position);
        ChatElement beforeMessageElement = messages.get(position - 1);
        if (messageElement.getChatElementType() != ChatElement.NORMAL_CHAT_ELEMENT ||
                beforeMessageElement.getChatElementType() != ChatElement.NORMAL_CHAT_ELEMENT) {
            return;
        }

        if (messageElement.getChatModel().fromUser() != beforeMessageElement.getChatModel().fromUser()) {
            return;
        }

        if (messageElement.shouldShowTimestamp() && beforeMessageElement.shouldShowTimestamp()) {
            lastTimestamp = messageElement.getChatModel().getCreatedAt();
            // Messages less than a minute apart share one timestamp
            if ((beforeMessageElement.getChatModel().getCreatedAt() - lastTimestamp) < 60000L) {
                messageElement.setShowTimestamp(false);
                notifyItemChanged(position, Integer.valueOf(1));
            }
        }
    }

    void putFormValue(String key, String value) {
        formValues.put(key, value);
    }

    /**
     * If notifying throws (RecyclerView throws, for example, when notified during layout or
     * scrolling), the same notification is retried once 300 ms later on a Handler for the calling
     * thread's Looper, and the exception is logged.
     */
    void refreshByRowId(final long rowId) {
        int index = MessageUtils.findIndexByRowId(messages, rowId);
        if (index != -1) {
            try {
                notifyItemChanged(index, Integer.valueOf(1));
            } catch (final Exception e) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemChanged(index, Integer.valueOf(1));
                    }
                }, 300);
                AnalyticUtils.logException(e);
            }
        }
    }

    /**
     * Removes only the first normal element that matches both row id and type.
     */
    void removeMessage(ChatModel chatModel) {
        for (int i = 0; i < messages.size(); i++) {
            ChatElement chatElement = messages.get(i);
            ChatModel.ChatType type = chatElement.getChatModel().getType();
            if (chatElement.getChatElementType() == ChatElement.NORMAL_CHAT_ELEMENT &&
                    chatElement.getChatModel().getRowId() == chatModel.getRowId() &&
                    type.equals(chatModel.getType())) {
                // Removing a form drops its entered values. If the next element is a non-user
                // normal message whose timestamp is hidden, that timestamp is shown again and
                // rebound with payload 1. This happens before the removal, so nextPosition still
                // points at that element when notified.
                if (type == ChatModel.ChatType.FORM) {
                    formValues.clear();
                    int nextPosition = i + 1;
                    if (messages.size() > nextPosition) {
                        ChatElement nextElement = messages.get(nextPosition);
                        if (nextElement.getChatElementType() == ChatElement.NORMAL_CHAT_ELEMENT &&
                                !nextElement.getChatModel().fromUser() &&
                                !nextElement.shouldShowTimestamp()) {
                            nextElement.setShowTimestamp(true);
                            notifyItemChanged(nextPosition, Integer.valueOf(1));
                        }
                    }
                }
                messages.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
    }

    /**
     * Payload 1 on user message, user smart action or emoji types (1, 4, 11) only refreshes the
     * timestamp. Payload 2 rebinds a bubble holder. Anything else, including payload 1 on other
     * types or an empty payload list, does a full bind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        int type = holder.getItemViewType();
        ChatElement chat = messages.get(position);
        if (payloads.contains(1)
                && (type == 1
                || type == 4
                || type == 11)) {
            MessageBubbleViewHolder bubbleViewHolder = (MessageBubbleViewHolder) holder;
            bubbleViewHolder.updateTimestamp((Chat) chat);
        } else if (payloads.contains(2)) {
            MessageBubbleViewHolder bubbleViewHolder = (MessageBubbleViewHolder) holder;
            bubbleViewHolder.bind((Chat) chat);
        } else {
            onBindViewHolder(holder, position);
        }
    }
}
