/*
 * Represents one promotional banner and converts it between a database Cursor row, ContentValues,
 * an Android Parcel and Gson JSON. In the database the nested Actionable is stored as a JSON
 * string, written and parsed with the shared Gson from AppConfig; in a Parcel it travels as its
 * own Parcelable. Writing to and reading from a Parcel follow one fixed field order that both
 * sides must keep. equals and hashCode cover every field, so two items built from the same data
 * compare equal and behave alike in hash-based collections.
 */
package ai.welraro.android.sdk.extensions.data.models;

import ai.welraro.android.sdk.data.api.hsl.Actionable;
import ai.welraro.android.sdk.util.AppConfig;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

@Keep
public class BannerItem implements Parcelable {

    @SerializedName("via_name")
    private String viaName;

    @SerializedName("business_id")
    private int businessId;

    @SerializedName("banner_id")
    private long bannerId;

    @SerializedName("business_name")
    private String businessName;

    @SerializedName("banner_image")
    private String bannerImage;

    @SerializedName("banner_name")
    private String bannerName;

    private Actionable actionables;

    @SerializedName("modified_at")
    private String modifiedAt;

    private int priority;

    /**
     * Set only through JSON and Parcel; the Cursor constructor and getContentValues never touch
     * it, so an item read from the database has it false.
     */
    @SerializedName("banner_active")
    private boolean bannerActive;

    @SerializedName("banner_type")
    private int bannerType;

    /**
     * Labels returned by getBannerTypeName.
     */
    private static final String GENERAL_BANNER = "General Banner";
    private static final String WELCOME_BANNER = "Welcome Banner";

    public BannerItem() {

    }

    /**
     * Sets only the type; every other field keeps its default of null, zero or false.
     */
    public BannerItem(int bannerType) {
        this.bannerType = bannerType;
    }

    /**
     * Looks up each column by name, so the table's column order does not matter, but every named
     * column must exist, because getColumnIndex returns -1 for a missing one. The actionables
     * column holds JSON text and is parsed last with the shared Gson; a null value there gives a
     * null Actionable.
     */
    public BannerItem(Cursor cursor) {
        Gson gson = AppConfig.getInstance().getGson();
        String actionableData = cursor.getString(cursor.getColumnIndex("actionables"));
        priority = cursor.getInt(cursor.getColumnIndex("priority"));
        bannerImage = cursor.getString(cursor.getColumnIndex("banner_image"));
        bannerType = cursor.getInt(cursor.getColumnIndex("banner_type"));
        businessName = cursor.getString(cursor.getColumnIndex("business_name"));
        modifiedAt = cursor.getString(cursor.getColumnIndex("modified_at"));
        businessId = cursor.getInt(cursor.getColumnIndex("business_id"));
        bannerId = cursor.getLong(cursor.getColumnIndex("banner_id"));
        viaName = cursor.getString(cursor.getColumnIndex("via_name"));
        bannerName = cursor.getString(cursor.getColumnIndex("banner_name"));
        actionables = gson.fromJson(actionableData,Actionable.class);
    }

    /**
     * Must mirror writeToParcel field by field. businessName and businessId are written twice
     * there, so they are read twice here, and the second read replaces the first with the same
     * value.
     */
    protected BannerItem(Parcel in) {
        priority = in.readInt();
        bannerImage = in.readString();
        bannerType = in.readInt();
        businessName = in.readString();
        businessId = in.readInt();
        bannerId = in.readLong();
        viaName = in.readString();
        businessName = in.readString();
        businessId = in.readInt();
        bannerName = in.readString();
        modifiedAt = in.readString();
        // Passing Actionable's own class loader lets the nested Parcelable be recreated.
        actionables = in.readParcelable(Actionable.class.getClassLoader());
        bannerActive = in.readByte() != 0;
    }

    public static final Creator<BannerItem> CREATOR = new Creator<BannerItem>() {
        @Override
        public BannerItem createFromParcel(Parcel in) {
            return new BannerItem(in);
        }

        @Override
        public BannerItem[] newArray(int size) {
            return new BannerItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(priority);
        dest.writeString(bannerImage);
        dest.writeInt(bannerType);
        dest.writeString(businessName);
        dest.writeInt(businessId);
        dest.writeLong(bannerId);
        dest.writeString(viaName);
        dest.writeString(businessName);
        dest.writeInt(businessId);
        dest.writeString(bannerName);
        dest.writeString(modifiedAt);
        dest.writeParcelable(actionables,flags);
        dest.writeByte((byte) (bannerActive ? 1 : 0));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || BannerItem.class != o.getClass()) return false;

        BannerItem that = (BannerItem) o;

        if (priority != that.priority) return false;
        if (bannerActive != that.bannerActive) return false;
        if (bannerType != that.bannerType) return false;
        if (businessId != that.businessId) return false;
        if (bannerId != that.bannerId) return false;
        if (modifiedAt != null ? !modifiedAt.equals(that.modifiedAt) : that.modifiedAt != null)
            return false;
        if (bannerImage != null ? !bannerImage.equals(that.bannerImage) : that.bannerImage != null)
            return false;
        if (viaName != null ? !viaName.equals(that.viaName) : that.viaName != null) return false;
        if (businessName != null ? !businessName.equals(that.businessName) : that.businessName != null)
            return false;
        if (bannerName != null ? !bannerName.equals(that.bannerName) : that.bannerName != null)
            return false;
        return actionables != null ? actionables.equals(that.actionables) : that.actionables == null;

    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier scheme over the same fields that equals checks, so equal
        // items always get the same hash.
        int result = priority;
        result = 31 * result + (bannerActive ? 1 : 0);
        result = 31 * result + (modifiedAt != null ? modifiedAt.hashCode() : 0);
        result = 31 * result + (bannerImage != null ? bannerImage.hashCode() : 0);
        result = 31 * result + bannerType;
        result = 31 * result + (viaName != null ? viaName.hashCode() : 0);
        result = 31 * result + (businessName != null ? businessName.hashCode() : 0);
        result = 31 * result + businessId;
        // Folds the 64-bit id into 32 bits by XORing its two halves. For bannerId 4294967297 both
        // the high half and the low half are 1, so the result is 0.
        result = 31 * result + (int) (bannerId ^ (bannerId >>> 32));
        result = 31 * result + (bannerName != null ? bannerName.hashCode() : 0);
        result = 31 * result + (actionables != null ? actionables.hashCode() : 0);
        return result;
    }

    public Actionable getActionables() {
        return actionables;
    }

    public long getBannerId() {
        return bannerId;
    }

    public String getBannerImage() {
        return bannerImage;
    }

    public String getBannerName() {
        return bannerName;
    }

    public int getBannerType() {
        return bannerType;
    }

    /**
     * Type 0 is the welcome banner; every other value, including negative ones, gives the general
     * banner.
     */
    public String getBannerTypeName() {
        return bannerType == 0 ? WELCOME_BANNER : GENERAL_BANNER;
    }

    public int getBusinessId() {
        return businessId;
    }

    public String getBusinessName() {
        return businessName;
    }

    public ContentValues getContentValues() {
        // Turns actionables back into the JSON text that the Cursor constructor parses from the
        // actionables column; bannerActive is not written.
        String json = AppConfig.getInstance().getGson().toJson(actionables, Actionable.class);
        ContentValues values = new ContentValues();
        values.put("banner_id", bannerId);
        values.put("banner_name", bannerName);
        values.put("business_id", businessId);
        values.put("modified_at", modifiedAt);
        values.put("banner_image", bannerImage);
        values.put("actionables", json);
        values.put("business_name", businessName);
        values.put("via_name", viaName);
        values.put("priority",priority);
        values.put("banner_type",bannerType);
        return values;
    }

    public String getModifiedAt() {
        return modifiedAt;
    }

    public int getPriority() {
        return priority;
    }

    public String getViaName() {
        return viaName;
    }

    public boolean isBannerActive() {
        return bannerActive;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
