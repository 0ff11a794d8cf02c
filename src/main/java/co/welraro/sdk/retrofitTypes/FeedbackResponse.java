package co.welraro.sdk.retrofitTypes;

/**
 * Has no fields, so every key of the response body is dropped during parsing.
 */
public class FeedbackResponse {
    /**
     * Retrofit builds this class from the response with Gson;
     * no fields of the response are read.
     * */
}
