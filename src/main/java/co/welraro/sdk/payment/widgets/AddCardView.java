/*
 * Collects a card number, expiry month and year, and a CVV, then turns them into a credit or debit
 * card option. Once six characters are typed, a watcher on the card number detects the scheme and
 * fixes the expected number length and CVV length. Those values drive the focus hops between
 * inputs and the checks in getCardOption. Each input moves focus to the next once it reaches its
 * expected length, ending on the footer. getCardOption validates first; if any field is off it
 * shows a toast and returns null.
 */
package co.welraro.sdk.payment.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import co.welraro.sdk.R;
import co.welraro.sdk.common.Functions;
import co.welraro.sdk.user.User;
import co.welraro.sdk.utils.BaseTextWatcher;

import com.citrus.sdk.classes.Month;
import com.citrus.sdk.classes.Year;
import com.citrus.sdk.payment.CardOption;
import com.citrus.sdk.payment.CreditCardOption;
import com.citrus.sdk.payment.DebitCardOption;
import com.citrus.widgets.CardNumberEditText;

public class AddCardView extends BasePaymentView {

    /**
     * Month and year are each exactly two characters, so 07 and 29 pass while 7 or 2029 fail.
     */
    private static final int VALID_MONTH_OR_YEAR_DIGIT_LENGTH = 2;
    /**
     * True only while at least six characters are typed and the scheme is known; while it is
     * false, checkIfValidEntries rejects the card outright.
     */
    private boolean isCardTypeEstablished = false;
    /**
     * Expected length of the formatted number including separator spaces: 16 digits plus 3 spaces
     * gives 19. Replaced by the scheme's filter length once the scheme is known.
     */
    private int cardNumberTextLength = 16 + 3;//spaces as well.
    /**
     * Replaced by the scheme's CVV length; the CVV watcher and the validation read it on every
     * call, so both follow a scheme change.
     */
    private int validCvvLength = 3;
    /**
     * These view fields are assigned in initialSpecificComponents, which runs inside the
     * superclass constructor before this class's field initializers; giving them an initializer
     * would overwrite the found views.
     */
    private CardNumberEditText et_cardNumber;
    private EditText et_cardMonth;
    private EditText et_cardYear;
    private EditText et_cardCvv;
    private CheckBox cb_saveCard;
    private RadioGroup rg_cardType;

    private TextView tv_cardNumber;
    private TextView tv_cardValidThru;
    private TextView tv_cardCvv;

    private GestureDetector gestureDetector;

    public AddCardView(Context context) {
        this(context, null);
    }

    public AddCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initSpecificAttributesIfAny(AttributeSet attrs) {
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.add_card_holder;
    }

    @Override
    protected void initialSpecificComponents() {
        et_cardNumber = (CardNumberEditText) findViewById(R.id.card_number_et);
        tv_cardNumber = (TextView) findViewById(R.id.card_number_text);
        rg_cardType = (RadioGroup) findViewById(R.id.card_type_group);

        tv_cardValidThru = (TextView) findViewById(R.id.valid_thru_text);
        tv_cardCvv = (TextView) findViewById(R.id.card_cvv_text);
        cb_saveCard = (CheckBox) findViewById(R.id.card_save_check);
        et_cardMonth = (EditText) findViewById(R.id.card_add_mm);
        et_cardYear = (EditText) findViewById(R.id.card_add_yy);
        et_cardCvv = (EditText) findViewById(R.id.card_add_cvv);

        initCardNumberChangeListener();

        et_cardMonth.addTextChangedListener(new BaseTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == VALID_MONTH_OR_YEAR_DIGIT_LENGTH) {
                    et_cardYear.requestFocus();
                }
            }
        });

        et_cardYear.addTextChangedListener(new BaseTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == VALID_MONTH_OR_YEAR_DIGIT_LENGTH) {
                    et_cardCvv.requestFocus();
                }
            }
        });

        et_cardCvv.addTextChangedListener(new BaseTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == validCvvLength) {
                    // footerView is set by BasePaymentView before initialSpecificComponents runs,
                    // so it is available here.
                    footerView.requestFocus();
                }
            }
        });
    }

    private void initCardNumberChangeListener() {
        et_cardNumber.addTextChangedListener(new BaseTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The scheme lookup waits for six characters; below that, or with an unknown
                // scheme, the flag is cleared so the scheme is detected again on a later edit.
                if (s.length() >= 6) {
                    CardOption.CardScheme cardScheme = et_cardNumber.getCardScheme();
                    if (cardScheme != CardOption.CardScheme.UNKNOWN) {
                        // Lengths and the CVV filter are applied once per detection and recomputed
                        // only after the flag is cleared by deleting below six characters or
                        // reaching an unknown scheme.
                        if (!isCardTypeEstablished) {
                            cardNumberTextLength = CardOption.CardScheme.getFilterLength(cardScheme);
                            validCvvLength = et_cardNumber.getCVVLength();

                            // Caps the CVV field at the scheme's length, e.g. 4 when getCVVLength
                            // returns 4, and replaces any earlier filters on that field.
                            et_cardCvv.setFilters(new InputFilter[]{new InputFilter.LengthFilter(validCvvLength)});
                            isCardTypeEstablished = true;
                        }
                    } else {
                        isCardTypeEstablished = false;
                    }
                } else {
                    isCardTypeEstablished = false;
                }
                if (isCardTypeEstablished) {
                    // Focus jumps to the month only when the typed text, spaces included, exactly
                    // equals the scheme length.
                    if (s.length() == cardNumberTextLength) {
                        et_cardMonth.requestFocus();
                    }
                }
            }
        });
    }


    public boolean checkIfShouldSaveCard() {
        return cb_saveCard.isChecked();
    }

    public CardOption getCardOption() {
        CardOption cardOption = null;

        if (checkIfValidEntries()) {
            int selectedRadioButtonId = rg_cardType.getCheckedRadioButtonId();
            /*In case, cardNumber is filled based on scheme.*/
            String cardNumber = et_cardNumber.getText().toString().replaceAll("[^0-9]", "");
            // The card holder name comes from the user's first name, not from an entered field.
            String cardHolderName = User.getFirstName();
            String cvvNumber = et_cardCvv.getText().toString();

            Year expiryYear = Year.getYear(et_cardYear.getText().toString());
            Month expiryMonth = Month.getMonth(et_cardMonth.getText().toString());

            // Any other radio state, including no selection (-1), produces a debit card option.
            if (selectedRadioButtonId == R.id.card_add_credit_card) {
                cardOption = new CreditCardOption(cardHolderName, cardNumber, cvvNumber, expiryMonth, expiryYear);
            } else {
                cardOption = new DebitCardOption(cardHolderName, cardNumber, cvvNumber, expiryMonth, expiryYear);
            }
        }
        return cardOption;
    }


    /**
     * Checks the number, month, year and CVV in that order and stops at the first bad field,
     * focusing it and showing its toast; only lengths are compared.
     */
    private boolean checkIfValidEntries() {
        boolean isValidEntries = false;
        if (isCardTypeEstablished) {
            if (et_cardNumber.getText().length() != cardNumberTextLength) {
                et_cardNumber.requestFocus();
                Functions.showShortToast(getContext(), getContext().getString(R.string.invalid_card_number));
            } else if (et_cardMonth.getText().length() != VALID_MONTH_OR_YEAR_DIGIT_LENGTH) {
                et_cardMonth.requestFocus();
                Functions.showShortToast(getContext(), getContext().getString(R.string.invalid_card_month));
            } else if (et_cardYear.getText().length() != VALID_MONTH_OR_YEAR_DIGIT_LENGTH) {
                et_cardYear.requestFocus();
                Functions.showShortToast(getContext(), getContext().getString(R.string.invalid_card_year));
            } else if (et_cardCvv.getText().length() != validCvvLength) {
                et_cardCvv.requestFocus();
                Functions.showShortToast(getContext(), getContext().getString(R.string.invalid_card_cvv));
            } else {
                isValidEntries = true;
            }
        } else {
            Functions.showShortToast(getContext(), getContext().getString(R.string.invalid_card_number));
            et_cardNumber.requestFocus();
        }
        return isValidEntries;
    }

    /**
     * Focuses the card number before the base class notifies the listener of the header click.
     */
    @Override
    protected void handleHeaderClick() {
        et_cardNumber.requestFocus();
        super.handleHeaderClick();
    }

}
