// Stand-in for the Citrus payment SDK's exception (com.citrus.sdk.classes.CitrusException).
package com.citrus.sdk.classes;

public class CitrusException extends Exception {

    public CitrusException(String message) {
        super(message);
    }
}
