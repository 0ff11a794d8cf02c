// Stand-in for the Citrus payment SDK's card-number field (com.citrus.widgets.CardNumberEditText):
// a plain text field that tells the card network of the number typed.
package com.citrus.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.citrus.sdk.payment.CardOption;

public class CardNumberEditText extends EditText {

    public CardNumberEditText(Context context) {
        super(context);
    }

    public CardNumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardNumberEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CardOption.CardScheme getCardScheme() {
        return CardOption.CardScheme.getCardScheme(getText().toString());
    }

    public int getCVVLength() {
        return getCardScheme().getCvvLength();
    }
}
