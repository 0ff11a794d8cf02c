/*
 * A plain holder for one form field: its key, display name, numeric type code, optional validation
 * regex and the value the user entered, of which only the user value can be changed here.
 */
package co.welraro.recharge.model;

@SuppressWarnings("unused")
public class OperatorField {

    String key;
    String name;
    String user_value;
    int type;
    String regex;

    public String getRegex() {
        return regex;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }
    public String getKey() {return key;}

    public void setUserValue(String value) {
        user_value = value;
    }

    public String getUserValue() {
        return user_value;
    }
}
