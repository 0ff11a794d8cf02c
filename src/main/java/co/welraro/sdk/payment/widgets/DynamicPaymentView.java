/*
 * Base for payment cards whose options arrive later. It shows a progress bar with text from the
 * progressText attribute until a subclass hides both or replaces the text with a no-options
 * message. It also tracks the chosen child's layout position, where -1 means none.
 */
package co.welraro.sdk.payment.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.welraro.sdk.R;

public abstract class DynamicPaymentView extends BasePaymentView{

    private ProgressBar pb_loadingView;
    private TextView tv_ProgressText;
    protected int lastSelectedChildPosInLayout = -1;

    public DynamicPaymentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected final void initSpecificAttributesIfAny(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.DynamicPaymentView);

        String progressText = typedArray.getString(R.styleable.DynamicPaymentView_progressText);

        typedArray.recycle();

        // Runs after initialSpecificComponents in the base constructor, so tv_ProgressText has
        // already been found.
        tv_ProgressText.setText(progressText);
    }

    @Override
    protected void initialSpecificComponents() {
        pb_loadingView = (ProgressBar) findViewById(R.id.progress_bar);
        tv_ProgressText = (TextView) findViewById(R.id.progress_text);
    }

    public final void hideProgressVisibility() {
        pb_loadingView.setVisibility(GONE);
        tv_ProgressText.setVisibility(GONE);
    }

    /**
     * Hides the spinner but leaves the text visible, now showing the given message instead of the
     * loading text.
     */
    public final void showNoOptions(int textResource) {
        pb_loadingView.setVisibility(GONE);
        tv_ProgressText.setText(textResource);
    }

    public int getCurrentSelectionPos() {
        return lastSelectedChildPosInLayout;
    }
}
