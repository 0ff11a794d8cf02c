/*
 * Fetches the user's saved address list from the server and inserts each address into the local
 * AddressTable. onHandleIntent starts the Retrofit request with this service as its callback. It
 * then blocks the worker thread on a one-count latch until success or failure counts the latch
 * down, so handling of the intent does not end before the response is processed.
 */
package co.welraro.savedaddresses;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import ai.welraro.android.sdk.data.api.ApiResponse;
import co.welraro.sdk.common.API;
import co.welraro.sdk.common.Constants;
import co.welraro.sdk.common.SDKValues;
import co.welraro.sdk.database.Address;
import co.welraro.sdk.database.table.AddressTable;
import co.welraro.sdk.preferences.Preferences;
import co.welraro.service.retrofit.SaveAddressService;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 *
 */

public class GetSavedAddressService extends IntentService implements Callback {

    /**
     * Shared between onHandleIntent and the callbacks. It is volatile so the callback side sees
     * the latch set for the current request.
     */
    private volatile CountDownLatch mFetchLatch;

	public GetSavedAddressService() {
        super("GetSavedAddressService");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String sUserId = Preferences.getUserId();
        final CountDownLatch latch = new CountDownLatch(1);
        // Set before the request starts, so either callback finds the latch already in place.
        mFetchLatch = latch;
        Constants.getRestAdapter(SDKValues.getApiBase()).create(SaveAddressService.class).fetchAddressList(API.AUTHORIZATION, sUserId, this);
        try {
            latch.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag and returns without waiting any longer.
            Thread.currentThread().interrupt();
        }
    }

    //region Callback implementation
    @Override
    public void success(Object o, Response response) {
        handleAddressList((ApiResponse<Address>) o, response);
    }

    public void handleAddressList(ApiResponse<Address> addressApiResponse, Response response){
        List<Address> addressList = addressApiResponse.getObjects();
        for(int i = 0; i<addressList.size(); i++){
            AddressTable.insert(addressList.get(i));
        }
        // Counted down only after every address is inserted, so the worker thread resumes once the
        // table holds the fetched list.
        mFetchLatch.countDown();
    }

    @Override
    public void failure(RetrofitError error) {
        // A failed request stores nothing but still releases the waiting thread.
        mFetchLatch.countDown();
    }
    //endregion
}
