/*
 * Extends RecyclerView's default item animator so that when a chosen quick reply is replaced by a
 * user message bubble, the new bubble slides from the quick reply's position into its own place.
 * setSelectedQuickReplyView must be called before that change is animated. animateChange then
 * offsets the new item and queues its holder as pending. runPendingAnimations moves it to the
 * running list and animates the offset back to zero. endAnimation and endAnimations snap any
 * queued or running holder to zero offset and report its change finished, and isRunning counts
 * both lists so the finished callback waits for them.
 */
package co.welraro.sdk.messaging;

import android.animation.ValueAnimator;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import co.welraro.sdk.common.Functions;
import co.welraro.sdk.messaging.quickReplies.QuickReplyViewHolder;
import co.welraro.sdk.messaging.viewholder.UserMessageHolder;

import java.util.ArrayList;

class ChatItemAnimator extends DefaultItemAnimator {

    /**
     * Set by setSelectedQuickReplyView and cleared by the first animateChange that takes the
     * quick-reply path, so one selection animates at most one bubble.
     */
    private View quickReplyView;
    /**
     * Holders whose start offset is set but whose slide has not started yet.
     */
    private ArrayList<RecyclerView.ViewHolder> pendingQuickReplyAnimations = new ArrayList<>();
    /**
     * Holders whose slide has started and not yet ended or been cancelled.
     */
    private ArrayList<RecyclerView.ViewHolder> quickReplyAnimations = new ArrayList<>();

    @Override
    public boolean animateAdd(final RecyclerView.ViewHolder viewHolder) {
        Functions.logD(this, "animate add called for " + viewHolder.getClass().getSimpleName());
        return super.animateAdd(viewHolder);
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, final RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
        Functions.logD(this, "animate change from "+oldHolder.getClass().getSimpleName()+" to "+newHolder.getClass().getSimpleName());
        // view type 1 is the user message bubble
        if (quickReplyView != null && newHolder.getItemViewType() == 1) {
            // This path is taken only while a selected quick reply view is held. It casts the new
            // holder to UserMessageHolder and the quick reply's parent to RecyclerView.
            Functions.logD(this, "animate change called for animation from quick reply to user message");
            final View newItemView = newHolder.itemView;
            // The later slide goes through this same view's property animator, so it uses the
            // default interpolator of a new ValueAnimator.
            newItemView.animate().setInterpolator(new ValueAnimator().getInterpolator());
            // Clears any earlier queued or running slide for this holder before the new offsets
            // are set.
            endAnimation(newHolder);
            RecyclerView.ViewHolder viewHolder = newHolder;
            RecyclerView parent = (RecyclerView) quickReplyView.getParent();
            CardView userTextChatBody = ((UserMessageHolder) viewHolder).getChatBody();
            // Example: item left 0, body left 120 and body padding 8 give 112. Recycler left 16,
            // its padding 8 and quick reply left 40 give 48. The translation is then -(112-48) =
            // -64, so the bubble starts 64px to the left, over the quick reply.
            int scaledUserChatBubbleX = newItemView.getLeft() + userTextChatBody.getLeft() - userTextChatBody.getPaddingLeft();
            int recyclerViewX = parent.getLeft();
            int quickReplyTextViewX = quickReplyView.getLeft() - parent.getPaddingLeft() + recyclerViewX;
            newItemView.setTranslationX(-(scaledUserChatBubbleX-quickReplyTextViewX));
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) newItemView.getLayoutParams();
            // Example: item height 100, body top 10 and body padding 6 give 84. A bottom margin of
            // 12 then gives translationY 96, so the item starts below its final place.
            int scaledUserBubbleHeight = (newItemView.getHeight() - userTextChatBody.getTop() - userTextChatBody.getPaddingTop());
            newItemView.setTranslationY(layoutParams.bottomMargin + scaledUserBubbleHeight);
            Functions.logD(this, "translationY " + newItemView.getTranslationY() + " translationX " + newItemView.getTranslationX());

            quickReplyView = null;
            // Returning true makes RecyclerView call runPendingAnimations, which starts this
            // queued slide.
            pendingQuickReplyAnimations.add(newHolder);
            // Only the new view animates, so a distinct old holder is reported finished at once.
            if (oldHolder != newHolder) {
                dispatchChangeFinished(oldHolder, true);
            }
            return true;
        } else if (oldHolder instanceof QuickReplyViewHolder) {
            ((QuickReplyViewHolder) oldHolder).clearScrollState();
            // A quick reply holder that is changed without a selection gets no animation. Both
            // holders are reported finished at once, and false means nothing is pending.
            dispatchChangeFinished(oldHolder, true);
            dispatchChangeFinished(newHolder, false);
            return false;
        }
        return super.animateChange(oldHolder, newHolder, fromLeft, fromTop, toLeft, toTop);
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        Functions.logD(this, "animate move for holder "+holder.getClass().getSimpleName());
        return super.animateMove(holder, fromX, fromY, toX, toY);
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {
        Functions.logD(this, "forced endAnimation called on " + item.getClass().getSimpleName() + " at pos " + item.getAdapterPosition());
        // A holder in either list has its offsets reset and its change reported finished, then the
        // default handling runs.
        int index = pendingQuickReplyAnimations.indexOf(item);
        if (index != -1) {
            final RecyclerView.ViewHolder viewHolder = pendingQuickReplyAnimations.get(index);
            final View itemView = viewHolder.itemView;
            ViewCompat.setTranslationX(itemView, 0);
            ViewCompat.setTranslationY(itemView, 0);
            dispatchChangeFinished(viewHolder, false);
            pendingQuickReplyAnimations.remove(index);
        }
        int runningIndex = quickReplyAnimations.indexOf(item);
        if (runningIndex != -1) {
            final RecyclerView.ViewHolder viewHolder = quickReplyAnimations.get(runningIndex);
            final View itemView = viewHolder.itemView;
            ViewCompat.setTranslationX(itemView, 0);
            ViewCompat.setTranslationY(itemView, 0);
            dispatchChangeFinished(viewHolder, false);
            quickReplyAnimations.remove(runningIndex);
        }
        super.endAnimation(item);
    }

    @Override
    public void endAnimations() {
        Functions.logD(this, "forced endAnimation called");
        clearPendingOrRunningQRAnimations();
        super.endAnimations();
    }

    private void clearPendingOrRunningQRAnimations() {
        // Walks backwards so that remove(i) never shifts an entry not yet visited.
        for (int i = pendingQuickReplyAnimations.size() - 1; i >= 0; i--) {
            Functions.logD(this, "clearing pending anim");
            final RecyclerView.ViewHolder viewHolder = pendingQuickReplyAnimations.get(i);
            final View itemView = viewHolder.itemView;
            ViewCompat.setTranslationX(itemView, 0);
            ViewCompat.setTranslationY(itemView, 0);
            dispatchChangeFinished(viewHolder, false);
            pendingQuickReplyAnimations.remove(i);
        }
        for (int i = quickReplyAnimations.size() - 1; i >= 0; i--) {
            Functions.logD(this, "clearing running anim");
            final RecyclerView.ViewHolder viewHolder = quickReplyAnimations.get(i);
            final View itemView = viewHolder.itemView;
            ViewCompat.setTranslationX(itemView, 0);
            ViewCompat.setTranslationY(itemView, 0);
            dispatchChangeFinished(viewHolder, false);
            quickReplyAnimations.remove(i);
        }
    }

    @Override
    public boolean isRunning() {
        // Without the two list checks, the default animator could report all animations done while
        // a slide is still queued or running.
        return !pendingQuickReplyAnimations.isEmpty() || !quickReplyAnimations.isEmpty() || super.isRunning();
    }

    @Override
    public void runPendingAnimations() {
        // The default animations are queued first, and the quick-reply slides start in the same
        // pass.
        super.runPendingAnimations();
        runQuickReplyToUserAnimations();
    }

    /**
     * Must be called before the adapter change that yields the user bubble, otherwise
     * animateChange takes the default path.
     */
    void setSelectedQuickReplyView(View quickReplyView) {
        this.quickReplyView = quickReplyView;
        Functions.logD(this, "selected quick reply view holder X " + quickReplyView.getLeft() + " and Y " + quickReplyView.getTop());
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        Functions.logD(this, "animate remove for holder "+holder.getClass().getSimpleName());
        return super.animateRemove(holder);
    }

    private void runQuickReplyToUserAnimations() {
        for (final RecyclerView.ViewHolder viewHolder : pendingQuickReplyAnimations) {
            final View itemView = viewHolder.itemView;
            final ViewPropertyAnimatorCompat animation = ViewCompat.animate(itemView);
            // The holder is added to the running list before start so isRunning stays true. A
            // translationY of 96 gives a 96 ms duration.
            quickReplyAnimations.add(viewHolder);
            // duration grows with the vertical distance to travel
            animation.setDuration((int)itemView.getTranslationY()).translationY(0).
                    translationX(0).
                    setListener(new ViewPropertyAnimatorListener() {

                        @Override
                        public void onAnimationStart(View view) {
                            dispatchChangeStarting(viewHolder, false);
                        }

                        @Override
                        public void onAnimationCancel(View view) {

                        }

                        @Override
                        public void onAnimationEnd(View view) {
                            Functions.logD(ChatItemAnimator.this, "quick reply animation end");
                            // Resets the offsets in case the end comes early, then reports the
                            // change. The global finished callback fires only when no default or
                            // quick-reply animation remains.
                            itemView.setTranslationY(0);
                            itemView.setTranslationX(0);
                            dispatchChangeFinished(viewHolder, false);
                            quickReplyAnimations.remove(viewHolder);
                            if (!isRunning()) {
                                dispatchAnimationsFinished();
                            }
                        }
                    }).start();
        }
        // Cleared after the loop, because removing entries inside the for-each would throw
        // ConcurrentModificationException.
        pendingQuickReplyAnimations.clear();
    }
}
