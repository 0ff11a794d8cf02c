/*
 * Callbacks that an address-list dialog reports to: a chosen address with its tag, a cancellation,
 * or a special action row picked by position.
 */
package ai.welraro.android.sdk.messaging;

import androidx.annotation.Keep;

@Keep
public interface AddressListDialogListener {
    void onAddressSelected(String address, String tag);

    void onDialogCancelled();

    void onSpecialActionItemSelected(int position);
}
