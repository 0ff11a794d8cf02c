/*
 * Saves, soft-deletes and lists the user's saved addresses, and keeps the local AddressDao cache
 * in step with the server. Each write runs a blocking SavedAddressApi call inside a Callable
 * handed to WelraroAsync. It changes the cache only after the server has answered. The
 * AsyncListener then passes either a Boolean outcome or a WelraroException to the caller's
 * Callback. Reads never contact the server: they return the cache's active rows, either on the
 * calling thread or through WelraroAsync.
 */
package ai.welraro.android.sdk.extensions.address;

import ai.welraro.android.sdk.Callback;
import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.extensions.data.models.Address;
import ai.welraro.android.sdk.extensions.api.SavedAddressApi;
import ai.welraro.android.sdk.extensions.cache.AddressDao;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.android.sdk.sync.AsyncListener;
import ai.welraro.android.sdk.sync.WelraroAsync;
import ai.welraro.android.sdk.util.ServiceFactory;

import android.content.Context;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import retrofit2.Response;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Entry point for saved-address calls. Server calls run through WelraroAsync and each result goes
 * to the caller's Callback.
 */
@Keep
public class AddressHelper {

    /**
     * Creates or updates depending on the address id, then caches the server's reply rather than
     * the local object. A missing reply body gives false and leaves the cache untouched. An
     * IOException reaches the callback's failure path instead. The callback must be non-null,
     * because both listener methods call it directly.
     */
    public static void addAddress(final Address address, Callback<Boolean> callback) {

        WelraroAsync.get(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return execute();
            }

            private Boolean execute() {
                try {
                    JsonObject addressObject = Address.getAsJsonObject(address);
                    // This method takes no Context, so user_id is read from preferences through
                    // the library's app context when the call runs.
                    addressObject.addProperty("user_id", PrefUtils.getUserId(WelraroLib.getAppContext()));
                    SavedAddressApi savedAddressApi = ServiceFactory.createService(SavedAddressApi.class);
                    Response apiResponse;
                    // An id of 0 marks an address that has never been saved, so it is created. Any
                    // other id is updated in place: an address with id 42 goes to
                    // updateSavedAddress(42, ...).
                    if (address.getId() == 0) {
                        apiResponse = savedAddressApi.createSavedAddress(addressObject).execute();
                    } else {
                        apiResponse = savedAddressApi
                                .updateSavedAddress(address.getId(), addressObject)
                                .execute();
                    }
                    if (apiResponse != null && apiResponse.body() != null) {
                        // The cast assumes the body is a Gson JsonElement, so that it can be
                        // parsed back into an Address before AddressDao.save.
                        AddressDao.save(new Gson().fromJson((JsonElement) apiResponse.body(), Address.class));
                    } else {
                        return false;
                    }
                } catch (IOException e) {
                    // execute() declares no checked exceptions, so WelraroException is unchecked.
                    // I/O failures leave here as that type instead of as a false result.
                    throw new WelraroException(e);
                }
                return true;
            }
        }, new AsyncListener<Boolean>() {
            @Override
            public void onResponse(Boolean result) {
                callback.success(result);
            }

            @Override
            public void onError(WelraroException he) {
                // The listener's default error handling runs first, and only then does the error
                // reach the caller.
                super.onError(he);
                callback.failure(he);
            }
        });
    }

    /**
     * Soft-deletes on the server by patching the address with active set to 0, then removes its
     * cached row. Unlike addAddress, the user id comes from the given context, and a null callback
     * is allowed: results are simply dropped.
     */
    public static void deleteAddress(final Context context, final Address address,
                                     Callback<Boolean> callback) {

        WelraroAsync.get(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return execute();
            }

            private Boolean execute() {

                try {
                    JsonObject addressJsonObject = new JsonObject();
                    addressJsonObject.addProperty("user_id", PrefUtils.getUserId(context));
                    addressJsonObject.addProperty("active", 0);
                    SavedAddressApi savedAddressApi = ServiceFactory.createService(SavedAddressApi.class);
                    Response apiPatchResponse = savedAddressApi.patchSavedAddress(address.getId(),
                            addressJsonObject).execute();
                    // True needs both a successful server response and the cached row removed: the list reads
                    // the cache's active rows, and nothing marks this one inactive locally.
                    return apiPatchResponse != null && apiPatchResponse.isSuccessful()
                            && AddressDao.deleteById(address.getId());
                } catch (IOException e) {
                    throw new WelraroException(e);
                }
            }
        }, new AsyncListener<Boolean>() {

            @Override
            public void onResponse(Boolean result) {
                if (callback != null) {
                    callback.success(result);
                }
            }

            @Override
            public void onError(WelraroException he) {
                if (callback != null) {
                    callback.failure(he);
                }
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread and only reads the cache's active rows, so it can
     * be used where blocking on a local read is acceptable.
     */
    public static List<Address> getAddresses() {
        return AddressDao.getActiveAddresses();
    }

    /**
     * Same cache read, but run through WelraroAsync. Only the success path is forwarded to the
     * callback.
     */
    public static void getAddressesAsync(final Callback<List<Address>> callback) {

        WelraroAsync.get(new Callable<List<Address>>() {
            @Override
            public List<Address> call() throws Exception {
                return AddressHelper.getAddresses();
            }
        }, new AsyncListener<List<Address>>() {
            @Override
            public void onResponse(List<Address> addresses) {
                callback.success(addresses);
            }
        });

    }

}
