/*
 * Builds analytics payloads for taps on a carousel and on its call-to-action buttons. Each map
 * goes to AnalyticsManager.sendEvent under a fixed event name.
 */
package ai.welraro.android.sdk.messaging.viewholder;

import ai.welraro.android.sdk.AnalyticsManager;
import ai.welraro.android.sdk.data.api.hsl.Actionable;

import java.util.HashMap;
import java.util.Map;

class CarouselAnalytics {

    /**
     * Position is stored as a string while CTA_Position stays a boxed int, so the two index keys
     * reach the analytics layer with different types.
     */
    static void sendCarouselCtaTapped(String cardTitle, int position, String typeOfView,
            String ctaDestination, int index, String ctaName) {
        Map<String, Object> eventData = new HashMap<>();
        eventData.put("Source", cardTitle);
        eventData.put("Position", String.valueOf(position));
        eventData.put("Channel_Name", typeOfView);
        eventData.put("CTA_Destination", toDestination(ctaDestination));
        eventData.put("CTA_Position", index);
        eventData.put("CTA_Name", ctaName);

        AnalyticsManager.sendEvent("Carousel_CTA_Tapped", eventData);
    }

    static void sendCarouselTapped(int position, String cardTitle, String ctaDeeplink) {
        Map<String, Object> eventData = new HashMap<>();
        eventData.put("Position", String.valueOf(position));
        eventData.put("Channel_Name", cardTitle);
        eventData.put("CTA_Destination", toDestination(ctaDeeplink));

        AnalyticsManager.sendEvent("Carousel_Tapped", eventData);
    }

    /**
     * Maps only the name of Actionable.Uri.CAROUSEL_DETAIL to "Carousel_Detail" and gives null for
     * any other value. A null argument throws NullPointerException from equals.
     */
    private static String toDestination(String data) {
        String destination = null;
        if (data.equals(Actionable.Uri.CAROUSEL_DETAIL.name())) {
            destination = "Carousel_Detail";
        }
        return destination;
    }
}
