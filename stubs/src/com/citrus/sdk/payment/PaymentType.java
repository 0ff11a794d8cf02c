// Stand-in for the Citrus payment SDK's payment kinds (com.citrus.sdk.payment.PaymentType).
package com.citrus.sdk.payment;

import com.citrus.sdk.CitrusUser;
import com.citrus.sdk.classes.Amount;
import com.citrus.sdk.classes.CitrusException;

public abstract class PaymentType {

    final PaymentOption paymentOption;

    PaymentType(PaymentOption paymentOption) throws CitrusException {
        if (paymentOption == null) {
            throw new CitrusException("Payment option is missing");
        }
        this.paymentOption = paymentOption;
    }

    public static class PGPayment extends PaymentType {

        private final PaymentBill bill;
        private final CitrusUser user;

        public PGPayment(PaymentBill bill, PaymentOption paymentOption, CitrusUser user) throws CitrusException {
            super(paymentOption);
            if (bill == null) {
                throw new CitrusException("Bill is missing");
            }
            this.bill = bill;
            this.user = user;
        }
    }

    public static class LoadMoney extends PaymentType {

        private final Amount amount;
        private final String returnUrl;

        public LoadMoney(Amount amount, String returnUrl, PaymentOption paymentOption) throws CitrusException {
            super(paymentOption);
            this.amount = amount;
            this.returnUrl = returnUrl;
        }
    }
}
