package ai.welraro.android.sdk;

import androidx.annotation.Keep;

/**
 * Interface that clients implement to provide the data required by the library.
 * <p>
 * The clients just have to implement the method getClientSetupData to return the InitData object.
 * */
@Keep
public interface InitDataCallback {

    /**
     * Return an object from InitData.Builder.build(), which throws without an image loader.
     */
    InitData getClientSetupData();
}
