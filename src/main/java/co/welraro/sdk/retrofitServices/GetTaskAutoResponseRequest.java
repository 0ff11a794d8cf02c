/*
 * Retrofit interface with one asynchronous GET for a task's auto response; the numeric task id
 * fills the path, the user id is a query value, and a JSON array reaches the callback.
 */
package co.welraro.sdk.retrofitServices;

import com.google.gson.JsonArray;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Path;
import retrofit.http.Query;

public interface GetTaskAutoResponseRequest {

    @GET("/v6/taskresponse/{task_id}/")
    public void getTaskAutoResponse(@Header("Authorization") String authKey,
                                    @Path("task_id") int task_id,
                                    @Query("user_id") String userId,
                                    Callback<JsonArray> callback);
}
