/*
 * Holds one postal address and converts it between four forms: a database Cursor row,
 * ContentValues for writing a row, an Android Parcel, and a Gson JsonObject. Gson maps the
 * snake_case JSON keys onto the fields through the SerializedName annotations, and getAsJsonObject
 * writes a subset back out under the same keys. The Cursor reader works by column position, while
 * getContentValues works by column name, so the table's column order and its names must both stay
 * in step with this class. Writing to and reading from a Parcel share one fixed field order.
 */
package ai.welraro.android.sdk.extensions.data.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

@Keep
public class Address implements Parcelable {

    private String active;
    private String area;
    private String city;
    private String country;
    @SerializedName("flat_no")
    private String flatNo;
    @SerializedName("formatted_address")
    private String formattedAddress;
    /**
     * Only id is numeric; lat and lng are kept as Strings exactly as received and are never parsed
     * here.
     */
    private int id;
    private String landmark;
    private String lat;
    private String lng;
    @SerializedName("nickname")
    private String nickName;
    private String pincode;
    private String state;
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("modified_at")
    private String modifiedAt;

    public Address() {

    }

    /**
     * Reads the row the cursor currently points at, so the caller must move it to a valid row
     * first.
     */
    public Address(Cursor cursor) {
        setAddress(cursor);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a Parcel carries no field
     * names, so reordering one side alone shifts every later value into the wrong field.
     */
    protected Address(Parcel in) {
        active = in.readString();
        area = in.readString();
        city = in.readString();
        country = in.readString();
        flatNo = in.readString();
        formattedAddress = in.readString();
        id = in.readInt();
        landmark = in.readString();
        lat = in.readString();
        lng = in.readString();
        nickName = in.readString();
        pincode = in.readString();
        state = in.readString();
        createdAt = in.readString();
        modifiedAt = in.readString();
    }

    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

    /**
     * Copies only eleven fields: id, active, createdAt and modifiedAt are left out. Keys match the
     * SerializedName names, so the JSON reads back into an Address, and a null field is added as
     * JSON null.
     */
    public static JsonObject getAsJsonObject(Address a) {
        JsonObject o = new JsonObject();
        o.addProperty("lat", a.lat);
        o.addProperty("lng", a.lng);
        o.addProperty("nickname", a.nickName);
        o.addProperty("landmark", a.landmark);
        o.addProperty("formatted_address", a.formattedAddress);
        o.addProperty("area", a.area);
        o.addProperty("flat_no", a.flatNo);
        o.addProperty("city", a.city);
        o.addProperty("pincode", a.pincode);
        o.addProperty("state", a.state);
        o.addProperty("country", a.country);
        return o;
    }

    /**
     * Reads by fixed position: column 0 is skipped, 1 is id, and 2 to 15 take the remaining fields
     * in alphabetical order of their column names, the same order getContentValues uses after its
     * two id keys. The table's column order must stay as it is, because getString does no name
     * check.
     */
    private void setAddress(Cursor cursor) {
        id = cursor.getInt(1);
        active = cursor.getString(2);
        area = cursor.getString(3);
        city = cursor.getString(4);
        country = cursor.getString(5);
        createdAt = cursor.getString(6);
        flatNo = cursor.getString(7);
        formattedAddress = cursor.getString(8);
        landmark = cursor.getString(9);
        lat = cursor.getString(10);
        lng = cursor.getString(11);
        modifiedAt = cursor.getString(12);
        nickName = cursor.getString(13);
        pincode = cursor.getString(14);
        state = cursor.getString(15);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(active);
        parcel.writeString(area);
        parcel.writeString(city);
        parcel.writeString(country);
        parcel.writeString(flatNo);
        parcel.writeString(formattedAddress);
        parcel.writeInt(id);
        parcel.writeString(landmark);
        parcel.writeString(lat);
        parcel.writeString(lng);
        parcel.writeString(nickName);
        parcel.writeString(pincode);
        parcel.writeString(state);
        parcel.writeString(createdAt);
        parcel.writeString(modifiedAt);
    }

    public String getArea() {
        return area;
    }

    /**
     * The same id value goes under both the _id and id keys; the other keys use the same
     * snake_case names as the JSON fields.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("id", id);
        values.put("active", active);
        values.put("area", area);
        values.put("city", city);
        values.put("country", country);
        values.put("created_at", createdAt);
        values.put("flat_no", flatNo);
        values.put("formatted_address", formattedAddress);
        values.put("landmark", landmark);
        values.put("lat", lat);
        values.put("lng", lng);
        values.put("modified_at", modifiedAt);
        values.put("nickname", nickName);
        values.put("pincode", pincode);
        values.put("state", state);
        return values;
    }

    /**
     * Joins flat number, optional landmark, formatted address and optional pincode. Example:
     * flatNo "12", landmark "", formattedAddress "MG Road", pincode "560001" gives "12, MG Road
     * 560001". landmark and pincode must be non-null because isEmpty is called on them; a null
     * flatNo or formattedAddress appears as the text null.
     */
    public String getDisplayableAddress() {
        String landMarkValue = !landmark.isEmpty() ? landmark + ", " : "";
        String pincodeValue = !pincode.isEmpty() ? " " + pincode : "";
        return flatNo + ", " + landMarkValue + formattedAddress + pincodeValue;
    }

    public String getFlatNo() {
        return flatNo;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLandmark() {
        return landmark;
    }

    public String getLatitude() {
        return lat;
    }

    public String getLongitude() {
        return lng;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPincode() {
        return pincode;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setFlatNo(String flatNo) {
        this.flatNo = flatNo;
    }

    public void setFormattedAddress(String formattedAddress) {
        this.formattedAddress = formattedAddress;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public void setLatitude(String lat) {
        this.lat = lat;
    }

    public void setLongitude(String lng) {
        this.lng = lng;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public void setState(String state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "\nAddress{" +
                "active='" + active + '\'' +
                ", area='" + area + '\'' +
                ", city='" + city + '\'' +
                ", country='" + country + '\'' +
                ", flatNo='" + flatNo + '\'' +
                ", formattedAddress='" + formattedAddress + '\'' +
                ", id=" + id +
                ", landmark='" + landmark + '\'' +
                ", lat='" + lat + '\'' +
                ", lng='" + lng + '\'' +
                ", nickName='" + nickName + '\'' +
                ", pincode='" + pincode + '\'' +
                ", state='" + state + '\'' +
                '}';
    }
}
