/*
 * Shows a title and subtitle pair from two parallel string arrays and, when there is more than one
 * pair, cycles through them by fading both texts out, swapping to the next pair and fading back
 * in. The constructor reads the arrays from XML attributes or falls back to defaults, then init
 * inflates the child layout. show() builds a looping AnimatorSet whose fade-out end listener
 * shares the visibleTextPosition index with the view. hide() and detaching tear the set down and
 * replace it, and detaching a running cycle sets resumeOnAttach so reattaching calls show() again.
 */
package ai.welraro.android.sdk.widget;

import ai.welraro.android.sdk.ArrayRes;
import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.WelraroStyleable;
import ai.welraro.android.sdk.IdRes;
import ai.welraro.android.sdk.LayoutRes;
import ai.welraro.android.sdk.StringRes;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.Keep;

@Keep
public final class WelraroSignupProgessView extends LinearLayout {

    private WelraroTextView tv_title;
    private WelraroTextView tv_subTitle;
    private AnimatorSet animatorSet;
    private String[] titleArray;
    private String[] subTitleArray;
    /**
     * Index of the pair shown after the next fade-out; the fade-out end listener reads and
     * advances it, wrapping to 0 once it reaches the array length.
     */
    private int visibleTextPosition;
    /**
     * Set only when detaching interrupts a running cycle; hide() clears it so reattaching does not
     * undo an explicit hide.
     */
    private boolean resumeOnAttach;

    private static final int ANIMATION_DURATION = 500;
    /**
     * Each cycle waits this long before fading out, so one full step takes 2000 + 500 + 500 = 3000
     * ms.
     */
    private static final int ANIMATION_DELAY = 2000;

    public WelraroSignupProgessView(Context context) {
        this(context, null);
    }

    public WelraroSignupProgessView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WelraroSignupProgessView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final TypedArray a = context.obtainStyledAttributes(attrs, WelraroStyleable.WelraroSignupProgessView);

        int titleId;
        int subTitleId;

        // Reading inside try means the TypedArray is recycled even if a lookup throws.
        try {
            titleId = a.getResourceId(WelraroStyleable.WelraroSignupProgessView_welraroTitleArray, ArrayRes.welraroSignupViewTitleArray);
            subTitleId = a.getResourceId(WelraroStyleable.WelraroSignupProgessView_welraroSubtitleArray, ArrayRes.welraroSignupViewSubTitleArray);
        } finally {
            a.recycle();
        }

        this.titleArray = context.getResources().getStringArray(titleId);
        this.subTitleArray = context.getResources().getStringArray(subTitleId);

        // This check runs before the length comparison, so an empty custom title array fails
        // construction instead of being replaced by the defaults.
        if (titleArray.length == 0) {
            throw new WelraroException(3,
                    context.getString(StringRes.welraro_incorrect_attribute_value)
            );
        }

        // Both arrays are indexed by one shared position, so mismatched lengths cause both to be
        // replaced together by the default pair.
        if (titleArray.length != subTitleArray.length) {
            this.titleArray = context.getResources().getStringArray(ArrayRes.welraroSignupViewTitleArray);
            this.subTitleArray = context.getResources().getStringArray(ArrayRes.welraroSignupViewSubTitleArray);
        }

        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(LayoutRes.welraro_signup_progress_view, this, true);
        tv_subTitle = (WelraroTextView) findViewById(IdRes.htv_subtitle);
        tv_title = (WelraroTextView) findViewById(IdRes.htv_title);
        this.animatorSet = new AnimatorSet();
    }

    public void hide() {
        setVisibility(GONE);
        resumeOnAttach = false;
        if (animatorSet.isRunning()) {
            animatorSet.getChildAnimations().clear();
            stopCycle();
        }
    }

    /**
     * Listeners are removed first so cancel and end do not fire the looping end listener, which
     * would start the set again; a fresh set is then created for the next show().
     */
    private void stopCycle() {
        animatorSet.removeAllListeners();
        animatorSet.cancel();
        animatorSet.end();
        animatorSet = new AnimatorSet();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only a running cycle is remembered, so a view detached while idle stays idle after
        // reattaching.
        if (animatorSet.isRunning()) {
            stopCycle();
            resumeOnAttach = true;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (resumeOnAttach) {
            resumeOnAttach = false;
            show();
        }
    }

    public void show() {
        setVisibility(VISIBLE);
        // A running set is left alone so repeated show() calls do not stack animations; a single
        // pair needs no cycling and goes to the else branch.
        if (!animatorSet.isRunning() && titleArray.length > 1) {
            tv_title.setText(titleArray[0]);
            tv_subTitle.setText(subTitleArray[0]);
            // Pair 0 is already on screen, so the first fade-out switches to pair 1.
            visibleTextPosition = 1;
            ValueAnimator hideAnimator = ValueAnimator.ofFloat(1f, 0f);
            hideAnimator.setDuration(ANIMATION_DURATION);
            hideAnimator.setStartDelay(ANIMATION_DELAY);
            hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float animVal = (float) animation.getAnimatedValue();
                    tv_title.setAlpha(animVal);
                    tv_subTitle.setAlpha(animVal);
                }
            });

            hideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // With three pairs, fade-outs show pairs 1 and 2, leaving the index at 3; the
                    // next end sees 3 >= 3, resets to 0, shows pair 0 and leaves the index at 1.
                    if (visibleTextPosition >= titleArray.length) {
                        visibleTextPosition = 0;
                    }
                    tv_title.setText(titleArray[visibleTextPosition]);
                    tv_subTitle.setText(subTitleArray[visibleTextPosition]);
                    visibleTextPosition++;
                }
            });


            ValueAnimator showAnimator = ValueAnimator.ofFloat(0f, 1f);
            showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float animatedValue = (float) valueAnimator.getAnimatedValue();
                    tv_title.setAlpha(animatedValue);
                    tv_subTitle.setAlpha(animatedValue);
                }
            });
            showAnimator.setDuration(ANIMATION_DURATION);
            // The fade-in starts only after the delayed fade-out has ended, so the text swap has
            // already happened when alpha begins rising again.
            animatorSet.play(showAnimator).after(hideAnimator);

            // Restarting on end makes the cycle loop until hide() or detaching clears this listener.
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    animatorSet.start();
                }
            });
            animatorSet.start();
        } else if (titleArray.length == 1) {
            tv_title.setText(titleArray[0]);
            tv_subTitle.setText(subTitleArray[0]);
        }
    }
}
