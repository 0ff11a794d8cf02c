/*
 * Runs the app end to end and prints what it shows, rather than asserting. A backend listens for
 * the class, and the environment screen sets the API base. Then the launcher activity and up to
 * eight following screens are built in turn. For each screen, the visible text (or the hint, where
 * the text is empty) is printed and the window is drawn to a PNG under target/screens. The next
 * screen is the activity the app starts by itself within about ten seconds or, failing that, one
 * started by tapping its Next button. waitForNextActivity and tapNext read Robolectric's queue of
 * started intents, so each intent they return is removed from it.
 */
package co.welraro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import co.welraro.environment.SetEnvironmentActivity;
import co.welraro.view.activity.LaunchActivity;

/**
 * The program's host, as a phone would be: the replacement backend up on this machine, the app's
 * stored API base pointed at it through SetEnvironmentActivity (as a developer sets it), the
 * manifest's Application created, then the launcher activity launched and each screen the app
 * goes on to print with its visible text and a screenshot under target/screens.
 * Run by the README's start command; not part of the test suite. The screen is a phone's,
 * 360x640 dp at the default density.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramHost {
    /** Resolved to this machine by the JVM hosts file stubs/hosts (surefire's argLine). */
    static final String ENVIRONMENT = "local";

    @BeforeClass
    public static void startBackend() throws Exception {
        // Listens on port 80, the default HTTP port, together with the server's app MQTT port.
        BackendServer.start(80, BackendServer.APP_MQTT_PORT);
    }

    @AfterClass
    public static void stopBackend() {
        BackendServer.stop();
    }

    @Test
    public void start() throws Exception {
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Activity env = Robolectric.buildActivity(SetEnvironmentActivity.class).setup().get();
        ((EditText) env.findViewById(R.id.et_dev)).setText(ENVIRONMENT);
        // Screen 0 is the environment screen, printed before Set is tapped so the typed value
        // shows.
        show(env, 0);
        env.findViewById(R.id.btn_set).performClick();
        System.out.println("API base: " + WelraroPrefs.getApiBase(env));
        // Takes the activity the Set button starts off the queue, so the launcher loop below does
        // not mistake it for its own next screen.
        waitForNextActivity();

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = Robolectric.buildActivity(LaunchActivity.class, launch).setup().get();
        // Shows at most eight screens after the launcher; the loop also stops when neither waiting
        // nor tapping Next yields a new activity.
        for (int step = 1; screen != null && step <= 8; step++) {
            show(screen, step);
            Intent next = waitForNextActivity();
            if (next == null) {
                // Only a screen that starts nothing by itself within the wait is tapped, such as
                // an onboarding page.
                next = tapNext(screen);
            }
            if (next == null) {
                break;
            }
            screen = start(next);
        }
    }

    /**
     * Builds whichever activity class the intent names and runs its full setup. It throws
     * ClassNotFoundException if that class cannot be loaded, and ClassCastException if the class
     * is not an Activity.
     */
    static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Where a screen waits for the user, taps its Next button page by page, as a person would. */
    static Intent tapNext(Activity screen) {
        View button = screen.findViewById(R.id.btn_next);
        // Stops after five taps, or at once when the screen has no btn_next TextView; findViewById
        // then returns null, which fails the instanceof test.
        for (int tap = 0; button instanceof TextView && tap < 5; tap++) {
            System.out.println("   (tap " + ((TextView) button).getText() + ")");
            button.performClick();
            // Runs the work the click posted before checking, since a page change may start the
            // next activity through the looper.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    static Intent waitForNextActivity() throws InterruptedException {
        // Polls 200 times with 50 ms sleeps, about ten seconds in all, which gives work running
        // off the main looper, such as network calls, time to post back.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    static void show(Activity activity, int step) {
        // Flushes pending layout and posted work, so the text read reflects the current screen.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectText(root, texts);
        System.out.println("== Screen " + step + ": " + activity.getClass().getName());
        for (String text : texts) {
            System.out.println("   " + text);
        }
        try {
            // Measures and lays out the decor view at the display's pixel size so it has bounds to
            // draw into the bitmap.
            int width = root.getResources().getDisplayMetrics().widthPixels;
            int height = root.getResources().getDisplayMetrics().heightPixels;
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            // Files are named by step and simple class name, e.g. 3-OTPActivity.png; a later run
            // writes over the same names.
            File file = new File(dir, step + "-" + activity.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   (screenshot " + file + ")");
        } catch (Exception | LinkageError e) {
            System.out.println("   (no screenshot: " + e + ")");
        }
    }

    static void collectText(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Text takes precedence over hint; an empty field that has a hint is listed as the
            // hint in brackets.
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            } else if (hint != null && hint.length() > 0) {
                texts.add("[" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), texts);
            }
        }
    }
}
