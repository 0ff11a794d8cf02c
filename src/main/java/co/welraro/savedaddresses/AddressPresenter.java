/*
 * Contract between the saved-address screen and its presenter: the view shows progress and reacts
 * to edit and delete requests, while the presenter performs deletion.
 */
package co.welraro.savedaddresses;

import ai.welraro.android.sdk.extensions.data.models.Address;
import ai.welraro.android.sdk.util.LifecycleAware;
import ai.welraro.android.sdk.util.ProgressView;

interface AddressPresenter extends LifecycleAware {

    interface AddressListView extends ProgressView {
        void onAddressDeleted(int id, int position);

        void onEditAddress(Address address);

        void onDeleteAddress(Address address, int position);
    }

    void deleteAddress(Address address, int position);
}
