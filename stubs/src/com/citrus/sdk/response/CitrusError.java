// Stand-in for the Citrus payment SDK's error (com.citrus.sdk.response.CitrusError).
package com.citrus.sdk.response;

public class CitrusError extends CitrusResponse {

    public CitrusError(String message) {
        super(message);
    }
}
