/*
 * Retrofit interface for pulling tasks, businesses and forms as envelopes, each call given the
 * caller's last sync time as modified_at__gt, plus a raw auto-fill object.
 */
package ai.welraro.android.sdk.data.api;

import ai.welraro.android.sdk.data.local.models.Business;
import ai.welraro.android.sdk.data.local.models.FormModel;
import ai.welraro.android.sdk.data.local.models.TaskModel;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SyncApi {

    @GET("/api/v6.1/tasks/")
    Call<ApiResponse<TaskModel>> fetchTasks(@Query("modified_at__gt") String lastSyncTime
    );

    /**
     * The path already carries format=json, so the two parameters are appended after it.
     */
    @GET("/api/v7/business/?format=json")
    Call<ApiResponse<Business>> fetchBusinesses(
            @Query("modified_at__gt") String lastSyncTime,
            @Query("device_platform") int devicePlatform
    );

    @GET("/v6/auto_fill_details/")
    Call<JsonObject> fetchAutoFillDetails();

    /**
     * activeOnly is sent as active=true or active=false.
     */
    @GET("/api/v6.1/forms/")
    Call<ApiResponse<FormModel>> fetchForms(@Query("modified_at__gt") String lastSyncTime, @Query("active") boolean activeOnly);
}
