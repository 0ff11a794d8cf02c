// Stand-in for the Citrus payment SDK's amount (com.citrus.sdk.classes.Amount).
package com.citrus.sdk.classes;

public class Amount {

    private final String value;

    public Amount(String value) {
        this.value = value;
    }
}
