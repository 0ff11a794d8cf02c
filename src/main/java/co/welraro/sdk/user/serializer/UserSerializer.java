/*
 * Converts user profile data between Gson JSON objects and User through User's static getters and
 * setters, so the values live at class level rather than in any User instance. serialize copies
 * eight fields into one flat object. deserialize writes back each field that is present, and the
 * next serialize call then sees those values.
 */
package co.welraro.sdk.user.serializer;

import co.welraro.sdk.user.User;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class UserSerializer implements JsonDeserializer<User>, JsonSerializer<User> {

    /**
     * The src argument is never read, so the output reflects whatever User's static state holds at
     * the moment of the call.
     */
    @Override
    public JsonElement serialize(User src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject userJsonObject = new JsonObject();
        userJsonObject.addProperty("gender", User.getUserGender());
        userJsonObject.addProperty("dob", User.getUserDob());
        userJsonObject.addProperty("device", User.getUserDevice());
        userJsonObject.addProperty("city", User.getUserCity());
        userJsonObject.addProperty("address", User.getUserAddress());
        userJsonObject.addProperty("area", User.getUserArea());
        userJsonObject.addProperty("state", User.getUserState());
        userJsonObject.addProperty("pincode", User.getUserPincode());
        return userJsonObject;
    }

    @Override
    public User deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // The cast throws ClassCastException if the element is not a JSON object, for example an
        // array or a bare string.
        JsonObject userJsonObject = (JsonObject) json;
        // A key that is missing or JSON null leaves the earlier static value in place, while
        // getAsString throws on a nested JSON object.
        if (userJsonObject.get("gender") != null && !userJsonObject.get("gender").isJsonNull())
            User.setUserGender(userJsonObject.get("gender").getAsString());
        if (userJsonObject.get("dob") != null && !userJsonObject.get("dob").isJsonNull())
            User.setUserDob(userJsonObject.get("dob").getAsString());
        if (userJsonObject.get("device") != null && !userJsonObject.get("device").isJsonNull())
            User.setUserDevice(userJsonObject.get("device").getAsString());
        if (userJsonObject.get("city") != null && !userJsonObject.get("city").isJsonNull())
            User.setUserCity(userJsonObject.get("city").getAsString());
        if (userJsonObject.get("address") != null && !userJsonObject.get("address").isJsonNull())
            User.setUserAddress(userJsonObject.get("address").getAsString());
        if (userJsonObject.get("area") != null && !userJsonObject.get("area").isJsonNull())
            User.setUserArea(userJsonObject.get("area").getAsString());
        if (userJsonObject.get("state") != null && !userJsonObject.get("state").isJsonNull())
            User.setUserState(userJsonObject.get("state").getAsString());
        // The pincode is kept as text, so a JSON number such as 560001 arrives as "560001" through
        // getAsString.
        if (userJsonObject.get("pincode") != null && !userJsonObject.get("pincode").isJsonNull())
            User.setUserPincode(userJsonObject.get("pincode").getAsString());
        // The returned instance carries no parsed data of its own, so callers must read the values
        // through User's static getters.
        return new User();
    }
}
