/*
 * Drives SetEnvironmentActivity through a blank prefix, which is refused, and then the prefix
 * "qa", which is accepted. It checks that the accepted base is written to WelraroPrefs and handed
 * to WelraroLib, and that the screen finishes and starts CLJActivity. It then imitates the next
 * start: the SDK is initialised on the built-in ApiConfig.baseUrl, and running the Application's
 * onCreate must bring back the stored base.
 */
package co.welraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ai.welraro.android.sdk.WelraroLib;
import co.welraro.environment.SetEnvironmentActivity;
import co.welraro.signup.clj.CLJActivity;

/** The environment switch stores the API base, re-initialises the SDK and opens onboarding; the next start keeps it. */
@RunWith(RobolectricTestRunner.class)
public class EnvironmentJobTest {
    @Test
    public void customPrefixIsStoredUsedAndKeptOnTheNextStart() throws Exception {
        ai.welraro.android.sdk.NewProcess.reset();
        WelraroApplication app = (WelraroApplication) RuntimeEnvironment.getApplication();
        SetEnvironmentActivity screen = Robolectric.buildActivity(SetEnvironmentActivity.class).setup().get();
        screen.findViewById(R.id.btn_set).performClick();
        assertTrue("a blank prefix is refused", ShadowToast.getTextOfLatestToast().startsWith("Easy there"));
        // A refused prefix leaves the stored base empty, so nothing is written before the input
        // passes the check.
        assertEquals("", WelraroPrefs.getApiBase(app));

        ((EditText) screen.findViewById(R.id.et_dev)).setText("qa");
        screen.findViewById(R.id.btn_set).performClick();
        assertEquals("http://qa.service.example", WelraroPrefs.getApiBase(app));
        assertEquals("http://qa.service.example", WelraroLib.getBaseUrl());
        assertTrue(TestBackend.idleUntil(screen::isFinishing, 10000));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(CLJActivity.class.getName(), next.getComponent().getClassName());

        // The next start: a new process begins on the built-in base until the Application reads the stored one.
        WelraroLib.init(AppLifecycleTracker.getInstance().createInitData(app, ApiConfig.baseUrl));
        app.onCreate();
        assertEquals("http://qa.service.example", WelraroLib.getBaseUrl());
    }
}
