// Stand-in for the Citrus payment SDK's card expiry month (com.citrus.sdk.classes.Month): "01".."12", else null.
package com.citrus.sdk.classes;

public class Month {

    private final int value;

    private Month(int value) {
        this.value = value;
    }

    public static Month getMonth(String month) {
        try {
            int value = Integer.parseInt(month.trim());
            return value >= 1 && value <= 12 ? new Month(value) : null;
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }
}
