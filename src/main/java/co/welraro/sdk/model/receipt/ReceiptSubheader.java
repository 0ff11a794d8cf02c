/*
 * Four text slots for a receipt subheader, arranged as two header strings and two body strings,
 * each null until assigned.
 */
package co.welraro.sdk.model.receipt;

public class ReceiptSubheader {
    String header_one, header_two, body_one, body_two;

    public String getHeaderOne() {
        return header_one;
    }

    public String getHeaderTwo() {
        return header_two;
    }

    public String getBodyOne() {
        return body_one;
    }

    public String getBodyTwo() {
        return body_two;
    }
}
