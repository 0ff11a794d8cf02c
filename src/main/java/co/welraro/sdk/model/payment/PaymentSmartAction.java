/*
 * Carries the details of a payment as an Android Parcelable so it can be passed between
 * components; it is built with chained setters that return this and read back through getters.
 * writeToParcel and the Parcel constructor must handle the fields in exactly the same order and
 * types, because the Parcel holds no field names. CREATOR is the entry point Android uses to
 * rebuild instances, and the JSON data object travels as its string form and is parsed back on
 * read.
 */
package co.welraro.sdk.model.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class PaymentSmartAction implements Parcelable {

    float amount;
    int platform;
    int business_id;
    int origin_business_id;
    String expiry_time;
    String user_id;
    String remark;
    String merchant;
    JsonObject data;

    /**
     * Sets every field to the same zero or null value Java would give it, so an empty action
     * round-trips through a Parcel as all defaults.
     */
    public PaymentSmartAction() {
        this.amount = 0;
        this.platform = 0;
        this.business_id = 0;
        this.origin_business_id = 0;
        this.expiry_time = null;
        this.user_id = null;
        this.remark = null;
        this.merchant = null;
        this.data = null;
    }

    protected PaymentSmartAction(Parcel in) {
        amount = in.readFloat();
        platform = in.readInt();
        business_id = in.readInt();
        origin_business_id = in.readInt();
        expiry_time = in.readString();
        user_id = in.readString();
        remark = in.readString();
        merchant = in.readString();
        // A null string here means data was null when written, so null is kept rather than parsed;
        // any other value is the text of a JsonObject, which getAsJsonObject turns back into one.
        String dataJson = in.readString();
        data = dataJson == null ? null : new JsonParser().parse(dataJson).getAsJsonObject();
    }

    public PaymentSmartAction amount(float amount) {
        this.amount = amount;
        return this;
    }

    public PaymentSmartAction platform(int platform) {
        this.platform = platform;
        return this;
    }

    public PaymentSmartAction businessId(int businessId) {
        this.business_id = businessId;
        return this;
    }

    public PaymentSmartAction originBusinessId(int originBusinessId) {
        this.origin_business_id = originBusinessId;
        return this;
    }

    public PaymentSmartAction expiryTime(String expiryTime) {
        this.expiry_time = expiryTime;
        return this;
    }

    public PaymentSmartAction userId(String userId) {
        this.user_id = userId;
        return this;
    }

    public PaymentSmartAction remark(String remark) {
        this.remark = remark;
        return this;
    }

    public PaymentSmartAction merchant(String merchant) {
        this.merchant = merchant;
        return this;
    }

    public PaymentSmartAction data(JsonObject data) {
        this.data = data;
        return this;
    }

    public float getAmount() { return amount; }

    public int getPlatform() { return platform; }

    public int getBusinessId() { return business_id; }

    public int getOriginBusinessId() { return origin_business_id; }

    public String getExpiryTime() { return expiry_time; }

    public String getUserId() { return user_id; }

    public String getRemark() { return remark; }

    public String getMerchant() { return merchant; }

    public JsonObject getData() { return data; }

    public static final Creator<PaymentSmartAction> CREATOR = new Creator<PaymentSmartAction>() {
        @Override
        public PaymentSmartAction createFromParcel(Parcel in) {
            return new PaymentSmartAction(in);
        }

        @Override
        public PaymentSmartAction[] newArray(int size) {
            return new PaymentSmartAction[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeFloat(amount);
        parcel.writeInt(platform);
        parcel.writeInt(business_id);
        parcel.writeInt(origin_business_id);
        parcel.writeString(expiry_time);
        parcel.writeString(user_id);
        parcel.writeString(remark);
        parcel.writeString(merchant);
        // JsonObject is not Parcelable, so it is written as its JSON text, with null passed
        // through for the constructor's null check.
        parcel.writeString(data == null ? null : data.toString());
    }
}
