// Stand-in for the food-ordering SDK's entry point (com.library.zomato.ordering.common.OrderSDK):
// the ordering service can't be had here. It keeps the user's details, location and the app's
// callback; opening an ordering or order page shows nothing.
package com.library.zomato.ordering.common;

import android.app.Activity;

import com.library.zomato.ordering.listeners.MainAppCommunicator;

public class OrderSDK {

    private static OrderSDK instance;
    private static double latitude;
    private static double longitude;
    private static String username;
    private static String phone;

    private MainAppCommunicator mainApplicationCallback;

    public static synchronized OrderSDK getInstance() {
        if (instance == null) {
            instance = new OrderSDK();
        }
        return instance;
    }

    public static void setCoordinates(double lat, double lon) {
        latitude = lat;
        longitude = lon;
    }

    public static void setUsername(String name) {
        username = name;
    }

    public static void setPhone(String phoneNumber) {
        phone = phoneNumber;
    }

    public static void startOnlineOrderingFromRestaurant(int restaurantId, Activity activity) {
    }

    public void setMainApplicationCallback(MainAppCommunicator callback) {
        mainApplicationCallback = callback;
    }

    public void openOrderDetailsPage(Activity activity, String orderToken) {
    }
}
