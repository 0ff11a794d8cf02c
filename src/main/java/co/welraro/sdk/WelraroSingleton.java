package co.welraro.sdk;

import android.content.Context;
import android.location.Address;
import android.location.Location;

import co.welraro.sdk.database.Business;
import co.welraro.sdk.database.Chat;
import co.welraro.sdk.model.BaseSmartActionModel;
import co.welraro.sdk.model.WalletDetails;
import co.welraro.sdk.user.User;
import co.welraro.sdk.utils.HslUtils;
import co.welraro.sdk.utils.LocationUtils;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide state of the SDK: the open business, the user's location, the wallet and the
 * parsed HSL models of chats.
 */
public enum WelraroSingleton {
    INSTANCE;

    private Business business;
    private Location userLocation;
    private boolean manualLocation;
    private boolean shouldRefreshLocation = true;
    private String lastKnownLocationLocality;
    private WalletDetails walletDetails;
    private String deeplinkUri;
    private final Map<String, BaseSmartActionModel> hslModels = new HashMap<>();

    public Business getBusiness() {
        return business;
    }

    public void setBusiness(Business business) {
        this.business = business;
    }

    /**
     * Id of the open business, or -1 when none is open.
     */
    public int getBusinessId() {
        return business != null ? business.getId() : -1;
    }

    public Location getUserLocation() {
        return userLocation;
    }

    /**
     * A fix replaces the stored location, unless the user picked one by hand.
     */
    public void setUserLocation(Context context, Location location) {
        if (location == null || (manualLocation && userLocation != null)) {
            return;
        }
        userLocation = location;
    }

    public void setUserLocation(Context context, LatLng latLng) {
        if (latLng == null) {
            return;
        }
        Location location = new Location("fromPlacePicker");
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);
        location.setTime(System.currentTimeMillis());
        userLocation = location;
        lastKnownLocationLocality = null;
    }

    /**
     * A chosen address sets the location, the user's address and the locality at once.
     */
    public void setUserLocation(Context context, Address address) {
        if (address == null || !address.hasLatitude() || !address.hasLongitude()) {
            return;
        }
        Location location = new Location("fromAddress");
        location.setLatitude(address.getLatitude());
        location.setLongitude(address.getLongitude());
        location.setTime(System.currentTimeMillis());
        userLocation = location;
        User.setUserCurrentAddress(address);
        lastKnownLocationLocality = LocationUtils.getSimpleName(address);
    }

    /**
     * A saved address is used like a chosen one; without coordinates nothing changes.
     */
    public void setUserLocation(Context context, co.welraro.sdk.database.Address savedAddress) {
        if (savedAddress == null || savedAddress.mLat == null || savedAddress.mLng == null) {
            return;
        }
        Address address = new Address(java.util.Locale.getDefault());
        address.setLatitude(Double.parseDouble(savedAddress.mLat));
        address.setLongitude(Double.parseDouble(savedAddress.mLng));
        address.setAddressLine(0, savedAddress.mFormattedAddress);
        address.setSubLocality(savedAddress.mArea);
        address.setLocality(savedAddress.mCity);
        address.setAdminArea(savedAddress.mState);
        address.setPostalCode(savedAddress.mPincode);
        setUserLocation(context, address);
    }

    /**
     * Marks the stored location as picked by the user, so later fixes don't replace it.
     */
    public void setManualLocationFlag() {
        manualLocation = true;
    }

    public void nullifyLocation() {
        userLocation = null;
        manualLocation = false;
        lastKnownLocationLocality = null;
    }

    public String getLastKnownLocationLocality() {
        return lastKnownLocationLocality;
    }

    public void setLastKnownLocationLocality(String locality) {
        lastKnownLocationLocality = locality;
    }

    /**
     * A location is turned into an address when there is one and its locality is not known yet.
     */
    public boolean shouldReverseGeoCodeLocation() {
        return userLocation != null && lastKnownLocationLocality == null;
    }

    public boolean shouldRefreshLocation() {
        return shouldRefreshLocation;
    }

    public void setShouldRefreshLocation(boolean shouldRefreshLocation) {
        this.shouldRefreshLocation = shouldRefreshLocation;
    }

    public WalletDetails getWalletDetails() {
        return walletDetails;
    }

    public void setWalletDetails(WalletDetails walletDetails) {
        this.walletDetails = walletDetails;
    }

    public void nullifyWalletDetails() {
        walletDetails = null;
    }

    public void additionToWalletBalance(float amount) {
        if (walletDetails != null) {
            walletDetails.setBalance(walletDetails.getBalance() + amount);
        }
    }

    public void substractWalletBalance(float amount) {
        if (walletDetails != null) {
            walletDetails.setBalance(walletDetails.getBalance() - amount);
        }
    }

    public String getDeeplinkUri() {
        return deeplinkUri;
    }

    public void clearDeeplinkUri() {
        deeplinkUri = null;
    }

    /**
     * Parses the chat's HSL message once and keeps the model under the chat's id.
     */
    public BaseSmartActionModel storeHslModelForChatAndGetBack(Chat chat) {
        BaseSmartActionModel model = hslModels.get(chat.getId());
        if (model == null) {
            model = HslUtils.getSmartActionModel(chat.MESSAGE);
            hslModels.put(chat.getId(), model);
        }
        return model;
    }

    public BaseSmartActionModel getHslModelForChat(String chatId) {
        return hslModels.get(chatId);
    }
}
