/*
 * Bridges the shopping view and two background loaders. Each request turns on the matching loading
 * indicator and starts a new ShoppingService or SkuService task for the URL. When the task
 * completes, the presenter turns the indicator off and then shows either the result or an error.
 * The view is held for the presenter's whole life and is called from the tasks' completion
 * methods.
 */
package co.welraro.sdk.shopping;

import co.welraro.sdk.model.shopping.ShoppingDetail;
import co.welraro.sdk.model.shopping.Sku;
import co.welraro.sdk.model.shopping.SkuResponse;

public class ShoppingPresenter implements ShoppingContract.Presenter {
    ShoppingContract.View shoppingView;

    public ShoppingPresenter(ShoppingContract.View shoppingView) {
        this.shoppingView = shoppingView;
    }

    @Override public void getData(String url) {
        shoppingView.showLoadingData(true);
        new ShoppingService(new ShoppingContract.ServiceCallback<ShoppingDetail>() {
            @Override public void onSuccess(ShoppingDetail data, Sku selectedSku, int availableSkus) {
                shoppingView.showLoadingData(false);
                shoppingView.showShoppingDetails(data, selectedSku, availableSkus);
            }

            @Override public void onFail(String errorMessage) {
                shoppingView.showLoadingData(false);
                shoppingView.showShoppingDetailError();
            }
        }).execute(url);
    }

    @Override public void getSKUs(String url) {
        shoppingView.showLoadingSkus(true);
        new SkuService(new ShoppingContract.ServiceCallback<SkuResponse>() {
            @Override public void onSuccess(SkuResponse data, Sku selectedSku, int availableSkus) {
                shoppingView.showLoadingSkus(false);
                // When the product is unavailable, the view gets a null list, a null selection and
                // a zero count instead of the options.
                if (data.isProductAvailable()) {
                    shoppingView.showSkus(data.getOptions(), selectedSku, availableSkus);
                } else {
                    shoppingView.showSkus(null, null, 0);
                }
            }

            @Override public void onFail(String errorMessage) {
                shoppingView.showLoadingSkus(false);
                shoppingView.showSkuError();
            }
        }).execute(url);
    }
}
