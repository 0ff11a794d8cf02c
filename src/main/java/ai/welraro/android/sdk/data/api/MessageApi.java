package ai.welraro.android.sdk.data.api;

import com.google.gson.JsonArray;

import i.b_2;
import i.y.a_2;
import i.y.e_2;
import i.y.l;
import i.y.p;
import i.y.q;

import java.util.HashMap;

public interface MessageApi {

    /**
     * The {business_id} placeholder name must match the string on businessId.
     */
    @e_2("/v6/get_custom_message_for_business/{business_id}/")
    b_2<JsonArray> fetchCustomMessages(
            @p("business_id") int businessId,
            @q("msg_type") String messageType
    );

    @e_2("/api/v7.1/get_unreceived_messages/")
    b_2<JsonArray> fetchUnreceivedMessages(
            @q("time_since") long timeSince,
            @q("message_id") long messageId
    );

    @e_2("/v6/get_push_message/{push_id}/")
    b_2<JsonArray> fetchPushMessage(
            @p("push_id") String pushId
    );

    /**
     * The body is a loose map, so its keys and value types are not checked here.
     */
    @l("/v6/log_message_sent_from_user/")
    b_2<JsonArray> logSentMessage(@a_2 HashMap<String, Object> body);

}
