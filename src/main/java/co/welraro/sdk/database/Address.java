/*
 * Holds one saved address and moves it between four forms: JSON through the Gson field names, a
 * database row read by column position, ContentValues for writing that row, and a Parcel for
 * passing between Android components. Every field is a string except the numeric id, and all are
 * public, so callers read and set them directly. The Parcel constructor and writeToParcel must
 * keep the same field order, and setAddress depends on the column order of the query result.
 */
package co.welraro.sdk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Address implements Parcelable {

    @SerializedName("active")
    public String mActive;

    @SerializedName("area")
    public String mArea;

    @SerializedName("city")
    public String mCity;

    @SerializedName("country")
    public String mCountry;

    @SerializedName("created_at")
    public String mCreatedAt;

    @SerializedName("flat_no")
    public String mFlatNo;

    @SerializedName("formatted_address")
    public String mFormattedAddress;

    /**
     * Numeric id from JSON; getContentValues writes it under both "_id" and "id", so the two
     * stored values are always equal.
     */
    @SerializedName("id")
    public int mId;

    @SerializedName("landmark")
    public String mLandmark;

    /**
     * Coordinates are kept as strings, so no parsing or range check happens in this class.
     */
    @SerializedName("lat")
    public String mLat;

    @SerializedName("lng")
    public String mLng;

    @SerializedName("modified_at")
    public String mModifiedAt;

    @SerializedName("nickname")
    public String mNickName;

    @SerializedName("pincode")
    public String mPincode;

    @SerializedName("state")
    public String mState;

    /**
     * Required by Parcelable to rebuild Address objects and arrays from a Parcel.
     */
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
     * Expects the cursor already moved to a row; fields come from fixed column positions.
     */
    public Address(Cursor cursor) {
        setAddress(cursor);
    }

    public Address() {

    }

    /**
     * Reads in exactly the order writeToParcel writes, with the two timestamps last; reordering
     * either side shifts every later value into the wrong field.
     */
    protected Address(Parcel in) {
        mActive = in.readString();
        mArea = in.readString();
        mCity = in.readString();
        mCountry = in.readString();
        mFlatNo = in.readString();
        mFormattedAddress = in.readString();
        mId = in.readInt();
        mLandmark = in.readString();
        mLat = in.readString();
        mLng = in.readString();
        mNickName = in.readString();
        mPincode = in.readString();
        mState = in.readString();
        mCreatedAt = in.readString();
        mModifiedAt = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mActive);
        dest.writeString(mArea);
        dest.writeString(mCity);
        dest.writeString(mCountry);
        dest.writeString(mFlatNo);
        dest.writeString(mFormattedAddress);
        dest.writeInt(mId);
        dest.writeString(mLandmark);
        dest.writeString(mLat);
        dest.writeString(mLng);
        dest.writeString(mNickName);
        dest.writeString(mPincode);
        dest.writeString(mState);
        dest.writeString(mCreatedAt);
        dest.writeString(mModifiedAt);
    }

    /**
     * Reads positions 1 to 15 in the same sequence as the keys getContentValues writes after
     * "_id", so column 0 is skipped. Any exception is swallowed, leaving the fields read before
     * the failure set and the rest null or 0.
     */
    private void setAddress(Cursor cursor) {
        try {
            mId = cursor.getInt(1);
            mActive = cursor.getString(2);
            mArea = cursor.getString(3);
            mCity = cursor.getString(4);
            mCountry = cursor.getString(5);
            mCreatedAt = cursor.getString(6);
            mFlatNo = cursor.getString(7);
            mFormattedAddress = cursor.getString(8);
            mLandmark = cursor.getString(9);
            mLat = cursor.getString(10);
            mLng = cursor.getString(11);
            mModifiedAt = cursor.getString(12);
            mNickName = cursor.getString(13);
            mPincode = cursor.getString(14);
            mState = cursor.getString(15);
        } catch (Exception ignore) {
        }
    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("_id", mId);
        values.put("id", mId);
        values.put("active", mActive);
        values.put("area", mArea);
        values.put("city", mCity);
        values.put("country", mCountry);
        values.put("created_at", mCreatedAt);
        values.put("flat_no", mFlatNo);
        values.put("formatted_address", mFormattedAddress);
        values.put("landmark", mLandmark);
        values.put("lat", mLat);
        values.put("lng", mLng);
        values.put("modified_at", mModifiedAt);
        values.put("nickname", mNickName);
        values.put("pincode", mPincode);
        values.put("state", mState);
        return values;
    }
}
