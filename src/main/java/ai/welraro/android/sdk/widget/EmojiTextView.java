/*
 * A text view that first shows the text with its emojis removed and trailing space trimmed, then
 * hands the full text to the shared EmojiLoader to render the emojis, optionally tinted. The tint
 * comes either from an XML attribute read in init or, per call, from a color resource.
 */
package ai.welraro.android.sdk.widget;

import ai.welraro.android.sdk.WelraroStyleable;
import ai.welraro.android.sdk.emoji.EmojiLoader;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.ColorRes;
import androidx.annotation.Keep;

import androidx.core.content.ContextCompat;

@Keep
public class EmojiTextView
        extends WelraroTextView {

    /**
     * Resolved ARGB color, with -1 meaning no tint. Opaque white also equals -1, so it is treated
     * as untinted too.
     */
    int emojiTintColor;

    public EmojiTextView(Context context) {
        super(context);
        init(context, null);
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EmojiTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
        // Without attrs, or in the layout editor, emojiTintColor stays -1, so setText(String)
        // takes the untinted path.
        emojiTintColor = -1;
        if (attrs != null && !isInEditMode()) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, WelraroStyleable.EmojiTextView);
            if (typedArray.hasValue(WelraroStyleable.EmojiTextView_welraroEmojiTintColor)) {
                emojiTintColor = typedArray.getColor(WelraroStyleable.EmojiTextView_welraroEmojiTintColor, -1);
            } else {
                emojiTintColor = -1;
            }
            // Recycled so the attribute array goes back to the pool.
            typedArray.recycle();
        }
    }

    public void setText(final String text) {
        EmojiLoader emojiLoader = EmojiLoader.getInstance();
        // The stripped text is set first, and then the loader receives the original text with its
        // emojis.
        super.setText(emojiLoader.removeEmojisAndTrimAtEnd(text));
        if (-1 == emojiTintColor) {
            emojiLoader.loadWelraroEmojiText(EmojiTextView.this, text);
        } else {
            emojiLoader.loadWelraroEmojiText(EmojiTextView.this, text, emojiTintColor);
        }
    }

    public void setText(final String text, @ColorRes int color) {
        EmojiLoader emojiLoader = EmojiLoader.getInstance();
        super.setText(emojiLoader.removeEmojisAndTrimAtEnd(text));
        // Here color is a resource id resolved on each call, and it replaces the attribute tint
        // for this call only.
        emojiLoader.loadWelraroEmojiText(EmojiTextView.this, text, ContextCompat.getColor(getContext(), color));
    }

}
