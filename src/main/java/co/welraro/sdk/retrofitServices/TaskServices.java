/*
 * Retrofit interface with two blocking calls that return task lists wrapped in ApiResponse.
 */
package co.welraro.sdk.retrofitServices;

import ai.welraro.android.sdk.data.api.ApiResponse;
import co.welraro.sdk.database.Task;

import com.google.gson.JsonObject;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Query;

public interface TaskServices {
    /**
     * Filters by modification time and by the owning business's via name through the query values.
     */
    @GET("/api/v6/tasks/")
    ApiResponse<Task> getTaskList(@Header("Authorization") String authKey,
                                  @Query("modified_at__gt") String modifiedAtGt,
                                  @Query("business__via_name") String businessViaName);

    /**
     * POSTs a JSON body yet returns the same ApiResponse of tasks as the GET above, running on the
     * calling thread.
     */
    @POST("/user_interests/")
    ApiResponse<Task> getTaskWithFavourites(@Header("Authorization") String authKey, @Body JsonObject body);
}
