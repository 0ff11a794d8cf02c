/*
 * Deletes an address through the SDK helper and reports the result to the attached view, ignoring
 * any callback that arrives after destroy has cleared the view.
 */
package co.welraro.savedaddresses;

import ai.welraro.android.sdk.Callback;
import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.extensions.address.AddressHelper;
import ai.welraro.android.sdk.extensions.data.models.Address;

class AddressPresenterImpl implements AddressPresenter {

    AddressListView view;

    AddressPresenterImpl(AddressListView view) {
        this.view = view;
    }

    @Override
    public void destroy() {
        // Clearing the view turns later delete callbacks into no-ops.
        view = null;
    }

    @Override
    public void deleteAddress(final Address address, final int position) {
        AddressHelper.deleteAddress(WelraroLib.getAppContext(), address, new Callback<Boolean>() {
            @Override
            public void success(Boolean result) {
                if (view != null) {
                    // A false result is handled the same way as a failure.
                    if (result) {
                        view.onAddressDeleted(address.getId(), position);
                        // Row removal is reported before the progress indicator is hidden.
                        view.hideProgress();
                    } else {
                        showDeleteError();
                    }
                }
            }

            @Override
            public void failure(WelraroException exception) {
                if (view != null) {
                    showDeleteError();
                }
            }
        });
    }

    /**
     * Callers check view for null first; this method relies on that.
     */
    private void showDeleteError() {
        view.hideProgress();
        view.showError("Oops! something went wrong");
    }
}
