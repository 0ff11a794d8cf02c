/*
 * Chat row that holds a horizontal RecyclerView of quick replies and binds a QuickReplyChatElement
 * to it. The chip style is fixed when the row is built, from two preference checks. Each bind may
 * play an entry animation once, and after it the row asks the messaging view to show the
 * quick-reply tutorial.
 */
package co.welraro.sdk.messaging.quickReplies;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import co.welraro.sdk.R;
import co.welraro.sdk.database.QuickReplyChatElement;
import co.welraro.sdk.messaging.MessagingPresenter;
import co.welraro.sdk.preferences.Preferences;

public class QuickReplyViewHolder extends RecyclerView.ViewHolder {
    private RecyclerView rv_quickReplies;
    private MessagingPresenter.View messagingView;

    public QuickReplyViewHolder(View itemView, MessagingPresenter.View messagingView) {
        super(itemView);
        rv_quickReplies = (RecyclerView) itemView.findViewById(R.id.rv_quick_replies);
        rv_quickReplies.setLayoutManager(new LinearLayoutManager(itemView.getContext(),
                LinearLayoutManager.HORIZONTAL, false));
        // Both preferences are read only here, so later changes affect only rows created
        // afterwards; the test style needs both to be true.
        boolean doQRCitiesMatchCurrentCity = Preferences.doQRCitiesMatchCurrentCity();
        boolean shouldShowQRTestA = Preferences.shouldShowQRTestA();
        rv_quickReplies.setAdapter(new QuickReplyAdapter(messagingView, doQRCitiesMatchCurrentCity && shouldShowQRTestA));
        this.messagingView = messagingView;
    }

    public void bindQuickReplies(QuickReplyChatElement quickReplies) {
        ((QuickReplyAdapter) rv_quickReplies.getAdapter()).updateQuickReplyList(quickReplies.getQuickReplies());
        if (quickReplies.shouldAnimate()) {
          // The flag is cleared on the element itself, so binding the same element again after
          // scrolling shows the chips without replaying the animation.
          quickReplies.setShouldAnimate(false);
            LayoutAnimationController quickReplyAnimation = AnimationUtils.loadLayoutAnimation(itemView.getContext(), R.anim.quick_reply_animation);
            rv_quickReplies.setLayoutAnimation(quickReplyAnimation);

            rv_quickReplies.setLayoutAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Removing the controller stops later layouts of the list from running the
                    // entry animation again.
                    rv_quickReplies.setLayoutAnimation(null);
                    messagingView.showQuickReplyTutorial();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            // Without animation the tutorial is requested at once, so every such bind requests it.
            messagingView.showQuickReplyTutorial();
        }
    }

    public void clearScrollState() {
        rv_quickReplies.scrollToPosition(0);
    }
}
