package co.welraro.sdk.chat.imageloading;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Full-screen view of one chat image. The image is saved under a name made of the business id and
 * the message time, so saving the same chat image again reuses one file name.
 */
public class ImageViewActivity extends MultiImageViewActivity {

    private static final String INTENT_EXTRA_TIMESTAMP = "intent_extra_timestamp";
    private static final String INTENT_EXTRA_BUSINESS_ID = "intent_extra_business_id";

    public static void launch(Context context, String imageUrl, long timestamp, int businessId) {
        ArrayList<String> imageUrls = new ArrayList<>();
        imageUrls.add(imageUrl);
        Intent intent = intentFor(context, ImageViewActivity.class, imageUrls);
        intent.putExtra(INTENT_EXTRA_TIMESTAMP, timestamp);
        intent.putExtra(INTENT_EXTRA_BUSINESS_ID, businessId);
        context.startActivity(intent);
    }

    @Override
    protected String getImageFileName() {
        return "IMG_" + getIntent().getIntExtra(INTENT_EXTRA_BUSINESS_ID, 0) + "_"
                + getIntent().getLongExtra(INTENT_EXTRA_TIMESTAMP, 0) + ".jpg";
    }
}
