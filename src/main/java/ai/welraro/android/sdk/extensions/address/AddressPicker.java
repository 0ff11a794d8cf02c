/*
 * Contract between the saved-address dialog and its presenter: loadAddresses fetches addresses and
 * pushes them to an AddressesLoadedListener.
 */
package ai.welraro.android.sdk.extensions.address;

import ai.welraro.android.sdk.extensions.data.models.Address;
import ai.welraro.android.sdk.util.LifecycleAware;
import ai.welraro.android.sdk.util.ProgressView;

import java.util.List;

interface AddressPicker extends LifecycleAware {
    void loadAddresses();

    interface AddressesLoadedListener extends ProgressView {
        void onAddressesLoaded(List<Address> addresses);
    }
}
