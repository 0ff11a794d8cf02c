/*
 * Response holding a list of CouponDetail; getCoupons returns null unless the final field is
 * filled by reflection.
 */
package co.welraro.sdk.model.response;

import co.welraro.sdk.model.BaseApiResponse;
import co.welraro.sdk.model.payment.CouponDetail;

import java.util.List;

public class CouponsResponse extends BaseApiResponse {

    private final List<CouponDetail> coupons = null;

    CouponsResponse() {}

    public List<CouponDetail> getCoupons() {
        return coupons;
    }
}
