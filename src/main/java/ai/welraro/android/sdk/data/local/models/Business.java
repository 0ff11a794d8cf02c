/*
 * Holds one business record, built either from a database Cursor row or from a Parcel, and written
 * back to a Parcel so it can pass between Android components. The Gson annotations map JSON keys
 * onto the same fields. The Cursor constructor needs the core columns, and treats the
 * offline-model, language, task box header, image URL and config columns as optional, leaving
 * defaults when they are absent. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them. equals and hashCode cover the id, order, flags and string fields, but
 * not config or the offline flag.
 */
package ai.welraro.android.sdk.data.local.models;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

@Keep
public class Business implements Parcelable
{
    private int id;
    private int order;
    private String name;
    /**
     * Gson fills this from the JSON key "preview_text"; the Cursor constructor reads a column with
     * the same name.
     */
    @SerializedName("preview_text")
    private String previewText;
    @SerializedName("via_name")
    private String viaName;
    @SerializedName("task_box_header")
    private String taskboxHeader;
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("modified_at")
    private String modifiedAt;
    @SerializedName("image_url")
    private String imageUrl;
    // Indicating whether Branding is disabled for the Business
    @SerializedName("hide_branding")
    private boolean hideBranding;
    @SerializedName("branding_url")
    private String brandingUrl;
    private boolean active;
    /**
     * The JSON key is "sponsored", but the Cursor constructor reads it from the column
     * "is_sponsored_business".
     */
    @SerializedName("sponsored")
    private boolean isSponsored;
    @SerializedName("language_code")
    private String languageCode;
    @SerializedName("language_name")
    private String languageName;
    @SerializedName("language_native_name")
    private String languageNativeName;
    /**
     * The JSON key is "use_offline_responses", while the Cursor constructor reads the column
     * "use_offline_model" and leaves this false when that column is absent.
     */
    @SerializedName("use_offline_responses")
    private boolean useOfflineBotFirst;
    /**
     * Kept as a raw JsonObject rather than a typed model. It is not written to or read from a
     * Parcel, so an unparcelled instance has it null.
     */
    @SerializedName("config")
    private JsonObject config;

    /**
     * Reads the cursor's current row. Core columns such as id, name and sort_order are looked up
     * with no -1 check, so the query that made the cursor must select them.
     */
    public Business(Cursor cursor) {
        id = cursor.getInt(cursor.getColumnIndex("id"));
        name = cursor.getString(cursor.getColumnIndex("name"));
        viaName = cursor.getString(cursor.getColumnIndex("via_name"));
        previewText = cursor.getString(cursor.getColumnIndex("preview_text"));
        // Any positive value counts as active, whereas the sponsored and hide-branding flags need
        // exactly 1. A stored 2 gives active true but sponsored false.
        active = cursor.getInt(cursor.getColumnIndex("active")) > 0;
        createdAt = cursor.getString(cursor.getColumnIndex("created_at"));
        modifiedAt = cursor.getString(cursor.getColumnIndex("modified_at"));
        isSponsored = cursor.getInt(cursor.getColumnIndex("is_sponsored_business")) == 1;
        order = cursor.getInt(cursor.getColumnIndex("sort_order"));
        hideBranding = cursor.getInt(cursor.getColumnIndex("hide_branding")) == 1;
        brandingUrl = cursor.getString(cursor.getColumnIndex("branding_url"));
        // getColumnIndex returns -1 when the column is not in the cursor's projection; the flag
        // then keeps its default of false.
        int offlineModelIndex = cursor.getColumnIndex("use_offline_model");
        if (offlineModelIndex != -1) {
            useOfflineBotFirst = cursor.getInt(offlineModelIndex) == 1;
        }
        //Verify if the cursor was passed with language columns
        int languageIndex = cursor.getColumnIndex("language_code");
        // Only the language code column is checked. When it is present, the name and native name
        // columns are read unchecked, so queries must select all three together.
        if (languageIndex != -1) {
            languageCode = cursor.getString(languageIndex);
            languageName = cursor.getString(cursor.getColumnIndex("language_name"));
            languageNativeName = cursor.getString(cursor.getColumnIndex("language_native_name"));
        }
        int businessTaskboxHeaderIndex = cursor.getColumnIndex("task_box_header");
        if (businessTaskboxHeaderIndex != -1) {
            taskboxHeader = cursor.getString(businessTaskboxHeaderIndex);
        }
        int imageUrlIndex = cursor.getColumnIndex("image_url");
        if (imageUrlIndex != -1) {
            imageUrl = cursor.getString(imageUrlIndex);
        }
        // A missing config column yields an empty object, so getConfig returns non-null after this
        // constructor.
        int configIndex = cursor.getColumnIndex("config");
        if (configIndex != -1) {
            String jsonString = cursor.getString(configIndex);
            // The stored text must parse to a JSON object; Gson's getAsJsonObject throws
            // IllegalStateException for arrays or primitives.
            config = new JsonParser().parse(jsonString).getAsJsonObject();
        } else {
            config = new JsonParser().parse("{}").getAsJsonObject();
        }
    }

    public int getId()                 { return id; }
    public int getOrder()              { return order; }
    public String getViaName()         { return viaName; }
    public String getName()            { return name; }
    public String getPreviewText()     { return previewText; }
    public String getCreatedAt()       { return createdAt; }
    public String getModifiedAt()      { return modifiedAt; }
    public String getImageUrl()        { return imageUrl; }
    public String getTaskboxHeader()   { return taskboxHeader; }
    public String getBrandingUrl()     { return brandingUrl; }
    public String getLanguageCode()    { return languageCode; }
    public String getLanguageName()    { return languageName; }
    public String getLanguageNativeName() { return languageNativeName; }
    /**
     * Returns the held instance itself, so changes a caller makes are seen by this Business.
     */
    public JsonObject getConfig()      { return config; }
    public boolean isActive()          { return active; }
    public boolean isSponsored()       { return isSponsored; }
    /**
     * Backed by the hide_branding value; true means branding should not be shown.
     */
    public boolean isBrandingDisabled(){ return hideBranding; }
    public boolean useOfflineBotFirst(){ return useOfflineBotFirst; }

    /**
     * Rebuilds a Business from a Parcel in the same field order as writeToParcel; reordering
     * either method alone scrambles every field after the change.
     */
    protected Business(Parcel in) {
        id = in.readInt();
        order = in.readInt();
        viaName = in.readString();
        name = in.readString();
        previewText = in.readString();
        taskboxHeader = in.readString();
        createdAt = in.readString();
        modifiedAt = in.readString();
        imageUrl = in.readString();
        // Booleans travel as one byte each; any nonzero byte reads as true.
        hideBranding = in.readByte() != 0;
        brandingUrl = in.readString();
        active = in.readByte() != 0;
        isSponsored = in.readByte() != 0;
        languageCode = in.readString();
        languageName = in.readString();
        languageNativeName = in.readString();
        useOfflineBotFirst = in.readByte() != 0;
    }

    @SuppressWarnings("RedundantIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o){
            return true;
        }

        if (!(o instanceof Business)){
            return false;
        }

        Business business = (Business) o;

        // Primitive fields are compared first, so mismatches are rejected before any string
        // comparison.
        if (id != business.id){
            return false;
        }
        if (order != business.order){
            return false;
        }
        if (hideBranding != business.hideBranding){
            return false;
        }
        if (active != business.active){
            return false;
        }
        if (isSponsored != business.isSponsored){
            return false;
        }
        // Null-safe comparison: two nulls are equal, while null against a non-null value is
        // unequal.
        if (viaName != null ? !viaName.equals(business.viaName) : business.viaName != null){
            return false;
        }
        if (name != null ? !name.equals(business.name) : business.name != null){
            return false;
        }
        if (previewText != null ? !previewText.equals(business.previewText) : business.previewText != null){
            return false;
        }
        if (taskboxHeader != null ? !taskboxHeader.equals(business.taskboxHeader) : business.taskboxHeader != null){
            return false;
        }
        if (createdAt != null ? !createdAt.equals(business.createdAt) : business.createdAt != null){
            return false;
        }
        if (modifiedAt != null ? !modifiedAt.equals(business.modifiedAt) : business.modifiedAt != null){
            return false;
        }
        if (imageUrl != null ? !imageUrl.equals(business.imageUrl) : business.imageUrl != null){
            return false;
        }
        if (brandingUrl != null ? !brandingUrl.equals(business.brandingUrl) : business.brandingUrl != null){
            return false;
        }
        if (languageCode != null ? !languageCode.equals(business.languageCode) : business.languageCode != null){
            return false;
        }
        if (languageName != null ? !languageName.equals(business.languageName) : business.languageName != null){
            return false;
        }
        if (languageNativeName != null ? !languageNativeName.equals(business.languageNativeName) : business.languageNativeName != null){
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier hash over the same fields equals compares, so equal objects hash
        // alike. For example, id 5 and order 2 give 5 * 31 + 2 = 157 before the string fields are
        // folded in.
        int result = id;
        result = 31 * result + order;
        result = 31 * result + (viaName != null ? viaName.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (previewText != null ? previewText.hashCode() : 0);
        result = 31 * result + (taskboxHeader != null ? taskboxHeader.hashCode() : 0);
        result = 31 * result + (createdAt != null ? createdAt.hashCode() : 0);
        result = 31 * result + (modifiedAt != null ? modifiedAt.hashCode() : 0);
        result = 31 * result + (imageUrl != null ? imageUrl.hashCode() : 0);
        result = 31 * result + (hideBranding ? 1 : 0);
        result = 31 * result + (brandingUrl != null ? brandingUrl.hashCode() : 0);
        result = 31 * result + (active ? 1 : 0);
        result = 31 * result + (isSponsored ? 1 : 0);
        result = 31 * result + (languageCode != null ? languageCode.hashCode() : 0);
        result = 31 * result + (languageName != null ? languageName.hashCode() : 0);
        result = 31 * result + (languageNativeName != null ? languageNativeName.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order here defines the wire layout that Business(Parcel) reads back.
        dest.writeInt(id);
        dest.writeInt(order);
        dest.writeString(viaName);
        dest.writeString(name);
        dest.writeString(previewText);
        dest.writeString(taskboxHeader);
        dest.writeString(createdAt);
        dest.writeString(modifiedAt);
        dest.writeString(imageUrl);
        dest.writeByte((byte) (hideBranding ? 1 : 0));
        dest.writeString(brandingUrl);
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeByte((byte) (isSponsored ? 1 : 0));
        dest.writeString(languageCode);
        dest.writeString(languageName);
        dest.writeString(languageNativeName);
        dest.writeByte((byte) (useOfflineBotFirst ? 1 : 0));
    }

    /**
     * Android uses this to rebuild instances, and arrays of them, from a Parcel.
     */
    public static final Creator<Business> CREATOR = new Creator<Business>() {
        @Override
        public Business createFromParcel(Parcel in) {
            return new Business(in);
        }

        @Override
        public Business[] newArray(int size) {
            return new Business[size];
        }
    };
}
