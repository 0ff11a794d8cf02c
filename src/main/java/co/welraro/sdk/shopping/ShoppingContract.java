/*
 * Declares the view, presenter and callback roles for the shopping screen, separating data loading
 * from display of details and SKU lists.
 */
package co.welraro.sdk.shopping;

import co.welraro.sdk.model.shopping.ShoppingDetail;
import co.welraro.sdk.model.shopping.Sku;

import java.util.List;

public interface ShoppingContract {

  interface View {
    void showLoadingData(boolean show);
    void showLoadingSkus(boolean show);
    void showError(String message);
    void showShoppingDetails(ShoppingDetail shoppingDetail, Sku selectedSku, int skuPosition);
    void showShoppingDetailError();
    void showSkus(List<Sku> skus, Sku selectedSku, int skuPosition);
    void showSkuError();
  }

  interface Presenter {
    void getData(String resourceUri);
    void getSKUs(String skuUrl);
  }

  /**
   * Success hands back the loaded data together with the selected SKU and its position, matching
   * the arguments of the view's show methods.
   */
  interface ServiceCallback <T> {
    void onSuccess(T data, Sku selSKU, int skuPosition);
    void onFail(String message);
  }
}
