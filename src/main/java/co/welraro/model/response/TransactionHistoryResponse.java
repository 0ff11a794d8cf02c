package co.welraro.model.response;

import co.welraro.payment.Transaction;

import java.util.List;

/**
 * The /api/v6/transaction/ page: its transactions under "objects".
 */
public class TransactionHistoryResponse {

    private List<Transaction> objects;

    public List<Transaction> getObjects() {
        return objects;
    }
}
