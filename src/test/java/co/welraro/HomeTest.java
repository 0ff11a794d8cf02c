/*
 * Signs up a user against the test backend, opens InboxActivity and checks what the home list
 * shows and where taps lead. A channel row and a banner item both start WelraroMessagingActivity
 * for the same business, and the profile button opens ProfileActivity. A second test swaps in
 * PuneGeocoder so that any location fix resolves to Pune, and registers a handler for a pending
 * deep link, which the inbox must start and then clear. The backend is started once for the class,
 * so both tests share it, each with its own phone number.
 */
package co.welraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.data.local.DataHelper;
import co.welraro.inbox.InboxActivity;
import co.welraro.messaging.WelraroMessagingActivity;
import co.welraro.view.activity.ProfileActivity;

/** The home screen of a signed-up user, as InboxActivity.start opens it. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Runs once for the class, so both tests use one backend and each signs up a different number.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.start();
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop();
    }

    @Test
    public void signedUpUserSeesChannelsAndBannersAndTapsThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignedUpUser.signUp(app, "9800000061");
        InboxActivity home = Robolectric.buildActivity(InboxActivity.class, new Intent(app, InboxActivity.class)).setup().get();
        RecyclerView list = home.findViewById(ai.welraro.android.sdk.extensions.R.id.messageHistoryListView);
        // the return to the foreground syncs the banners; their row leads the two channels
        assertTrue(TestBackend.idleUntil(() -> list.getChildCount() == 3, 10000));

        // Index 2 is the second channel, because index 0 holds the banner row.
        View channel = list.getChildAt(2);
        assertEquals("Pizza Place", text(channel, ai.welraro.android.sdk.extensions.R.id.tv_businessName));
        assertEquals("Order pizza", text(channel, ai.welraro.android.sdk.extensions.R.id.tv_lastMessage));
        channel.performClick();
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(WelraroMessagingActivity.class.getName(), chat.getComponent().getClassName());
        // The -1 default makes this fail if the business id extra is missing.
        assertEquals(DataHelper.getBusiness("pizzaplace").getId(), chat.getIntExtra("intent_extra_key_business_id", -1));

        // The banner row holds its own nested RecyclerView, and the test taps that list's first
        // item.
        RecyclerView banners = list.getChildAt(0).findViewById(ai.welraro.android.sdk.extensions.R.id.rv_banner_items);
        banners.getChildAt(0).performClick();
        Intent bannerChat = shadowOf(app).getNextStartedActivity();
        // The two defaults differ (-1 and -2), so the check cannot pass when both intents lack the
        // extra.
        assertEquals(chat.getIntExtra("intent_extra_key_business_id", -1), bannerChat.getIntExtra("intent_extra_key_business_id", -2));
        // A banner tap also carries a preset message for the chat, here "menu".
        assertEquals("menu", bannerChat.getStringExtra("intent_extra_key_message"));

        home.findViewById(R.id.profile_parent).performClick();
        assertEquals(ProfileActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** The platform geocoder, answering with one address in Pune. */
    @Implements(Geocoder.class)
    public static class PuneGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.ENGLISH);
            address.setLocality("Pune");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = PuneGeocoder.class)
    public void locationFixStoresTheCityAndAPendingDeepLinkOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignedUpUser.signUp(app, "9800000062");
        // Robolectric's package manager resolves nothing by itself, so ProfileActivity is
        // registered below as the handler for this link.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("welraro://profile"));
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = app.getPackageName();
        handler.activityInfo.name = ProfileActivity.class.getName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(link, handler);
        DeepLinkHolder.INSTANCE.buildDeepLink("profile", null);

        InboxActivity home = Robolectric.buildActivity(InboxActivity.class, new Intent(app, InboxActivity.class)).setup().get();
        assertEquals(Uri.parse("welraro://profile"), shadowOf(app).getNextStartedActivity().getData());
        // After the inbox starts the link, the holder is empty, so the link does not open a second
        // time.
        assertNull(DeepLinkHolder.INSTANCE.getDeepLinkUri());

        // The provider name and coordinates don't matter to the shadowed geocoder; any fix
        // resolves to Pune.
        Location fix = new Location("fused");
        fix.setLatitude(18.52);
        fix.setLongitude(73.85);
        home.onLocationChanged(fix);
        // The city is read straight from the SDK's WELRARO_APP_PREFERENCES file under
        // prefs_key_user_city, with up to 5000 ms for it to be written.
        assertTrue(TestBackend.idleUntil(() -> "Pune".equals(WelraroLib.getAppContext().getSharedPreferences("WELRARO_APP_PREFERENCES",
                Context.MODE_PRIVATE).getString("prefs_key_user_city", null)), 5000));
        assertNotNull(ai.welraro.android.sdk.location.LocationUtils.getCurrentLocation());
    }

    /**
     * Throws ClassCastException if the view with that id is not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
