/*
 * Plays a short wiggle on a view: it rotates 10 degrees, swings to -20 degrees, then returns to 0,
 * taking 400 ms in total.
 */
package co.welraro.sdk.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public class SDKAnimationUtils {

    public static void startWiggleGotIt(View gotItView) {

        ObjectAnimator anim1 = ObjectAnimator.ofFloat(gotItView, "rotation",0f, 10f);
        anim1.setDuration(100);

        ObjectAnimator anim2 = ObjectAnimator.ofFloat(gotItView, "rotation",10f, -20f);
        anim2.setDuration(200);

        ObjectAnimator anim3= ObjectAnimator.ofFloat(gotItView, "rotation",-20f, 0f);
        anim3.setDuration(100);

        AnimatorSet animSet = new AnimatorSet();
        // Sequential play makes each rotation start where the previous one ended, so the view ends
        // unrotated.
        animSet.playSequentially(anim1,anim2,anim3);
        animSet.start();
    }
}
