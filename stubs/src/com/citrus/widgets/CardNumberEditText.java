// Stand-in for the Citrus payment SDK's card-number field (com.citrus.widgets.CardNumberEditText):
// groups the digits as they are typed (4-4-4-4, Amex 4-6-5) and tells the card network.
package com.citrus.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.citrus.sdk.payment.CardOption;

public class CardNumberEditText extends EditText {

    public CardNumberEditText(Context context) {
        super(context);
        init();
    }

    public CardNumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CardNumberEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            private boolean formatting;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) {
                    return;
                }
                String digits = s.toString().replaceAll("[^0-9]", "");
                boolean amex = CardOption.CardScheme.getCardScheme(digits) == CardOption.CardScheme.AMEX;
                StringBuilder grouped = new StringBuilder();
                for (int i = 0; i < digits.length(); i++) {
                    if (i > 0 && (amex ? (i == 4 || i == 10) : i % 4 == 0)) {
                        grouped.append(' ');
                    }
                    grouped.append(digits.charAt(i));
                }
                if (!grouped.toString().equals(s.toString())) {
                    formatting = true;
                    s.replace(0, s.length(), grouped);
                    formatting = false;
                }
            }
        });
    }

    public CardOption.CardScheme getCardScheme() {
        return CardOption.CardScheme.getCardScheme(getText().toString());
    }

    public int getCVVLength() {
        return getCardScheme().getCvvLength();
    }
}
