package co.welraro.sdk.common;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;

import android.net.Uri;

import java.io.File;

/**
 * Request parts shared by the SDK's server calls.
 */
public class API {

    /** Value of the Authorization header: names the client SDK and its version. */
    public static final String AUTHORIZATION = "Client " + co.welraro.sdk.BuildConfig.APPLICATION_ID + "/"
            + co.welraro.sdk.BuildConfig.VERSION_NAME;

    /**
     * Multipart body of an image chat: the user, business and text fields plus the image file at
     * imagePath.
     */
    public static RequestBody getImageChatLogBody(String userId, int businessId, String body, String imagePath, boolean isCustom) {
        File image = new File(imagePath);
        return new MultipartBuilder()
                .type(MultipartBuilder.FORM)
                .addFormDataPart("user_id", userId)
                .addFormDataPart("business_id", String.valueOf(businessId))
                .addFormDataPart("body", body == null ? "" : body)
                .addFormDataPart("is_custom", String.valueOf(isCustom))
                .addFormDataPart("image", image.getName(), RequestBody.create(MediaType.parse("image/jpeg"), image))
                .build();
    }

    /**
     * Link of an assistant's photo on the SDK's server.
     */
    public static String getExpertImageLink(String expertName) {
        return SDKValues.getApiBase() + "/media/experts/" + Uri.encode(expertName) + ".png";
    }
}
