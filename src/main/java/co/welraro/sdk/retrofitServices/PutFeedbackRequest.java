/*
 * Retrofit interface with one asynchronous POST that sends a FeedbackBody, serialized by the
 * RestAdapter's converter, and hands the parsed FeedbackResponse to the callback.
 */
package co.welraro.sdk.retrofitServices;

import co.welraro.sdk.retrofitTypes.FeedbackBody;
import co.welraro.sdk.retrofitTypes.FeedbackResponse;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.POST;

public interface PutFeedbackRequest {
    @POST("/api/v6/app_feedback/")
    public void postFeedback(@Header("Authorization") String authKey,
                             @Body FeedbackBody body,
                             Callback<FeedbackResponse> response);
}
