/*
 * Models one expert, built from either of two JSON shapes or from a Parcel, and fetches a
 * business's expert over the network. get sends an asynchronous request, then at once hands the
 * listener whatever expert Preferences has cached. When the response arrives, the expert is parsed
 * from the first array element, passed to the listener and stored back in the cache. getAsJSON
 * writes the flat shape that the JSONObject constructor reads, so cached experts round-trip
 * through it. Parcel writing and reading must list the same fields in the same order.
 */
package co.welraro.sdk.expert;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import co.welraro.sdk.common.Functions;
import co.welraro.sdk.database.Business;
import co.welraro.sdk.preferences.Preferences;
import co.welraro.sdk.utils.RetrofitUtils;

import com.google.gson.JsonArray;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Expert implements Parcelable {

    /**
     * Required by Parcelable; createFromParcel delegates to the Parcel constructor, which reads
     * the fields in the order writeToParcel wrote them.
     */
    public static final Creator<Expert> CREATOR = new Creator<Expert>() {
        @Override
        public Expert createFromParcel(Parcel source) {
            return new Expert(source);
        }

        @Override
        public Expert[] newArray(int size) {
            return new Expert[size];
        }
    };
    /**
     * Static, so one value is shared by every get call in the process; it starts at -1, and get
     * compares against that value.
     */
    public static long lastExpertFetchedAt = -1;
    /**
     * -1 marks an expert fresh from the network, since success sets it; a cached copy keeps the
     * value read from the cachedAt key.
     */
    public long cachedAt = -1;
    /**
     * Optional: it is set only when the JSON has next_online and stays null otherwise, and it is
     * not written to a Parcel.
     */
    public String nextOnline;
    private int id;
    private double rating;
    private String name;
    private String description;
    private String picture;
    private String full_name;
    private boolean online;

    /**
     * Reads in exactly writeToParcel's order, and any nonzero byte means online. nextOnline and
     * cachedAt are not parcelled, so they come back as null and -1.
     */
    public Expert(Parcel source) {
        setId(source.readInt());
        setRating(source.readDouble());
        setName(source.readString());
        setDescription(source.readString());
        setPicture(source.readString());
        setFullName(source.readString());
        setOnline(source.readByte() != 0);
    }

    public Expert(int id, double rating, String name, String description, String
            picture, String full_name, boolean online) {
        setId(id);
        setRating(rating);
        setName(name);
        setDescription(description);
        setPicture(picture);
        setFullName(full_name);
        setOnline(online);
    }

    /**
     * Parses the server shape: an array whose first object holds the id under pk and the rest
     * under fields. An empty array or any missing required key throws JSONException.
     */
    public Expert(JSONArray expertArray) throws JSONException {
        JSONObject expert = expertArray.getJSONObject(0);
        this.setId(expert.getInt("pk"));
        JSONObject fields = expert.getJSONObject("fields");
        this.setRating(fields.getDouble("ratings"));
        this.setName(fields.getString("display_name"));
        this.setDescription(fields.getString("description"));
        this.setPicture(fields.getString("img"));
        this.setFullName(fields.getString("full_name"));
        this.setOnline(fields.getBoolean("online"));
        if (fields.has("next_online"))
            nextOnline = fields.getString("next_online");
    }

    /**
     * Parses the flat shape that getAsJSON writes, with the id under id; next_online and cachedAt
     * are read only when present.
     */
    public Expert(JSONObject expert) throws JSONException {
        this.setId(expert.getInt("id"));
        this.setRating(expert.getDouble("ratings"));
        this.setName(expert.getString("display_name"));
        this.setDescription(expert.getString("description"));
        this.setPicture(expert.getString("img"));
        this.setFullName(expert.getString("full_name"));
        this.setOnline(expert.getBoolean("online"));
        if (expert.has("next_online"))
            this.nextOnline = expert.getString("next_online");
        if (expert.has("cachedAt"))
            this.cachedAt = expert.getLong("cachedAt");
    }

    public static void get(final Context context, final Business business, final
    ExpertRetrieveListener listener) {
        boolean retrieve = false;
        if (lastExpertFetchedAt != -1) {
            lastExpertFetchedAt = System.currentTimeMillis();
            retrieve = true;
        } else {
            Long timeElapsed = System.currentTimeMillis() - lastExpertFetchedAt;
            if (timeElapsed >= 0 && timeElapsed <= 1)
                retrieve = false;
            else
                retrieve = true;
        }
        if (retrieve) {
            // Asynchronous: the call returns at once, and success or failure is called later with
            // the response.
            RetrofitUtils.getAllExperts(business.getId(), Preferences.getUserId(), new
                    Callback<JsonArray>() {
                        @Override
                        public void success(JsonArray jsonElement, Response response) {
                            boolean notified = false;
                            try {
                                Functions.logD(Expert.class, "Retrieved Agent:" + response
                                        .toString());
                                JSONArray expertArray = new JSONArray(jsonElement
                                        .toString());
                                // Only the first element of the returned array is used.
                                Expert expert = new Expert((expertArray));

                                expert.cachedAt = -1;
                                if (listener != null)
                                    listener.OnExpertRetrieved(expert);
                                // Set after the listener is told, so a JSONException from caching
                                // the expert below does not also report a failure.
                                notified = true;

                                Preferences.storeCachedExpert(business.getId(), expert);
                            } catch (JSONException e) {
                                Functions.logD(Expert.class, Log.getStackTraceString(e));
                                if (listener != null && !notified)
                                    listener.OnExpertRetrievalFailed("Connection Error");
                            }
                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {
                            Functions.logD(Expert.class, Log.getStackTraceString
                                    (retrofitError));
                            if (listener != null) {
                                // Chooses the message by checking connectivity at failure time:
                                // with no network it reports Not connected to internet, and
                                // otherwise Connection Error.
                                if (Functions.isNetworkAvailable(context))
                                    listener.OnExpertRetrievalFailed("Connection Error");
                                else
                                    listener.OnExpertRetrievalFailed("Not connected to " +
                                            "internet");
                            }
                        }
                    }
            );
            // Runs right after the request is queued, not after it finishes, so the listener gets
            // the cached expert, or null when none can be read, while the fetch is in flight.
            if (listener != null) {
                Expert expert = null;
                try {
                    expert = Preferences.getCachedExpert(business.getId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.OnExpertRetrievalStarted(expert);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor; changing one without the other
        // misreads every field after the change.
        dest.writeInt(this.id);
        dest.writeDouble(this.rating);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.picture);
        dest.writeString(this.full_name);
        // The boolean is written as a single byte, 1 or 0.
        dest.writeByte(this.online ? (byte) 1 : (byte) 0);
    }

    public JSONObject getAsJSON() throws JSONException {
        JSONObject expert = new JSONObject();
        expert.put("id", this.id);
        expert.put("ratings", this.rating);
        expert.put("display_name", this.name);
        expert.put("description", this.description);
        expert.put("img", this.picture);
        expert.put("full_name", this.full_name);
        expert.put("online", this.online);
        // next_online and cachedAt are written too, so the JSONObject constructor restores them
        // when it reads a cached expert.
        expert.put("next_online", nextOnline);
        expert.put("cachedAt", this.cachedAt);
        return expert;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    /**
     * Concatenates the double, so a rating of 4 gives 4.0 out of 5 stars.
     */
    public String getRatingText() {
        return getRating() + " out of 5 stars";
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getFullName() {
        return full_name;
    }

    public void setFullName(String full_name) {
        this.full_name = full_name;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }


}
