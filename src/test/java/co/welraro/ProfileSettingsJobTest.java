package co.welraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import ai.welraro.android.sdk.WelraroLib;
import co.welraro.view.activity.ProfileActivity;
import co.welraro.view.activity.SettingsActivity;

/** Profile, settings and web pages, as a signed-up user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsJobTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The backend is started per test, before sign-up, so every test begins with its own
        // server and user.
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        SignedUpUser.signUp(app, "9876500131");
    }

    @After
    public void tearDown() {
        // The MQTT client is closed before the backend stops, so no connection from this test
        // reaches the next test's sign-up.
        ai.welraro.android.sdk.mqtt.MqttConnection.getInstance(app).disconnectClient(true);
        TestBackend.stop();
    }

    @Test
    public void profileShowsTheUserRefusesABadEmailAndSavesEmailAndGender() throws Exception {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, new Intent(app, ProfileActivity.class)).setup().get();
        // Name, phone and email come from the sign-up in setUp; the phone matches the number
        // signed up there.
        assertEquals("Asha Rao", ((TextView) profile.findViewById(R.id.profileUsername)).getText().toString());
        assertEquals("9876500131", ((TextView) profile.findViewById(R.id.profilePhoneText)).getText().toString());
        assertEquals("asha@example.com", ((TextView) profile.findViewById(R.id.profileEmailText)).getText().toString());

        profile.findViewById(R.id.profilePhone).performClick();
        // isShown is true only if the edit box and all its parents are visible.
        assertTrue("the phone row opens its edit box", profile.findViewById(R.id.userPhone).isShown());
        profile.findViewById(R.id.profileEmail).performClick();
        EditText email = profile.findViewById(R.id.userEmail);
        // "asha@" has no domain, so pressing up must show an alert and keep the screen open.
        email.setText("asha@");
        shadowOf(profile).clickMenuItem(android.R.id.home);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(profile.isFinishing());

        email.setText("asha.rao@example.com");
        profile.findViewById(R.id.profileGender).performClick();
        // Item 1 in the gender dialog is the one stored as "Female", as checked at the end.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(profile).clickMenuItem(android.R.id.home);
        // The screen finishes only once both the email and the gender updates succeed, within
        // 10000 ms.
        assertTrue("both updates succeed", TestBackend.idleUntil(profile::isFinishing, 10000));
        assertEquals("asha.rao@example.com", WelraroLib.getUser().getEmail());
        assertEquals("Female", WelraroPrefs.getUserGender(app));
    }

    @Test
    public void aPhotoFromTheGalleryOrTheCameraBecomesTheProfilePhoto() throws Exception {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, new Intent(app, ProfileActivity.class)).setup().get();
        // Registers a handler for each intent so the screen finds an app for the gallery and the
        // camera.
        installed(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"));
        installed(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));

        // Gallery: storage is asked for first, and once allowed the picker opens.
        profile.findViewById(R.id.circularImageView).performClick();
        // Item 1 is the gallery; item 0, used below, is the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The screen asks for storage with request code 2002, which the result below must use too.
        assertEquals(2002, shadowOf(profile).getLastRequestedPermission().requestCode);
        // Robolectric shows no permission dialog, so the grant is recorded in the shadow and the
        // result is delivered by hand.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        profile.onRequestPermissionsResult(2002, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent gallery = shadowOf(profile).getNextStartedActivityForResult().intent;
        // Inserting an empty row gives a real media store URI, whose DATA column holds a file
        // path.
        Uri picked = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("file://" + mediaStorePath(picked), WelraroPrefs.getProfilePhoto(app));

        // Camera: the screen reserves a media store entry for the camera app to fill.
        profile.findViewById(R.id.circularImageView).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The camera returns no data intent; the screen goes by the EXTRA_OUTPUT URI it put in the
        // capture intent.
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals("file://" + mediaStorePath(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), WelraroPrefs.getProfilePhoto(app));
    }

    /** Where the media store keeps the image's file. */
    private String mediaStorePath(Uri image) {
        // The cursor is closed by try-with-resources; only the DATA column is asked for.
        try (Cursor row = app.getContentResolver().query(image, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertNotNull(row.getString(0));
            return row.getString(0);
        }
    }

    /** An app on the device that handles the intent. */
    private void installed(Intent intent) {
        // The package and activity names only need to exist for resolution; nothing is started
        // from them.
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "com.example.photos";
        handler.activityInfo.name = "Photos";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, handler);
    }

    @Test
    public void settingsOpenTermsShareAndStoreTheNotificationSwitch() throws Exception {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, new Intent(app, ProfileActivity.class)).setup().get();
        profile.findViewById(R.id.settings).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), open.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        // The settings fragment is looked up by its container id, R.id.settings.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.settings);
        // The version row shows the version name and, in parentheses, the version code.
        assertEquals("6.23.0 (375)", fragment.findPreference("version").getSummary());
        assertEquals("Share Welraro", fragment.findPreference("share").getTitle());

        click(fragment, fragment.findPreference("tandc"));
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(app.getString(R.string.terms_url), web.getStringExtra("url"));
        click(fragment, fragment.findPreference("share"));
        // No app is registered for the share intent, so the screen shows this toast instead of a
        // chooser.
        assertEquals("Couldn't find any matching app for sharing", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        assertTrue(WelraroLib.isNotificationEnabled());
        // The first row in the notifications category is the switch; one tap turns notifications
        // off both in WelraroPrefs and in the SDK.
        click(fragment, ((PreferenceCategory) fragment.findPreference("notifications")).getPreference(0));
        assertFalse(WelraroPrefs.areNotificationsOn(app));
        assertFalse(WelraroLib.isNotificationEnabled());
    }

    @Test
    public void webPageKeepsItsOwnLinksAndSendsOthersToTheBrowser() {
        Intent open = new Intent(app, WebViewActivity.class).putExtra("url", "https://www.welraro.ai/faq");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        WebView webView = page.findViewById(R.id.webView);
        assertEquals("https://www.welraro.ai/faq", shadowOf(webView).getLastLoadedUrl());
        // false means the WebView loads the link itself, so nothing is started for a link on the
        // help host.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://help.welraro.ai/a"));
        assertNull(shadowOf(app).getNextStartedActivity());
        // true means the link was handled outside the WebView, by starting an ACTION_VIEW intent
        // for the browser.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.org/b"));
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/b", browser.getDataString());
    }

    /** A tap on the preference's row in the settings list. */
    private static void click(PreferenceFragment fragment, Preference preference) {
        // Finds the row whose adapter item is the very same Preference object (compared with ==),
        // clicks it by position and idles the main looper so the click's work runs.
        ListView list = fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(null, i, i);
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        // A preference with no row in the list fails the test and names its key.
        throw new AssertionError("no row for " + preference.getKey());
    }
}
