package co.welraro.sdk.model.payment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A coupon: its code, the cashback amount it gives and a description. Parsed from the coupons
 * list, sent as coupon_detail with a transaction, and passed between screens as a Parcelable.
 */
public class CouponDetail implements Parcelable {

    private String coupon_code;
    private float amount;
    private String description;

    public CouponDetail(String couponCode, float amount) {
        this.coupon_code = couponCode;
        this.amount = amount;
    }

    protected CouponDetail(Parcel in) {
        coupon_code = in.readString();
        amount = in.readFloat();
        description = in.readString();
    }

    public String getCouponCode() {
        return coupon_code;
    }

    public float getAmount() {
        return amount;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(coupon_code);
        dest.writeFloat(amount);
        dest.writeString(description);
    }

    public static final Creator<CouponDetail> CREATOR = new Creator<CouponDetail>() {
        @Override
        public CouponDetail createFromParcel(Parcel in) {
            return new CouponDetail(in);
        }

        @Override
        public CouponDetail[] newArray(int size) {
            return new CouponDetail[size];
        }
    };
}
