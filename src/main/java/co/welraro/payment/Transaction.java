/*
 * Holds one transaction record that Gson fills from JSON through the SerializedName keys and that
 * is passed between Android components as a Parcelable. A Parcel carries no field names, so
 * writeToParcel and the Parcel constructor must handle the fields in exactly the same order and
 * with the same types. A new field has to be added at the same place in both, or every later field
 * is read from the wrong offset. The amount field comes from BaseTransaction and is written last.
 */
package co.welraro.payment;

import ai.welraro.android.sdk.data.api.BaseTransaction;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

@Keep
public class Transaction extends BaseTransaction implements Parcelable, HistoryEntry {

    /**
     * Used by Android to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<Transaction> CREATOR = new Creator<Transaction>() {
        @Override
        public Transaction createFromParcel(Parcel source) {
            return new Transaction(source);
        }

        @Override
        public Transaction[] newArray(int size) {
            return new Transaction[size];
        }
    };
    @SerializedName("business_id")
    private int businessId;
    @SerializedName("business_name")
    private String businessName;
    @SerializedName("coupon_code")
    private String couponCode;
    @SerializedName("created_at")
    private String createdAt;
    /**
     * Fields without SerializedName, such as this one, id, merchant, remark and active, use their
     * own names as JSON keys.
     */
    private JsonObject data;
    private String id;
    private String merchant;
    @SerializedName("modified_at")
    private String modifiedAt;
    @SerializedName("origin_business_id")
    private int originBusinessId;
    @SerializedName("product_name")
    private String productName;
    @SerializedName("purchase_date")
    private String purchaseDate;
    @SerializedName("purchase_status")
    private int purchaseStatus;
    @SerializedName("reference_no")
    private String referenceNo;
    private String remark;
    @SerializedName("transaction_type")
    private String transactionType;
    private boolean active;



    @Override
    public float getAmount() {
        return amount;
    }

    public int getBusinessId() {
        return businessId;
    }

    public String getBusinessName() {
        return businessName;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public JsonObject getData() {
        return data;
    }

    public String getId() {
        return id;
    }

    public String getMerchant() {
        return merchant;
    }

    public int getPurchaseStatus() {
        return purchaseStatus;
    }

    public String getReferenceNo() {
        return referenceNo;
    }

    /**
     * True only when purchaseStatus equals 2; other status values are not interpreted here.
     */
    public boolean isInProgress() {
        return purchaseStatus == 2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean is written as one byte, 1 or 0, and read back as true for any nonzero byte.
        dest.writeByte(active ? (byte) 1 : 0);
        dest.writeInt(this.businessId);
        dest.writeString(this.businessName);
        dest.writeString(this.couponCode);
        dest.writeString(this.createdAt);
        // data travels as JSON text and is reparsed on read. A null data is written as a null
        // string.
        dest.writeString(this.data == null ? null : this.data.toString());
        dest.writeString(this.id);
        dest.writeString(this.merchant);
        dest.writeString(this.modifiedAt);
        dest.writeInt(this.originBusinessId);
        dest.writeString(this.productName);
        dest.writeString(this.purchaseDate);
        dest.writeInt(this.purchaseStatus);
        dest.writeString(this.referenceNo);
        dest.writeString(this.remark);
        dest.writeString(this.transactionType);
        dest.writeFloat(this.amount);
    }

    /**
     * Gson uses a no-argument constructor when one exists.
     */
    public Transaction() {

    }

    protected Transaction(Parcel in) {
        this.active = in.readByte() != 0;
        this.businessId = in.readInt();
        this.businessName = in.readString();
        this.couponCode = in.readString();
        this.createdAt = in.readString();
        String dataJson = in.readString();
        // Text written from a JsonObject always parses back to an object, so getAsJsonObject does
        // not meet another JSON type here.
        this.data = dataJson == null ? null : new JsonParser().parse(dataJson).getAsJsonObject();
        this.id = in.readString();
        this.merchant = in.readString();
        this.modifiedAt = in.readString();
        this.originBusinessId = in.readInt();
        this.productName = in.readString();
        this.purchaseDate = in.readString();
        this.purchaseStatus = in.readInt();
        this.referenceNo = in.readString();
        this.remark = in.readString();
        this.transactionType = in.readString();
        // Read last, matching its place at the end of writeToParcel.
        this.amount = in.readFloat();
    }
}
