/*
 * Runs a typing indicator in which three dots bounce up and down without end, each starting a
 * little after the one before. animateTyping looks up the dots, builds a fresh animator set and
 * starts it. stopAnimation works on that set, so it needs animateTyping to have run first, because
 * animSet is only assigned there.
 */
package co.welraro.sdk.messaging.viewholder;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import co.welraro.sdk.R;

public class BusinessTypingHolder extends MessageHolder {

    ImageView circle1;
    ImageView circle2;
    ImageView circle3;

    AnimatorSet animSet;

    public BusinessTypingHolder(View itemView) {
        super(itemView);
    }

    public void animateTyping() {
        circle1 = (ImageView) itemView.findViewById(R.id.typingCircle1);
        circle2 = (ImageView) itemView.findViewById(R.id.typingCircle2);
        circle3 = (ImageView) itemView.findViewById(R.id.typingCircle3);

        // Bounce height is the dp8 dimension, resolved to whole pixels for the current screen
        // density.
        int dimenSize = getContext().getResources().getDimensionPixelSize(R.dimen.dp8);

        // Each dot rises from its rest position by dimenSize over 400 ms, and REVERSE plays it
        // back down, repeating forever.
        ObjectAnimator translate1 = ObjectAnimator.ofFloat(circle1, "translationY", 0, -dimenSize);
        translate1.setDuration(400);
        translate1.setRepeatCount(ObjectAnimator.INFINITE);
        translate1.setInterpolator(new AccelerateDecelerateInterpolator());
        translate1.setRepeatMode (ObjectAnimator.REVERSE);


        ObjectAnimator translate2 = ObjectAnimator.ofFloat(circle2, "translationY", 0, -dimenSize);
        translate2.setDuration(400);
        translate2.setRepeatCount(ObjectAnimator.INFINITE);
        translate2.setRepeatMode(ObjectAnimator.REVERSE);
        translate2.setInterpolator(new AccelerateDecelerateInterpolator());
        // Start delays of 0, 100 and 200 ms stagger the dots, so the bounce seems to travel from
        // the first dot to the third.
        translate2.setStartDelay(100);

        ObjectAnimator translate3 = ObjectAnimator.ofFloat(circle3, "translationY", 0, -dimenSize);
        translate3.setDuration(400);
        translate3.setRepeatCount(ObjectAnimator.INFINITE);
        translate3.setRepeatMode(ObjectAnimator.REVERSE);
        translate3.setInterpolator(new AccelerateDecelerateInterpolator());
        translate3.setStartDelay(200);

        animSet = new AnimatorSet();

        animSet.playTogether(translate1, translate2, translate3);
        animSet.start();
    }

    public void stopAnimation() {
        // Only a running set is stopped; a set that has already finished is left alone.
        if (animSet.isRunning()) {
            animSet.removeAllListeners();
            animSet.end();
            animSet.cancel();
        }
    }
}
