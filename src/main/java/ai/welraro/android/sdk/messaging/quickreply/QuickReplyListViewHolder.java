/*
 * Binds a chat entry that holds a horizontal list of quick replies and, when enabled, a feedback
 * widget. The constructor creates one QuickReplyAdapter per holder, and bindQuickReplies reuses it
 * by casting the RecyclerView's adapter back. Each bind either plays the entry animation once and
 * shows the presenter's quick-reply tutorial when it ends, or shows the tutorial right away.
 */
package ai.welraro.android.sdk.messaging.quickreply;

import ai.welraro.android.sdk.AnimRes;
import ai.welraro.android.sdk.IdRes;
import ai.welraro.android.sdk.data.api.model.QuickReplyChatElement;
import ai.welraro.android.sdk.data.local.models.ChatModel;
import ai.welraro.android.sdk.messaging.MessagingPresenter;
import ai.welraro.android.sdk.widget.UserFeedbackView;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class QuickReplyListViewHolder extends RecyclerView.ViewHolder {

    private MessagingPresenter.View presenter;
    private RecyclerView recyclerView;
    private UserFeedbackView feedbackView;

    public QuickReplyListViewHolder(View rootView, MessagingPresenter.View presenter) {
        super(rootView);

        recyclerView = (RecyclerView) rootView.findViewById(IdRes.rv_quick_replies);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(rootView.getContext(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(new QuickReplyAdapter(presenter));
        this.presenter = presenter;
        this.feedbackView = (UserFeedbackView) rootView.findViewById(IdRes.feedback_user);
    }

    /**
     * Feedback is shown and given the chat model only when the model enables it, and is hidden
     * otherwise.
     */
    private void updateFeedback(ChatModel chatModel) {
        if (chatModel.isFeedbackEnabled()) {
            feedbackView.setVisibility(View.VISIBLE);
            feedbackView.setChatModel(chatModel);
        } else {
            if (feedbackView != null) {
                feedbackView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Order matters: the items are set before the layout animation is attached, so the animation
     * runs over the new chips.
     */
    public void bindQuickReplies(final QuickReplyChatElement quickReplyChatElement) {
        updateFeedback(quickReplyChatElement.getChatModel());
        QuickReplyAdapter adapter = (QuickReplyAdapter) recyclerView.getAdapter();
        adapter.setItems(quickReplyChatElement.getQuickReplies());
        if (quickReplyChatElement.shouldAnimate()) {
            // The flag is cleared on the element so binding it again, for example after scrolling
            // back, does not replay the animation.
            quickReplyChatElement.setShouldAnimate(false);
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(itemView.getContext(), AnimRes.quick_reply_animation);
            recyclerView.setLayoutAnimation(controller);
            recyclerView.setLayoutAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Removing the layout animation stops later layout passes on this list from
                    // animating again.
                    recyclerView.setLayoutAnimation(null);
                    presenter.showQuickReplyTutorial();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

        } else {
            presenter.showQuickReplyTutorial();
        }
    }

    /**
     * Lets the caller reset the horizontal scroll to the first chip, for example when the holder
     * is reused.
     */
    public void scrollToStart() {
        recyclerView.scrollToPosition(0);
    }
}
