/*
 * Base amount form for adding money: it reads a typed amount or a chosen suggestion, enables and
 * labels the footer button through two overridable hooks, and reports the confirmed amount to a
 * listener. Typing flows through the text watcher to onAmountEntered and then updateFooter, which
 * also passes the amount to the suggestion chips. Picking a chip writes the text with the watcher
 * detached and updates the footer directly. The last amount, and whether it came from a
 * suggestion, are kept for the confirm tap.
 */
package co.welraro.sdk.payment.wallet;

import android.content.Context;
import android.graphics.Paint;
import com.google.android.material.textfield.TextInputEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.welraro.sdk.R;
import co.welraro.sdk.common.Functions;
import co.welraro.sdk.payment.widgets.AmountOptionsView;
import co.welraro.sdk.payment.widgets.PaymentOptionsFooterView;
import co.welraro.sdk.utils.BaseTextWatcher;
import co.welraro.sdk.utils.StringUtils;

public abstract class EnterMoneyToWalletBaseView extends RelativeLayout
        implements View.OnClickListener, AmountOptionsView.OnDefaultAmountOptionSelectionListener {

    /**
     * Last amount passed to updateFooter; this is the value sent to the listener on confirm.
     */
    private int amountToAdd;
    private boolean isAmountSelectedFromSuggestion;

    private TextInputEditText et_amount;
    private AmountOptionsView view_amountOptions;
    private PaymentOptionsFooterView view_footer;

    private Listener listener;


    public EnterMoneyToWalletBaseView(Context context) {
        this(context, null);
    }

    public EnterMoneyToWalletBaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EnterMoneyToWalletBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        view_footer = (PaymentOptionsFooterView) findViewById(R.id.pay_now);
        et_amount = (TextInputEditText) findViewById(R.id.et_amount);
        et_amount.addTextChangedListener(textWatcher);
        view_amountOptions = (AmountOptionsView) findViewById(R.id.amount_options);
        view_amountOptions.setOnItemSelectionListener(this);
        // Starts disabled with the generic label until an amount passes shouldEnableButton.
        view_footer.setEnabled(false);
        view_footer.setText(getContext().getString(R.string.add_money_text));
        view_footer.setOnClickListener(this);

        TextView tv_tc = (TextView) findViewById(R.id.smartwallet_tc);
        tv_tc.setPaintFlags(tv_tc.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tv_tc.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTermsAndConditionsClicked();
                }
            }
        });
    }

    private void onAmountEntered(String editableText) {
        boolean isValidEntry = isValidEntry(editableText);
        // Empty or non-digit text counts as 0. Digits beyond int range, such as 3000000000, also
        // count as 0.
        int entry;
        try {
            entry = isValidEntry ? Integer.parseInt(editableText) : 0;
        } catch (NumberFormatException e) {
            entry = 0;
        }
        updateFooter(entry);
        // Passes the typed amount to the chip row, or 0 for invalid text.
        view_amountOptions.updateDefaultSelection(entry);
    }

    protected final void updateFooter(int amount) {
        amountToAdd = amount;
        boolean shouldEnableButton = shouldEnableButton(amount);
        view_footer.setEnabled(shouldEnableButton);
        // Example with the default hooks: 250 enables the button and formats
        // add_money_to_wallet_int with 250, while 0 disables it and shows the plain add-money
        // label.
        String text = shouldEnableButton
                ? getContext().getString(getFooterTextResourceId(), amount)
                : getContext().getString(R.string.add_money_text);
        view_footer.setText(text);
    }

    protected int getFooterTextResourceId() {
        return R.string.add_money_to_wallet_int;
    }

    protected boolean shouldEnableButton(int amount) {
        return amount > 0;
    }

    private boolean isValidEntry(String editableText) {
        // isDigitsOnly rejects signs and decimal points, so 12.5 or -5 count as invalid.
        return !StringUtils.isEmpty(editableText) && TextUtils.isDigitsOnly(
                editableText);
    }

    public void setAmountConfirmationListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onAmountSelected(String amountSelected) {
        isAmountSelectedFromSuggestion = true;
        // Detaching the watcher stops setText from clearing the suggestion flag and from
        // re-running onAmountEntered.
        et_amount.removeTextChangedListener(textWatcher);
        et_amount.setText(amountSelected);
        et_amount.addTextChangedListener(textWatcher);
        updateFooter(Integer.parseInt(amountSelected));
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Sends the footer's current label along with the flag and the amount; the int amount
            // widens to float.
            listener.onAmountConfirmed(view_footer.getText(), isAmountSelectedFromSuggestion, amountToAdd);
        }
    }

    public void hideKeyBoard() {
        Functions.hideKeyBoard(et_amount);
    }

    public interface Listener {
        void onTermsAndConditionsClicked();
        void onAmountConfirmed(String cta_text, boolean isSuggestion, float amountToAdd);
    }
    /**
     * Initialized during construction, so it exists before onFinishInflate registers it.
     */
    private BaseTextWatcher textWatcher = new BaseTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // Any keystroke marks the amount as typed rather than suggested.
            isAmountSelectedFromSuggestion = false;
            onAmountEntered(s.toString());
        }
    };
}
