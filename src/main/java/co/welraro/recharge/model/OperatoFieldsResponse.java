package co.welraro.recharge.model;

import java.util.List;

/**
 * The get_billpayment_formfields answer: the form fields one operator needs.
 */
@SuppressWarnings("unused")
public class OperatoFieldsResponse {

    boolean success;
    String error;
    List<OperatorField> fields;

    public boolean isSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }

    public List<OperatorField> getFields() {
        return fields;
    }
}
