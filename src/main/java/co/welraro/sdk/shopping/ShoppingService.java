/*
 * Loads one product's shopping detail off the main thread as an AsyncTask and reports the outcome
 * to a ServiceCallback. doInBackground splits the URL and makes the request through RetrofitUtils.
 * onPostExecute then sends a non-null detail to onSuccess with the selectedSku and availableSkus
 * fields, and calls onFail otherwise. Each instance can be executed only once and needs at least
 * one URL.
 */
package co.welraro.sdk.shopping;

import android.net.Uri;
import android.os.AsyncTask;

import co.welraro.sdk.common.Functions;
import co.welraro.sdk.model.shopping.ShoppingDetail;
import co.welraro.sdk.model.shopping.Sku;
import co.welraro.sdk.utils.RetrofitUtils;

import com.google.gson.JsonSyntaxException;

import java.util.Map;

public class ShoppingService extends AsyncTask<String, Void, ShoppingDetail> {

    private Sku selectedSku;
    /**
     * Written in doInBackground and read by onPostExecute, which carries the count from the
     * background thread to the callback; it is 0 whenever a detail was returned.
     */
    private int availableSkus;

    /**
     * Receives onSuccess or onFail from onPostExecute, which AsyncTask runs on the main thread.
     */
    ShoppingContract.ServiceCallback<ShoppingDetail> callback;

    public ShoppingService(ShoppingContract.ServiceCallback<ShoppingDetail> callback) {
        this.callback = callback;
    }

    String json = "{\"title\":\"Neva Yellow V Neck T Shirt\",\"price\":{\"original_price\":500,\"final_price\":400,\"discount\":20},\"note_message\":\"http://shop.example/shop-service/v1/products/3798FE3698CC447B/redirect?publisherId=demo&amp;placementId=4594\",\"options_title\":\"Available Options\",\"options\":[{\"title\":\"S\",\"selected\":true,\"availability\":true,\"payment_options\":{\"cod\":{\"post_link\":\"http://cart.shop.example/cart/remote/3798FE3698CC447B/\u200bSDL057778552?sid=309544\"},\"pay_now\":{\"amount\":500,\"platform\":1,\"business_id\":334,\"origin_business_id\":334,\"expiry_time\":\"900\",\"user_id\":\"USER_ID_PLACEHOLDER\",\"remark\":\"Shopping Payment Tool\",\"merchant\":\"demo_merchant\",\"data\":{\"amount\":\"500\",\"description\":\"Test\",\"phone_number\":\"5550100000\",\"title\":\"Neva Yellow V Neck T Shirt\",\"size\":\"S\",\"image_url\":\"http://n4.cdn.example/imgs/a/2/v/Neva-Yellow-Cotton-Tees-SDL059160592-1-3cd53.jpg\"}}}},{\"title\":\"M\",\"selected\":false,\"availability\":true,\"payment_options\":{\"cod\":{\"post_link\":\"http://cart.shop.example/cart/remote/3798FE3698CC447B/\u200bSDL059160592?sid=309544\"},\"pay_now\":{\"amount\":500,\"platform\":1,\"business_id\":334,\"origin_business_id\":334,\"expiry_time\":\"900\",\"user_id\":\"USER_ID_PLACEHOLDER\",\"remark\":\"Shopping Payment Tool\",\"merchant\":\"demo_merchant\",\"data\":{\"amount\":\"500\",\"description\":\"Test\",\"phone_number\":\"5550100000\",\"title\":\"Neva Yellow V Neck T Shirt\",\"size\":\"M\",\"image_url\":\"http://n4.cdn.example/imgs/a/2/v/Neva-Yellow-Cotton-Tees-SDL059160592-1-3cd53.jpg\"}}}},{\"title\":\"L\",\"selected\":false,\"availability\":false,\"payment_options\":{}}],\"description\":\"Tell the world about your new fashion trends by wearing this beige coloured Henley T-shirt from Nautica. Featuring regular fit, this cotton T-shirt provides you complete comfort. In order to look smart, it can be teamed with black coloured jeans and sneakers.\",\"actionables\":[{\"actionable_text\":\"Buy Now\",\"location_required\":false,\"uri\":\"SHOPPING_CHECKOUT\",\"is_default\":0,\"type\":\"APP_ACTION\",\"payload\":{\"link\":\"\",\"gogo_message\":\"\"}}],\"images\":[\"http://n4.cdn.example/imgs/a/2/v/Neva-Yellow-Cotton-Tees-SDL059160592-1-3cd53.jpg\",\"http://n1.cdn.example/imgs/a/2/v/Neva-Yellow-Cotton-Tees-SDL059160592-2-8d8bb.jpg\",\"http://n3.cdn.example/imgs/a/2/v/Neva-Yellow-Cotton-Tees-SDL059160592-3-6b636.jpg\",\"http://n1.cdn.example/imgs/a/2/v/Neva-Yellow-Cotton-Tees-SDL059160592-4-b5e51.jpg\",\"http://n3.cdn.example/imgs/a/2/v/Neva-Yellow-Cotton-Tees-SDL059160592-5-8f9bf.jpg\",\"http://n3.cdn.example/imgs/a/2/v/Neva-Yellow-Cotton-Tees-SDL059160592-5-8f9bf.pg\"]}";

    /**
     * Runs on a background thread and uses only params[0], so extra URLs are ignored and an
     * execute call with no URL throws ArrayIndexOutOfBoundsException.
     */
    @Override protected ShoppingDetail doInBackground(String... params) {

        String url = params[0];
        ShoppingDetail shoppingDetail = null;

        try {
            // Construct Url and query map
            Uri uri = Uri.parse(url);
            // The parsed Uri feeds two helpers, and their results, a rewritten url string and a
            // string map, are the arguments that RetrofitUtils.getShoppingDetail takes.
            url = Functions.getUrlWithoutQuery(uri);
            Map<String, String> query = Functions.getQueryMap(uri);
            shoppingDetail = RetrofitUtils.getShoppingDetail(url, query);

            if (shoppingDetail != null) {
                availableSkus = 0;
            }
        } catch (JsonSyntaxException e) {
            // A JSON syntax error happens before the assignment, so shoppingDetail stays null and
            // onPostExecute reports failure; other exception types are not caught here.
            e.printStackTrace();
        }

        return shoppingDetail;
    }

    @Override protected void onPostExecute(ShoppingDetail shoppingDetail) {
        super.onPostExecute(shoppingDetail);
        // A null detail is the only failure signal, and the error text is fixed, so it does not
        // distinguish a null response from a parse error.
        if (shoppingDetail != null) {
            callback.onSuccess(shoppingDetail, selectedSku, availableSkus);
        } else {
            callback.onFail("Oops!");
        }
    }
}
