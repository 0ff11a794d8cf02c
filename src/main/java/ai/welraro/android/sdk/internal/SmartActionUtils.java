/*
 * Turns a JSON smart-action string into a BaseSmartActionModel with the app-wide Gson instance
 * from AppConfig, then casts the model to a concrete subclass to pull out its lists. Callers must
 * already know the model's concrete type, because a wrong helper throws ClassCastException. The
 * cast helpers only work if the Gson instance produces the matching subclass.
 */
package ai.welraro.android.sdk.internal;

import ai.welraro.android.sdk.data.api.hsl.Actionable;
import ai.welraro.android.sdk.data.api.hsl.BaseSmartActionModel;
import ai.welraro.android.sdk.data.api.model.ButtonModel;
import ai.welraro.android.sdk.data.api.model.TextModel;
import ai.welraro.android.sdk.data.api.model.carousel.CarouselItem;
import ai.welraro.android.sdk.data.api.model.carousel.CarouselModel;
import ai.welraro.android.sdk.util.AppConfig;

import com.google.gson.Gson;

import java.util.List;

public class SmartActionUtils {

    /**
     * Uses the shared Gson from AppConfig, so type adapters registered there decide how the JSON
     * is read.
     */
    public static BaseSmartActionModel parseSmartActionModel(String hsl) {
        Gson gson = AppConfig.getInstance().getGson();
        return deserializeSmartAction(gson, hsl);
    }

    /**
     * Only valid for a ButtonModel; any other model type throws ClassCastException at the cast.
     */
    public static List<Actionable> getButtonItems(BaseSmartActionModel smartActionModel) {
        return ((ButtonModel) smartActionModel).getData().getItems();
    }

    public static List<Actionable> getQuickReplies(BaseSmartActionModel smartActionModel) {
        return ((TextModel) smartActionModel).getData().getQuickRepliesList();
    }

    /**
     * Gson returns null for null or empty input, so callers must handle a null model.
     */
    public static BaseSmartActionModel deserializeSmartAction(Gson gson, String hsl) {
        return gson.fromJson(hsl, BaseSmartActionModel.class);
    }

    public static List<CarouselItem> getCarouselItems(BaseSmartActionModel smartActionModel) {
        return ((CarouselModel) smartActionModel).getData().getCarouselItems();
    }
}
