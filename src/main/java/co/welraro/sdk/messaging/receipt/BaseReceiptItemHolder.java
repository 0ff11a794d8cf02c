/*
 * Base for the small holders that fill one inflated receipt view from a model through setData,
 * with helpers that show text through EmojiLoader or hide the view when there is no text.
 */
package co.welraro.sdk.messaging.receipt;

import androidx.annotation.ColorRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import co.welraro.sdk.emoji.EmojiLoader;

public abstract class BaseReceiptItemHolder<T> {
    /**
     * The view is not kept here; each subclass looks up its own children.
     */
    public BaseReceiptItemHolder(View itemView) {
    }

    public abstract void setData(T data);

    protected final void setText(TextView textView, String text) {
        setTextWithTintDrawable(textView, text, null);
    }

    protected final void setTextWithTintDrawable(TextView textView, String text, @ColorRes Integer tintResource) {
        if (!TextUtils.isEmpty(text)) {
            textView.setVisibility(View.VISIBLE);
            EmojiLoader.loadWelraroEmojiText(textView, text, tintResource);
        } else {
            textView.setVisibility(View.GONE);
        }
    }
}
