/*
 * A text view that collapses to MAX_LINE_COUNT lines once its text lays out longer than that, and
 * on each click switches between that limit and unlimited lines. The collapse check runs after
 * every text change and is posted, so the line count reflects the new layout.
 */
package co.welraro.sdk.utils;

import android.content.Context;
import androidx.appcompat.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows {@link #MAX_LINE_COUNT} lines by default in the TextView in case of multiple lines of text.
 * Clicking on the View shows more lines of text.
 */
public class ViewMoreTextView extends AppCompatTextView {

    /**
     * Used both as the collapsed limit and as the count the click handler compares against.
     */
    public static final int MAX_LINE_COUNT = 4;

    public ViewMoreTextView(Context context) {
        this(context, null);
    }

    public ViewMoreTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewMoreTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exactly four lines counts as collapsed and expands to unlimited; any other count
                // collapses back to four.
                setMaxLines(getLineCount() == MAX_LINE_COUNT ? Integer.MAX_VALUE : MAX_LINE_COUNT);
            }
        });
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Posted because the line count depends on a layout pass that has not yet run for the new
        // text; shorter text keeps its current limit.
        post(new Runnable() {
            @Override
            public void run() {
                if (getLineCount() > MAX_LINE_COUNT) {
                    setMaxLines(MAX_LINE_COUNT);
                }
            }
        });
    }
}
