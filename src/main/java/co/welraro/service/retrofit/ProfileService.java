package co.welraro.service.retrofit;

import com.google.gson.JsonObject;

import i.b_2;
import i.y.a_2;
import i.y.l;
import i.y.p;

public interface ProfileService {

    @l(POST_CONTACT_BATCH)
    b_2<JsonObject> uploadContacts(@a_2 JsonObject body);

    /**
     * The {user_id} placeholder in POST_USER_DETAIL matches the name given to userID's annotation.
     */
    @l(POST_USER_DETAIL)
    b_2<JsonObject> updateUserDetails(@p("user_id") String userID, @a_2 JsonObject body);

    /**
     * Unlike the other paths here, this one has no leading slash.
     */
    String POST_CONTACT_BATCH = "v6/contacts/";
    String POST_USER_DETAIL = "/v6/user_details/{user_id}/";
}
