// Stand-in for the Citrus payment SDK's card (com.citrus.sdk.payment.CardOption): card details,
// and the card network told from the number's first digits.
package com.citrus.sdk.payment;

import com.citrus.sdk.classes.Month;
import com.citrus.sdk.classes.Year;

public abstract class CardOption extends PaymentOption {

    public enum CardType {
        DEBIT("debit"), CREDIT("credit");

        private final String cardType;

        CardType(String cardType) {
            this.cardType = cardType;
        }

        public String getCardType() {
            return cardType;
        }
    }

    public enum CardScheme {
        VISA("Visa", 16, 3), MASTER_CARD("Master Card", 16, 3), AMEX("Amex", 15, 4),
        DINERS("Diners", 14, 3), DISCOVER("Discover", 16, 3), JCB("JCB", 16, 3),
        UNKNOWN("Unknown", 19, 3);

        private final String name;
        private final int digits;
        private final int cvvLength;

        CardScheme(String name, int digits, int cvvLength) {
            this.name = name;
            this.digits = digits;
            this.cvvLength = cvvLength;
        }

        public String getName() {
            return name;
        }

        public int getCvvLength() {
            return cvvLength;
        }

        /** The length of the number as typed: its digits and the spaces between their groups. */
        public static int getFilterLength(CardScheme scheme) {
            return scheme.digits + (scheme == AMEX ? 2 : (scheme.digits - 1) / 4);
        }

        public static CardScheme getCardScheme(String number) {
            String digits = number == null ? "" : number.replaceAll("[^0-9]", "");
            if (digits.startsWith("34") || digits.startsWith("37")) return AMEX;
            if (digits.startsWith("4")) return VISA;
            if (digits.matches("^5[1-5].*") || digits.matches("^2[2-7].*")) return MASTER_CARD;
            if (digits.matches("^3(0[0-5]|6|8).*")) return DINERS;
            if (digits.startsWith("6011") || digits.startsWith("65")) return DISCOVER;
            if (digits.startsWith("35")) return JCB;
            return UNKNOWN;
        }
    }

    private final String cardHolderName;
    private final String cardNumber;
    private String cardCVV;
    private final Month cardExpiryMonth;
    private final Year cardExpiryYear;

    CardOption(String cardHolderName, String cardNumber, String cardCVV, Month cardExpiryMonth, Year cardExpiryYear) {
        this.cardHolderName = cardHolderName;
        this.cardNumber = cardNumber;
        this.cardCVV = cardCVV;
        this.cardExpiryMonth = cardExpiryMonth;
        this.cardExpiryYear = cardExpiryYear;
    }

    public abstract String getCardType();

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardCVV(String cardCVV) {
        this.cardCVV = cardCVV;
    }

    public int getCVVLength() {
        return CardScheme.getCardScheme(cardNumber).getCvvLength();
    }
}
