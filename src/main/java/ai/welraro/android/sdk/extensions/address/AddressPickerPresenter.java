/*
 * Reads the active saved addresses from AddressDao and passes them to the listener only when the
 * list is non-empty. It then sends a "Shown" action through LocationBlocker.trackAction whether or
 * not any were found.
 */
package ai.welraro.android.sdk.extensions.address;

import ai.welraro.android.sdk.extensions.data.models.Address;
import ai.welraro.android.sdk.extensions.cache.AddressDao;

import java.util.List;

class AddressPickerPresenter implements AddressPicker {
    AddressesLoadedListener listener;

    AddressPickerPresenter(AddressesLoadedListener view) {
        this.listener = view;
    }

    @Override
    public void loadAddresses() {
        List<Address> addresses = AddressDao.getActiveAddresses();
        if (addresses.size() > 0) {
            if (listener != null) {
                listener.onAddressesLoaded(addresses);
            }
        }
        LocationBlocker.trackAction("Shown");
    }
}
