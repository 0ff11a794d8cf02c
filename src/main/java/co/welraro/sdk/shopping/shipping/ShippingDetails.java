/*
 * Builds a shipping record from a full name, contact details and a stored Address, splitting the
 * name into first and last parts.
 */
package co.welraro.sdk.shopping.shipping;

import co.welraro.sdk.database.Address;
import co.welraro.sdk.utils.StringUtils;

public class ShippingDetails {

    private String firstName;
    private String lastName;
    private String address1;
    private String address2;
    private String city;
    private String pincode;
    private String phone;
    private String email;

    public static ShippingDetails createInstance(String name, String email, String phone, Address address) {
        ShippingDetails shippingDetails = new ShippingDetails();
        // firstName is the text before the first space: "Anna Maria Cruz" gives "Anna", and the
        // trimmed remainder gives "Maria Cruz". A null name throws NullPointerException here.
        shippingDetails.firstName = name.split(" ", -1)[0];
        // Everything after the first word is the last name
        String lastName = name.substring(shippingDetails.firstName.length()).trim();
        // A one-word name leaves an empty remainder, which is stored as a single space rather than
        // an empty string.
        shippingDetails.lastName = StringUtils.isEmpty(lastName) ? " " : lastName;
        shippingDetails.phone = phone;
        shippingDetails.email = email;

        shippingDetails.address1 = address.mFlatNo;
        shippingDetails.address2 = address.mFormattedAddress;
        shippingDetails.city = address.mCity;
        shippingDetails.pincode = address.mPincode;

        return shippingDetails;
    }
}
