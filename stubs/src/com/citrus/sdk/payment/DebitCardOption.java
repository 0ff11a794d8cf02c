// Stand-in for the Citrus payment SDK's debit card (com.citrus.sdk.payment.DebitCardOption).
package com.citrus.sdk.payment;

import com.citrus.sdk.classes.Month;
import com.citrus.sdk.classes.Year;

public class DebitCardOption extends CardOption {

    public DebitCardOption(String cardHolderName, String cardNumber, String cardCVV, Month cardExpiryMonth, Year cardExpiryYear) {
        super(cardHolderName, cardNumber, cardCVV, cardExpiryMonth, cardExpiryYear);
    }

    @Override
    public String getCardType() {
        return CardType.DEBIT.getCardType();
    }
}
