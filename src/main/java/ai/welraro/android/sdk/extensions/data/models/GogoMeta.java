/*
 * Carries a message string together with an integer message type, and passes both through an
 * Android Parcel in a fixed order: the int first, then the string.
 */
package ai.welraro.android.sdk.extensions.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class GogoMeta implements Parcelable {

    private int msg_type;

    private String message;

    public GogoMeta() {

    }

    /**
     * Reads in the same order writeToParcel writes, msg_type and then message; changing the order
     * on one side alone would misread the Parcel.
     */
    protected GogoMeta(Parcel in) {
        msg_type = in.readInt();
        message = in.readString();
    }

    /**
     * Android uses this to rebuild instances and arrays from a Parcel; newArray only allocates the
     * array and leaves its entries null.
     */
    public static final Creator<GogoMeta> CREATOR = new Creator<GogoMeta>() {
        @Override
        public GogoMeta createFromParcel(Parcel in) {
            return new GogoMeta(in);
        }

        @Override
        public GogoMeta[] newArray(int size) {
            return new GogoMeta[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(msg_type);
        dest.writeString(message);
    }

    public String getMessage() {
        return message;
    }

    public int getMsg_type() {
        return msg_type;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMsg_type(int msg_type) {
        this.msg_type = msg_type;
    }
}
