/*
 * Offers four preset amount buttons and keeps at most one of them selected. A user click selects
 * the button, clears the previous one and reports the button's label text to the listener.
 * updateDefaultSelection moves the selection to match an amount given by the caller without
 * notifying the listener. lastSelectedChildId is the shared record of the current choice.
 */
package co.welraro.sdk.payment.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import co.welraro.sdk.R;

public class AmountOptionsView extends LinearLayout implements View.OnClickListener {

    private static final int HUNDRED = 100;
    private static final int TWO_HUNDREDS = 200;
    private static final int FIVE_HUNDREDS = 500;
    private static final int THOUSAND = 1000;

    /**
     * Resource id of the selected button, or -1 when no button is selected.
     */
    private int lastSelectedChildId = -1;

    public AmountOptionsView(Context context) {
        this(context, null);
    }

    public AmountOptionsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AmountOptionsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private OnDefaultAmountOptionSelectionListener listener;

    /**
     * The buttons are XML children, so they can only be looked up after inflation finishes.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Button btn_hundred = (Button) findViewById(R.id.btn_100);
        Button btn_twoHundreds = (Button) findViewById(R.id.btn_200);
        Button btn_fiveHundreds = (Button) findViewById(R.id.btn_500);
        Button btn_thousand = (Button) findViewById(R.id.btn_1000);

        btn_hundred.setOnClickListener(this);
        btn_twoHundreds.setOnClickListener(this);
        btn_fiveHundreds.setOnClickListener(this);
        btn_thousand.setOnClickListener(this);
    }

    public void setOnItemSelectionListener(OnDefaultAmountOptionSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int presentSelectedChildId = v.getId();
        // A click on the button that is already selected is ignored, so the listener is not
        // notified twice.
        if(lastSelectedChildId != presentSelectedChildId) {
            v.setSelected(true);
            if (lastSelectedChildId != -1) {
                findViewById(lastSelectedChildId).setSelected(false);
            }
            lastSelectedChildId = presentSelectedChildId;
            if (listener != null) {
                Button selectedButton = (Button) v;
                CharSequence rupeesSelected = selectedButton.getText();
                // The listener receives the label text as shown, e.g. "500", rather than a number.
                listener.onAmountSelected(rupeesSelected.toString());
            }
        }
    }

    public void updateDefaultSelection(int defaultAmount) {
        if(lastSelectedChildId != -1) {
            Button selectedChild = (Button) findViewById(lastSelectedChildId);
            // The label must be a plain integer or parseInt throws NumberFormatException; when it
            // already equals defaultAmount, nothing changes.
            int selectedChildAmount = Integer.parseInt(selectedChild.getText().toString());
            if (defaultAmount != selectedChildAmount) {
                selectedChild.setSelected(false);
                getLegitimateChildSelected(defaultAmount);
            }
        } else {
            getLegitimateChildSelected(defaultAmount);
        }
    }

    /**
     * Maps 100, 200, 500 or 1000 to its button and selects it. Any other amount, e.g. 300, sets
     * the id to -1 and leaves every button unselected. Callers deselect the previous button first.
     */
    private void getLegitimateChildSelected(int defaultAmount) {
        int buttonIdToBeSelected;
        switch (defaultAmount) {
            case HUNDRED : buttonIdToBeSelected = R.id.btn_100;
                break;
            case TWO_HUNDREDS: buttonIdToBeSelected = R.id.btn_200;
                break;
            case FIVE_HUNDREDS: buttonIdToBeSelected = R.id.btn_500;
                break;
            case THOUSAND: buttonIdToBeSelected = R.id.btn_1000;
                break;
            default: buttonIdToBeSelected = -1;
        }
        lastSelectedChildId = buttonIdToBeSelected;
        if(buttonIdToBeSelected != -1) {
            findViewById(buttonIdToBeSelected).setSelected(true);
        }
    }

    public interface OnDefaultAmountOptionSelectionListener {
        void onAmountSelected(String amountSelected);
    }
}
