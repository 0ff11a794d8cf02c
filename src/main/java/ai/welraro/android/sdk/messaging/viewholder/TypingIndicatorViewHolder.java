/*
 * Animates three dots as a looping typing indicator. startAnimation builds one AnimatorSet of
 * three staggered scale animations and restarts it from its end listener. stopAnimation removes
 * that listener before ending the set, which breaks the loop.
 */
package ai.welraro.android.sdk.messaging.viewholder;

import ai.welraro.android.sdk.IdRes;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.List;

public class TypingIndicatorViewHolder extends MessageBubbleViewHolder {

    ImageView circle1, circle2, circle3;
    AnimatorSet animatorSet;

    public TypingIndicatorViewHolder(final View itemView) {
        super(itemView);
    }
    /**
     * The circles are looked up again on every start. Any earlier set is stopped first so only one
     * loop drives the views.
     */
    public void startAnimation(){

        circle1 = (ImageView) itemView.findViewById(IdRes.typingCircle1);
        circle2 = (ImageView) itemView.findViewById(IdRes.typingCircle2);
        circle3 = (ImageView) itemView.findViewById(IdRes.typingCircle3);

        if(animatorSet!=null){
            stopAnimation();
        }
        List<Animator> animatorList = new ArrayList<Animator>();
        for(int i = 0; i < 3; i++){
            final View view = (i == 0) ? circle1 : (i == 1) ? circle2 : circle3;

            // Each dot grows from 1x to 1.5x over 250 ms, starting 0, 175 and 350 ms after the set
            // starts, so one pass lasts 600 ms.
            final ValueAnimator scaleAnimation = ValueAnimator.ofFloat(1F, 1.5F);
            scaleAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float scale = (float) animation.getAnimatedValue();
                    ViewCompat.setScaleX(view,scale);
                    ViewCompat.setScaleY(view,scale);
                }
            });
            // The scale goes back to 1 on end or cancel, so a stopped dot is not left enlarged.
            scaleAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    ViewCompat.setScaleX(view,1);
                    ViewCompat.setScaleY(view,1);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    ViewCompat.setScaleX(view,1);
                    ViewCompat.setScaleY(view,1);
                }
            });
            scaleAnimation.setDuration(250);
            scaleAnimation.setStartDelay(i*175);

            animatorList.add(scaleAnimation);
        }
        animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.playTogether(animatorList);
        // The loop works by starting the set again every time it ends.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animatorSet.start();
            }
        });
        animatorSet.start();
    }
    /**
     * Only acts if the set is running. Listeners are removed before end so the restart listener
     * does not fire. Must not be called before startAnimation has created the set.
     */
    public void stopAnimation(){
        if(animatorSet.isRunning()){
            animatorSet.getChildAnimations().clear();
            animatorSet.removeAllListeners();
            animatorSet.end();
            animatorSet.cancel();
        }

    }
}
