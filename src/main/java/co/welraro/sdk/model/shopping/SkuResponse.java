/*
 * Plain holder, with no Parcel support, for whether a product is available and its Sku options.
 * Until set, the flag is false and the list is null.
 */
package co.welraro.sdk.model.shopping;

import java.util.List;

public class SkuResponse {
  private boolean product_available;
  private List<Sku> options;

  public boolean isProductAvailable() {

    return product_available;
  }

  public void setProductAvailable(boolean product_available) {
    this.product_available = product_available;
  }

  public List<Sku> getOptions() {
    return options;
  }

  public void setOptions(List<Sku> options) {
    this.options = options;
  }
}
