/*
 * Lists the user's saved addresses, reloading them from the helper each time the screen resumes
 * and switching between the list and an empty placeholder. Rows forward edit and delete requests
 * here. Delete first asks for confirmation, shows a progress dialog, then calls the presenter,
 * whose success callback removes the row from the list shared with the adapter. The presenter is
 * created in onCreate and destroyed in onDestroy after the progress dialog is dismissed.
 */
package co.welraro.savedaddresses;

import ai.welraro.android.sdk.extensions.Router;
import ai.welraro.android.sdk.extensions.address.AddressHelper;
import ai.welraro.android.sdk.extensions.data.models.Address;
import ai.welraro.android.sdk.util.NetworkUtils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.welraro.BaseToolbarActivity;
import co.welraro.R;
import co.welraro.util.AnalyticsTracker;
import co.welraro.util.UiUtils;

import java.util.List;

public class SavedAddressesActivity extends BaseToolbarActivity implements AddressPresenter.AddressListView {

    private RecyclerView recyclerView;
    private AddressAdapter adapter;
    private AddressPresenter presenter;
    /**
     * The same list object is given to the adapter, so removing from it here changes what the
     * adapter shows.
     */
    private List<Address> addresses;
    /**
     * Kept so hideProgress and onDestroy can dismiss it; null until a delete starts.
     */
    private ProgressDialog progressDialog;

    public static void start(Context context) {
        Intent intent = new Intent(context, SavedAddressesActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_addresses);

        presenter = new AddressPresenterImpl(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.saved_address_profile_toolbar_title);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        String mHouseIcon = "\uD83C\uDFE1";
        TextView houseView = findViewById(R.id.house_with_garden_emoji);
        houseView.setText(mHouseIcon);

        recyclerView = findViewById(R.id.addresses);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity goes away, then the presenter drops its view
        // so any pending delete result is ignored.
        hideProgress();
        super.onDestroy();
        presenter.destroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so addresses added or edited on other screens appear when the user
        // returns.
        refreshList();
    }

    private void refreshList() {
        addresses = AddressHelper.getAddresses();
        // The first non-empty load creates the adapter; later non-empty loads swap the list into
        // it and notify. An empty result shows the placeholder and keeps any existing adapter.
        if (adapter == null && addresses.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            findViewById(R.id.add_address_btn).setVisibility(View.VISIBLE);
            adapter = new AddressAdapter(this, addresses);
            recyclerView.setAdapter(adapter);
            findViewById(R.id.no_address_container).setVisibility(View.GONE);
        } else if (addresses.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            findViewById(R.id.add_address_btn).setVisibility(View.VISIBLE);
            adapter.setAddresses(addresses);
            adapter.notifyDataSetChanged();
            findViewById(R.id.no_address_container).setVisibility(View.GONE);
        } else {
            findViewById(R.id.no_address_container).setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            findViewById(R.id.add_address_btn).setVisibility(View.GONE);
        }
    }

    @Override
    public void showError(String error) {
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showProgress() {
        progressDialog = UiUtils.showProgressDialog(this, "Deleting Address..");
    }

    @Override
    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onEditAddress(Address address) {
        Router.editAddress(this, address);
    }

    @Override
    public void onAddressDeleted(int id, int position) {
        Toast.makeText(this, R.string.deletion_successful, Toast.LENGTH_SHORT).show();
        // Position -1 skips row removal and the analytics event, though the toast still shows.
        // Example: with three rows, position 1 removes the middle address and the list shrinks to
        // two.
        if (position != -1) {
            addresses.remove(position);
            adapter.setAddresses(addresses);
            adapter.notifyItemRemoved(position);
            // Removing the last address switches to the same empty state that refreshList uses.
            if (addresses.size() == 0) {
                findViewById(R.id.no_address_container).setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                findViewById(R.id.add_address_btn).setVisibility(View.GONE);
            }
            AnalyticsTracker.trackAddress("Address_Deleted", "Address_List", "-1");
        }
    }

    @Override
    public void onDeleteAddress(final Address address, final int position) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // The progress dialog is skipped while finishing, but the delete request
                        // is still sent.
                        if (!isFinishing()) {
                            progressDialog = UiUtils.showProgressDialog(SavedAddressesActivity.this, "Deleting Address..");
                        }
                        presenter.deleteAddress(address, position);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Delete Address?")
                .setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }

    public void onAddAddressButtonClick(View view) {
        // Without a network, only a toast is shown and no navigation happens.
        if (NetworkUtils.isNetworkAvailable(this)) {
            // The analytics source depends on which add control was visible: the list's add button
            // or the empty-state illustration.
            if (addresses.size() > 0) {
                AnalyticsTracker.trackAddress("Add_Address_Tapped", "Address_List", "-1");
            } else {
                AnalyticsTracker.trackAddress("Add_Address_Tapped", "Add_Address_Illustration", "-1");
            }
            Router.addAddress(this);
        } else {
            Toast.makeText(this, R.string.error_no_internet, Toast.LENGTH_SHORT).show();
        }
    }
}
