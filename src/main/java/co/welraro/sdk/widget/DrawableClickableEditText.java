/*
 * EditText that reports taps on its right compound drawable to a registered listener. It listens
 * to its own touches and treats a finger lift inside the icon-wide band at the right edge as a
 * tap. This counts only when the field has text or allowEmptyTextListening was called.
 * showDrawable and hideDrawable add and remove the icon, and the tap band is checked whether or
 * not the icon is shown.
 */
package co.welraro.sdk.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import co.welraro.sdk.R;
import co.welraro.sdk.common.Functions;

import in.raveesh.customtype.TypefaceLoader;

public class DrawableClickableEditText extends EditText implements View.OnTouchListener{

    private onDrawableClickListener mListener;
    private int mRightPadding;
    private int mIconSize;
    private int drawableId;

    private boolean shouldListenIfEmpty = false;

    public interface onDrawableClickListener{
        void onRightDrawableClicked();
    }
    public DrawableClickableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public DrawableClickableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public DrawableClickableEditText(Context context) {
        this(context, null);
    }

    private void init(){
        mRightPadding = getPaddingRight();
        Functions.logD(this, "right padding is : "+mRightPadding);
        // Width of the tap band, measured from the inner edge of the right padding.
        mIconSize = getResources().getDimensionPixelSize(R.dimen.small_icon_size);
        setOnTouchListener(this);
    }

    public void registerForDrawableClick(onDrawableClickListener listener){
        mListener = listener;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }

    public void showDrawable() {
        if(drawableId == 0){
            // A shape resource is used when no drawable was chosen.
            drawableId = R.drawable.shape;
        }
        setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableId, 0);
    }

    public void setDrawableEdittextTypeFace(String typeface) {
        if(!TextUtils.isEmpty(typeface)){
            // Any non-empty argument loads the same Roboto Medium font; the argument's text is not
            // used as a path.
            setTypeface(TypefaceLoader.get(getContext(), "fonts/Roboto/Medium.ttf"));
        }
    }

    public void hideDrawable(){

        setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

    }

    public void allowEmptyTextListening() {
        shouldListenIfEmpty = true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning false leaves the event to EditText's own touch handling, so cursor placement
        // still works for touches this does not claim.
        boolean handled = false;
        switch (motionEvent.getAction()){
            case MotionEvent.ACTION_UP:
                // A release counts as a drawable tap when x reaches the icon band before the right
                // padding. Example: width 1000, padding 20, icon 48 gives x ≥ 932.
                if(motionEvent.getX() >= (view.getWidth() - view.getPaddingRight() - mIconSize)){
                    if(performCheck()){
                        // Requires a listener from registerForDrawableClick, because mListener is
                        // not checked for null.
                        mListener.onRightDrawableClicked();
                        handled = true;
                    }
                }
                break;
        }
        return handled;
    }

    private boolean performCheck() {
        if(shouldListenIfEmpty){
            return true;
        }
        return !TextUtils.isEmpty(getText());
    }


}
