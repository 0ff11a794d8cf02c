/*
 * Retrofit interface with two overloads that POST to the same logging endpoint, one as multipart
 * with an image file and one as a JSON body; both return their result asynchronously.
 */
package co.welraro.sdk.retrofitServices;

import com.google.gson.JsonArray;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;

public interface LogWithServer {

    @Multipart
    @POST("/v6/log_message_sent_from_user/")
    public void sendMessage(@Header("Authorization") String authKey,
                            @Part("image") TypedFile image,
                            @Part("user_id") String user_id,
                            @Part("business_id") int business_id,
                            @Part("body") String body,
                            Callback<JsonArray> callback);

    /**
     * JSON variant: the converter serializes the map, so its keys become the body's field names.
     */
    @POST("/v6/log_message_sent_from_user/")
    public void sendMessage(@Header("Authorization") String authKey,
                            @Body HashMap<String, Object> body,
                            Callback<JsonArray> callback);

}
