/*
 * Gson-filled reply of the operators request; when success is false, error carries the server's
 * message and the operators list is not used.
 */
package co.welraro.recharge.model;

import java.util.List;

/**
 * The get_billpayment_operators answer.
 */
@SuppressWarnings("unused")
public class OperatorsResponse {

    boolean success;
    String error;
    List<Operators> operators;

    public boolean isSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }

    public List<Operators> getOperators() {
        return operators;
    }
}
