package co.welraro.recharge;

import co.welraro.payment.Transaction;
import co.welraro.recharge.model.OperatorField;
import co.welraro.recharge.model.Operators;

import java.util.List;

/**
 * The recharge screen's data: recent recharges, operators and an operator's form fields. The level
 * is the tab's type: 0 mobile, 1 DTH, 2 electricity.
 */
public interface RechargeDataSource {

    void load();

    void fetchOperators(int level, OperatorsCallback<Operators> callback);

    void fetchOperatorFields(int level, Operators operator, OperatorsCallback<OperatorField> callback);

    /** An operator picked in the sheet. */
    void selectOperator(Operators operator, int level);

    interface RechargeView {

        void onTransactionsLoaded(List<Transaction> rechargeTransactions, List<Transaction> dthTransactions, List<Transaction> electricityTransactions);

        void onOperatorSelected(Operators operator, int currentLevel);

        void showOperatorsSheet(List<Operators> operatorsList, int currentLevel);
    }

    interface OperatorsCallback<T> {

        void onSuccess(List<T> list);

        void onError(String msg);
    }
}
