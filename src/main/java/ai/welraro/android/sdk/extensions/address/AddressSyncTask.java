/*
 * Copies the user's saved addresses from the server into the local store until one sync succeeds.
 * fetchAddresses runs only when a user id is stored and the synced-once preference is unset. It
 * calls SavedAddressApi through a client from createRetryingClient(3), parses the body's "objects"
 * array into Address models with the shared Gson, saves them and sets the preference. call runs
 * the same work when the task is submitted to an executor.
 */
package ai.welraro.android.sdk.extensions.address;

import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.extensions.ExtensionPreferences;
import ai.welraro.android.sdk.extensions.data.models.Address;
import ai.welraro.android.sdk.extensions.api.SavedAddressApi;
import ai.welraro.android.sdk.extensions.cache.AddressDao;
import ai.welraro.android.sdk.extensions.cache.DatabaseHelper;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.android.sdk.util.AppConfig;
import ai.welraro.android.sdk.util.HttpClientFactory;
import ai.welraro.android.sdk.util.ImageTask;
import ai.welraro.android.sdk.util.ServiceFactory;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import retrofit2.Response;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

class AddressSyncTask implements ImageTask {
    public Exception fetchAddresses() {
        if (!TextUtils.isEmpty(PrefUtils.getUserId(WelraroLib.getAppContext()))
            && !ExtensionPreferences.isAddressSyncedOnce(WelraroLib.getAppContext())) {
            try {
                SavedAddressApi service = ServiceFactory.createService(SavedAddressApi.class, HttpClientFactory.createRetryingClient(3));
                Response<JsonObject> response = service.getSavedAddresses().execute();
                Type addressType = new TypeToken<List<Address>>(){}.getType();

                JsonObject jsonObject = response.body();
                // A missing body, or one without "objects", is returned as an IOException carrying
                // the HTTP status code, and the preference stays unset so a later run tries again.
                if (jsonObject == null || !jsonObject.has("objects")) {
                    return new IOException("Unexpected saved addresses response: " + response.code());
                }
                String addresses = jsonObject.get("objects").toString();

                List<Address> addressList = AppConfig.getInstance().getGson().fromJson(addresses, addressType);

                // All saves share one transaction, committed once after the loop.
                DatabaseHelper.beginTransaction();
                for (Address address : addressList) {
                    AddressDao.save(address);
                }
                DatabaseHelper.commitTransaction();

                // Set only after the commit, so an IOException earlier leaves the sync to be
                // attempted again.
                ExtensionPreferences.setAddressSyncedOnce(WelraroLib.getAppContext());

            } catch (IOException e) {
                // Errors are returned rather than thrown; null means success or nothing to do.
                return e;
            }
        }
        return null;
    }

    @Override
    public Object call() throws Exception {
        return fetchAddresses();
    }
}
