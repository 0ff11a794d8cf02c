/*
 * Footer of a receipt, holding its text, its offer text and a list of Actionable entries, each
 * read back unchanged by a getter.
 */
package co.welraro.sdk.model.receipt;

import co.welraro.sdk.model.Actionable;

import java.util.List;

public class ReceiptFooter {
    String text;
    List<Actionable> actionables;
    String offer_text;

    public String getText() {
        return text;
    }

    public List<Actionable> getActionables() {
        return actionables;
    }

    public String getOfferText() {
        return offer_text;
    }
}
