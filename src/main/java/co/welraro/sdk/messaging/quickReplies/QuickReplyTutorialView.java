/*
 * Full-screen tutorial overlay that hides itself with GONE when the OK button is clicked or a
 * single tap lands on either blocking area. Its children are looked up in onFinishInflate, so it
 * must be inflated from a layout that contains the ok, upper and bottom blocking view ids.
 */
package co.welraro.sdk.messaging.quickReplies;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import co.welraro.sdk.R;

public class QuickReplyTutorialView extends RelativeLayout implements View.OnClickListener,
        View.OnTouchListener {
    private GestureDetector gestureDetector;
    private GestureDetector.OnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming the down event lets the detector see the rest of the gesture, so it can
            // report onSingleTapUp.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            QuickReplyTutorialView.this.setVisibility(GONE);
            return true;
        }
    };

    private Button btn_ok;

    public QuickReplyTutorialView(Context context) {
        super(context);
    }

    public QuickReplyTutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickReplyTutorialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        btn_ok = (Button) findViewById(R.id.ok);
        btn_ok.setOnClickListener(this);

        RelativeLayout upperBlockingView = (RelativeLayout) findViewById(R.id.upper_blocking_view);
        View bottomBlockingView = findViewById(R.id.bottom_blocking_view);
        upperBlockingView.setOnTouchListener(this);
        // Starts the upper area's layout animation at its next layout.
        upperBlockingView.scheduleLayoutAnimation();
        bottomBlockingView.setOnTouchListener(this);

        gestureDetector = new GestureDetector(getContext(), listener);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Because down events are claimed, the blocking areas keep the whole gesture, and views
        // behind the overlay do not get it.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        setVisibility(GONE);
    }
}
