// Stand-in for the Citrus payment SDK's reply (com.citrus.sdk.response.CitrusResponse).
package com.citrus.sdk.response;

public class CitrusResponse {

    private final String message;

    public CitrusResponse(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
