package co.welraro.sdk.utils;

import android.animation.AnimatorListenerAdapter;

/**
 * The older SDK's name for the platform's AnimatorListener with empty methods; subclasses override
 * the callbacks they need.
 */
public class BaseAnimatorListener extends AnimatorListenerAdapter {
}
