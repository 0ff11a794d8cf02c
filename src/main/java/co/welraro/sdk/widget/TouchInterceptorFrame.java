/*
 * A FrameLayout that lets a registered gesture listener decide whether touches are taken away from
 * its children. Until registerGestureListener is called, interception falls back to the default
 * FrameLayout behavior.
 */
package co.welraro.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchInterceptorFrame extends FrameLayout {
    private GestureDetector gestureDetector;

    public TouchInterceptorFrame(Context context) {
        this(context, null);
    }

    public TouchInterceptorFrame(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchInterceptorFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each call replaces the detector, so only the latest listener gets events.
     */
    public void registerGestureListener(GestureDetector.SimpleOnGestureListener gestureListener) {
        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When the detector reports that it handled the event, returning true makes this frame
        // take over the gesture from its children.
        return gestureDetector != null ? gestureDetector.onTouchEvent(ev) : super.onInterceptTouchEvent(ev);
    }
}
