/*
 * Fetches the SKU options for a URL as an AsyncTask and scans them to find the selected option and
 * count the available ones. It then hands the response, the selection and the count to a
 * ServiceCallback on the main thread. A null response or a JSON syntax error leads to onFail
 * instead.
 */
package co.welraro.sdk.shopping;

import android.net.Uri;
import android.os.AsyncTask;

import co.welraro.sdk.common.Functions;
import co.welraro.sdk.model.shopping.Sku;
import co.welraro.sdk.model.shopping.SkuResponse;
import co.welraro.sdk.utils.RetrofitUtils;

import com.google.gson.JsonSyntaxException;

import java.util.List;
import java.util.Map;

public class SkuService extends AsyncTask<String, Void, SkuResponse> {

    private Sku selectedSku;
    private int availableSkus;

    private ShoppingContract.ServiceCallback<SkuResponse> callback;

    public SkuService(ShoppingContract.ServiceCallback<SkuResponse> callback) {
        this.callback = callback;
    }

    @Override protected SkuResponse doInBackground(String... params) {

        String url = params[0];
        SkuResponse skuResponse = null;

        try {
            // Construct Url and query map
            Uri uri = Uri.parse(url);
            url = Functions.getUrlWithoutQuery(uri);
            Map<String, String> query = Functions.getQueryMap(uri);
            skuResponse = RetrofitUtils.getSKUs(url, query);

            List<Sku> skus = skuResponse != null ? skuResponse.getOptions() : null;


            // Example: options S (selected, available), M (available) and L (unavailable) give
            // selectedSku S and availableSkus 2. If several options are selected the last one
            // wins; if none is, selectedSku stays null.
            if (skus != null) {
                availableSkus = 0;
                for (Sku sku : skus) {
                    if (sku.isSelected()) {
                        selectedSku = sku;
                    }
                    if (sku.isAvailability()) {
                        availableSkus = availableSkus + 1;
                    }
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            skuResponse = null;
        }

        return skuResponse;
    }

    @Override protected void onPostExecute(SkuResponse skuResponse) {
        // With no callback, the result is dropped without any notice.
        if (callback != null) {
            if (skuResponse != null) {
                callback.onSuccess(skuResponse, selectedSku, availableSkus);
            } else {
                callback.onFail("Oops!");
            }
        }
    }
}
