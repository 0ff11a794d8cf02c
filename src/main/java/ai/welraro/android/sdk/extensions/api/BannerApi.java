/*
 * Retrofit declarations that fetch banners and actions for active reminders as raw JSON, and
 * download any absolute URL as a raw body, which reminder audio uses.
 */
package ai.welraro.android.sdk.extensions.api;

import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import java.util.Map;

public interface BannerApi {

  @GET("/api/v7/get_banners/")
  Call<JsonObject> getBanners(@QueryMap Map<String, Object> queries);

  @GET("/api/v7/get_action_for_active_reminders/")
  Call<JsonObject> getActiveReminderActions();

  @GET
  Call<ResponseBody> downloadFile(@Url String audioUrl);
}
