package co.welraro.recharge.model;

/**
 * One bill-payment operator of get_billpayment_operators, listed in the operators sheet.
 */
@SuppressWarnings("unused")
public class Operators {

    int id;
    String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
