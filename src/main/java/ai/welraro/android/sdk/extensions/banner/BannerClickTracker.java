/*
 * Records a tap on a banner as an analytics event, then performs the banner's action. track is the
 * entry point: it drops taps that come within one second of the last accepted one, sends
 * "Banner_Tapped" with the banner's details, and then calls openBannerAction. The screen name is
 * fixed per instance, and one lastClickTime is shared by every banner the instance tracks.
 */
package ai.welraro.android.sdk.extensions.banner;

import ai.welraro.android.sdk.AnalyticsManager;
import ai.welraro.android.sdk.Router;
import ai.welraro.android.sdk.data.api.hsl.Actionable;
import ai.welraro.android.sdk.data.api.hsl.LaunchBotPayload;
import ai.welraro.android.sdk.data.api.hsl.LinkPayload;
import ai.welraro.android.sdk.extensions.R;
import ai.welraro.android.sdk.extensions.data.models.BannerItem;
import ai.welraro.android.sdk.util.ValidationUtils;
import co.welraro.WebViewActivity;

import android.app.Activity;

import java.util.HashMap;

public class BannerClickTracker {
    private final String screenName;
    /**
     * Time of the last accepted tap in milliseconds; it starts at 0, so the first tap always
     * passes the one-second check.
     */
    private long lastClickTime;

    public BannerClickTracker(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Acts only on APP_ACTION actionables whose uri is LINK or LAUNCH_CHANNEL_WITH_BOT. Any other
     * type or uri, a null payload or an empty link URL does nothing. The payload is cast according
     * to the uri, so each uri must carry its matching payload class.
     */
    private void openBannerAction(Activity activity, BannerItem bannerItem, String source) {
        Actionable actionables = bannerItem.getActionables();

        if (actionables.getType() == Actionable.ActionType.APP_ACTION) {
            if (actionables.getUri() == Actionable.Uri.LINK) {
                LinkPayload payload = (LinkPayload) actionables.getPayload();
                String url = payload != null ? payload.getUrl() : null;

                if (ValidationUtils.notNullNonEmpty(url)) {
                    WebViewActivity.launch(activity, url);
                }
            } else if (actionables.getUri() == Actionable.Uri.LAUNCH_CHANNEL_WITH_BOT) {
                LaunchBotPayload payload = (LaunchBotPayload) actionables.getPayload();
                if (payload != null) {
                    Router.launchChannelAndTriggerBot(activity,
                            payload.getViaName(),
                            payload.getGogoMessage(),
                            payload.getGogoMessageType(),
                            source);
                }
            }
        }
    }

    public void track(Activity activity, BannerItem item, String position) {
        // ignore rapid clicks
        long currentTime = System.currentTimeMillis();
        // Example: with a tap accepted at 10000 ms, a tap at 10600 gives 600 and is ignored, while
        // a tap at 11000 gives 1000 and is accepted.
        if (currentTime - lastClickTime < 1000) {
            return;
        }

        // Set before the business-name check, so a tap on a banner with no business name still
        // starts a new one-second window and blocks the next tap.
        lastClickTime = currentTime;
        String channelName = item.getBusinessName();

        // don't track if channel is null
        if (ValidationUtils.notNullNonEmpty(channelName)) {
            // create analytics data
            HashMap<String, Object> data = new HashMap<>();
            data.put("Banner_ID", String.valueOf(item.getBannerId()));
            data.put("Channel_Name", channelName);
            data.put("Banner_Position", position);
            data.put("Banner_Name", item.getBannerName());
            data.put("Screen_Name", screenName);
            data.put("Banner_Type", item.getBannerTypeName());

            // track the analytics event
            AnalyticsManager.sendEvent("Banner_Tapped", data);

            // The source is "Banner" when this tracker's screen name equals the inbox screen-name
            // string resource, otherwise "Offer"; only the bot-launch path passes it on to Router.
            String source = screenName.equals(activity.getString(R.string.welraro_analytics_screen_name_inbox))
                    ? "Banner" : "Offer";
            openBannerAction(activity, item, source);
        }
    }
}
