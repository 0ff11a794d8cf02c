// Stand-in for the Citrus payment SDK's card expiry year (com.citrus.sdk.classes.Year): two or four
// digits, else null.
package com.citrus.sdk.classes;

public class Year {

    private final int value;

    private Year(int value) {
        this.value = value;
    }

    public static Year getYear(String year) {
        try {
            String digits = year.trim();
            int value = Integer.parseInt(digits);
            if (digits.length() == 2) {
                return new Year(2000 + value);
            }
            return digits.length() == 4 ? new Year(value) : null;
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }
}
