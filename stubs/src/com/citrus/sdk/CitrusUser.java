// Stand-in for the Citrus payment SDK's payer (com.citrus.sdk.CitrusUser).
package com.citrus.sdk;

public class CitrusUser {

    private final String email;
    private final String mobile;
    private final String firstName;
    private final String lastName;
    private final String address;

    public CitrusUser(String email, String mobile, String firstName, String lastName, String address) {
        this.email = email;
        this.mobile = mobile;
        this.firstName = firstName;
        this.lastName = lastName;
        this.address = address;
    }
}
