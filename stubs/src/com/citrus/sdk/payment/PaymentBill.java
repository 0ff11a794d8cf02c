// Stand-in for the Citrus payment SDK's signed bill (com.citrus.sdk.payment.PaymentBill), read from
// the server's reply; the app passes it on to the payment unread.
package com.citrus.sdk.payment;

public class PaymentBill {
}
