/*
 * Derives a short place name from an Android Address and detects place names that hold
 * coordinates.
 */
package co.welraro.sdk.utils;

import android.location.Address;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocationUtils {

    /**
     * Takes the first non-empty value of sub-locality, locality, sub-admin area and admin area, so
     * an address with only a locality returns that locality, and one with none of the four returns
     * null.
     */
    public static String getSimpleName(Address address) {
        String name;
        name = address.getSubLocality();
        if (TextUtils.isEmpty(name)) {
            name = address.getLocality();
            if (TextUtils.isEmpty(name)) {
                name = address.getSubAdminArea();
                if (TextUtils.isEmpty(name)) {
                    name = address.getAdminArea();
                    if (TextUtils.isEmpty(name)) {
                        name = null;
                    }
                }
            }
        }
        return name;
    }

    public static boolean doesPlaceNameContainLatLng(String placeName) {
        // A null or empty name is treated as holding no coordinates.
        if (StringUtils.isEmpty(placeName)) {
            return false;
        }

        // A degree symbol in the place name is taken to mean it holds a latitude-longitude
        Pattern pattern = Pattern.compile("[\u00B0]");
        Matcher matcher = pattern.matcher(placeName);

        return matcher.find();
    }
}
