/*
 * Describes one banner (image, title, subtitle, type, ids, names, and attached GogoMeta and
 * Actionable objects), filled from JSON through the SerializedName keys and passed between
 * components as a Parcelable. writeToParcel and the Parcel constructor walk the same thirteen
 * fields in the same order, so the two must be edited together. Some getters shape values for
 * display: an empty image becomes null, an empty title becomes "", and the type number maps to a
 * display name.
 */
package co.welraro.sdk.model.banner;

import android.os.Parcel;
import android.os.Parcelable;

import co.welraro.sdk.model.Actionable;
import ai.welraro.android.sdk.extensions.data.models.GogoMeta;
import co.welraro.sdk.user.User;
import co.welraro.sdk.utils.StringUtils;

import com.google.gson.annotations.SerializedName;

public class BannerItem implements Parcelable {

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
    /**
     * Display names returned by getBannerTypeName.
     */
    private static final String GENERAL_BANNER = "General Banner";
    private static final String WELCOME_BANNER = "Welcome Banner";
    private int priority;
    private String meta;
    @SerializedName("banner_image")
    private String bannerImage;
    private String title;
    @SerializedName("tool_name")
    private String toolName;
    @SerializedName("sub_title")
    private String subTitle;
    /**
     * Has no SerializedName. It is set through setCachedAt and kept across Parcels as a long.
     */
    private long cachedAt;
    @SerializedName("banner_type")
    private int bannerType;
    @SerializedName("banner_id")
    private long bannerId;
    @SerializedName("via_name")
    private String viaName;
    @SerializedName("banner_name")
    private String bannerName;
    @SerializedName("gogo_meta")
    private GogoMeta gogoMeta;
    private Actionable actionables;

    public BannerItem() {
    }

    protected BannerItem(Parcel in) {
        this.priority = in.readInt();
        this.meta = in.readString();
        this.bannerImage = in.readString();
        this.title = in.readString();
        this.toolName = in.readString();
        this.subTitle = in.readString();
        this.cachedAt = in.readLong();
        this.bannerType = in.readInt();
        this.bannerId = in.readLong();
        this.viaName = in.readString();
        this.bannerName = in.readString();
        // The class loaders let the Parcel find the nested types' CREATORs, and a value written as
        // null comes back as null.
        this.gogoMeta = in.readParcelable(GogoMeta.class.getClassLoader());
        this.actionables = in.readParcelable(Actionable.class.getClassLoader());
    }

    public int getPriority() {
        return this.priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getMeta() {
        return this.meta;
    }

    public void setMeta(String meta) {
        this.meta = meta;
    }

    public String getBannerImage() {
        // Strings that StringUtils.isEmpty reports as empty come back as null, so a missing image
        // has a single representation for callers to test.
        return !StringUtils.isEmpty(this.bannerImage) ? this.bannerImage : null;
    }

    public void setBannerImage(String bannerImage) {
        this.bannerImage = bannerImage;
    }

    public String getTitle() {
        // An empty title yields "". Otherwise every "[user.name]" placeholder is replaced with the
        // value of User.getFirstName(), so "Hi [user.name]" becomes "Hi " followed by that first
        // name.
        return !StringUtils.isEmpty(this.title) ? this.title.replace("[user.name]", User.getFirstName()) : "";
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getToolName() {
        return this.toolName;
    }

    public void setToolName(String toolName) {
        this.toolName = toolName;
    }

    public long getCachedAt() {
        return this.cachedAt;
    }

    public void setCachedAt(long cachedAt) {
        this.cachedAt = cachedAt;
    }

    public int getBannerType() {
        return bannerType;
    }

    public void setBannerType(int bannerType) {
        this.bannerType = bannerType;
    }

    /**
     * @return {string} Welcome Banner for banner type 0, General Banner otherwise
     */
    public String getBannerTypeName() {
        // Only 0 is special: 0 gives "Welcome Banner", while 1, 5 or -1 all give "General Banner".
        switch (this.bannerType) {
            case 0:
                return WELCOME_BANNER;
            default:
                return GENERAL_BANNER;
        }
    }

    public String getViaName() {
        return viaName;
    }

    public long getBannerId() {
        return bannerId;
    }

    public String getBannerName() {
        return bannerName;
    }

    public GogoMeta getGogoMeta() {
        return gogoMeta;
    }

    public void setGogoMeta(GogoMeta gogoMeta) {
        this.gogoMeta = gogoMeta;
    }

    public Actionable getActionables() {
        return actionables;
    }

    public void setActionables(Actionable actionables) {
        this.actionables = actionables;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must match the Parcel constructor field for field, with priority first
        // and actionables last. The flags pass through to the nested parcelables.
        parcel.writeInt(this.priority);
        parcel.writeString(this.meta);
        parcel.writeString(this.bannerImage);
        parcel.writeString(this.title);
        parcel.writeString(this.toolName);
        parcel.writeString(this.subTitle);
        parcel.writeLong(this.cachedAt);
        parcel.writeInt(this.bannerType);
        parcel.writeLong(this.bannerId);
        parcel.writeString(this.viaName);
        parcel.writeString(this.bannerName);
        // writeParcelable records the concrete class, so readParcelable can rebuild GogoMeta and
        // Actionable on the other side.
        parcel.writeParcelable(this.gogoMeta, i);
        parcel.writeParcelable(this.actionables, i);
    }
}
