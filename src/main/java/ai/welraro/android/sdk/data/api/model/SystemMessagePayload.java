/*
 * Agent name and profile-image URL, filled by Gson from agent_name and profile_image. The class
 * implements Parcelable so that the two strings can be written to a Parcel and rebuilt from it.
 */
package ai.welraro.android.sdk.data.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class SystemMessagePayload implements Parcelable {

    @SerializedName("profile_image")
    private String profileImageUrl;

    @SerializedName("agent_name")
    private String agentName;

    public String getAgentName() {
        return agentName;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes profileImageUrl and then agentName; the Parcel constructor reads in that same
        // order, and swapping either side would exchange the two strings.
        dest.writeString(this.profileImageUrl);
        dest.writeString(this.agentName);
    }

    /**
     * Instances rebuilt from a parcel come through CREATOR; null strings survive the round trip
     * because Parcel writes and reads null strings.
     */
    protected SystemMessagePayload(Parcel in) {
        this.profileImageUrl = in.readString();
        this.agentName = in.readString();
    }

    public static final Parcelable.Creator<SystemMessagePayload> CREATOR = new Parcelable.Creator<SystemMessagePayload>() {
        @Override
        public SystemMessagePayload createFromParcel(Parcel source) {
            return new SystemMessagePayload(source);
        }

        @Override
        public SystemMessagePayload[] newArray(int size) {
            return new SystemMessagePayload[size];
        }
    };
}
