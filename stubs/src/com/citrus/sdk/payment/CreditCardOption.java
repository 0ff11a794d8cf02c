// Stand-in for the Citrus payment SDK's credit card (com.citrus.sdk.payment.CreditCardOption).
package com.citrus.sdk.payment;

import com.citrus.sdk.classes.Month;
import com.citrus.sdk.classes.Year;

public class CreditCardOption extends CardOption {

    public CreditCardOption(String cardHolderName, String cardNumber, String cardCVV, Month cardExpiryMonth, Year cardExpiryYear) {
        super(cardHolderName, cardNumber, cardCVV, cardExpiryMonth, cardExpiryYear);
    }

    @Override
    public String getCardType() {
        return CardType.CREDIT.getCardType();
    }
}
