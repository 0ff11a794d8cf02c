package ai.welraro.android.sdk.data.api;

import ai.welraro.android.sdk.data.local.models.Business;
import ai.welraro.android.sdk.data.local.models.FormModel;
import ai.welraro.android.sdk.data.local.models.TaskModel;

import com.google.gson.JsonObject;

import i.b_2;
import i.y.e_2;
import i.y.q;

/**
 * Sync endpoints with differing version prefixes. Keep each path exactly as the server expects.
 */
public interface SyncApi {

    @e_2("/api/v6.1/tasks/")
    b_2<ApiResponse<TaskModel>> fetchTasks(@q("modified_at__gt") String lastSyncTime
    );

    /**
     * This path already embeds format=json in its query string.
     */
    @e_2("/api/v7/business/?format=json")
    b_2<ApiResponse<Business>> fetchBusinesses(
            @q("modified_at__gt") String lastSyncTime,
            @q("device_platform") int devicePlatform
    );

    /**
     * Takes no arguments and returns raw JSON, so callers read the fields themselves.
     */
    @e_2("/v6/auto_fill_details/")
    b_2<JsonObject> fetchAutoFillDetails();

    @e_2("/api/v6.1/forms/")
    b_2<ApiResponse<FormModel>> fetchForms(@q("modified_at__gt") String lastSyncTime, @q("active") boolean activeOnly);
}
