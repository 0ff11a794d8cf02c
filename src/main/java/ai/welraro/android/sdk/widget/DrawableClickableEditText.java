/*
 * An edit text that shows a trailing icon and reports taps on it to a registered listener. init
 * sizes the icon from a dimension resource and sets the view as its own touch listener.
 * showDrawable and hideDrawable toggle the icon, and onTouch checks each release against the icon
 * strip. Taps count only while there is text, unless allowEmptyTextListening was called.
 */
package ai.welraro.android.sdk.widget;

import ai.welraro.android.sdk.DimenRes;
import ai.welraro.android.sdk.DrawableRes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Keep;
import androidx.appcompat.widget.AppCompatEditText;

import androidx.core.content.ContextCompat;

@Keep
public class DrawableClickableEditText
        extends AppCompatEditText
        implements View.OnTouchListener {

    private Drawable drawable;
    private int iconSize;
    private DrawableClickListener listener;
    /**
     * Once set, this stays true; no method turns it off again.
     */
    private boolean shouldListenIfEmpty = false;

    public DrawableClickableEditText(Context context) {
        this(context, null);
    }

    public DrawableClickableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DrawableClickableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        iconSize = getResources().getDimensionPixelSize(DimenRes.small_icon_size);
        setOnTouchListener(this);
    }

    public void allowEmptyTextListening() {
        shouldListenIfEmpty = true;
    }

    public void hideDrawable() {
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP) {
            // With empty text and the flag unset, a release is never treated as an icon tap.
            boolean shouldListen = shouldListenIfEmpty || !TextUtils.isEmpty(getText());

            // A release at or right of the icon strip counts as a drawable tap, e.g. width 500,
            // padding 20, iconSize 48 gives a threshold of 432.
            if (event.getX() >= (view.getWidth() - view.getPaddingRight() - iconSize)
                    && shouldListen) {
                // A listener must be registered before such a tap reaches this point; returning
                // true consumes the release so the edit text does not handle it.
                listener.onDrawableClicked();
                return true;
            }
        }

        return false;
    }

    public void registerForDrawableClick(DrawableClickListener listener) {
        this.listener = listener;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void showDrawable() {
        if (drawable == null) {
            // Falls back to the close icon when setDrawable was never called. setDrawable on its
            // own redraws nothing; the new drawable appears on the next call here.
            drawable = ContextCompat.getDrawable(getContext(), DrawableRes.ic_close);
        }

        // Bounds are set by hand because setCompoundDrawables uses the drawable's existing bounds,
        // so the icon matches the iconSize used by the touch threshold.
        drawable.setBounds(0, 0, iconSize, iconSize);
        setCompoundDrawables(null, null, drawable, null);
    }

    public interface DrawableClickListener {
        void onDrawableClicked();
    }
}
