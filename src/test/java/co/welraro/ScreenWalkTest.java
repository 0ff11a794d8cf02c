/*
 * Walks a new user from the launcher through onboarding, phone and OTP sign-up, profile entry, the
 * inbox, a chat, the profile and settings, using only touches. tap sends a down and an up event to
 * the window at a control's centre, after onScreen and topmost confirm the control is shown,
 * sized, inside the window and not covered. next takes each intent the app starts, checks its
 * activity class, builds it through ProgramHost.start and runs controlsOnScreen over its view
 * tree. The backend is shared for the class; the test itself points the app at it.
 */
package co.welraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import backend.BackendServer;
import co.welraro.inbox.InboxActivity;
import co.welraro.messaging.WelraroMessagingActivity;
import co.welraro.signup.UserProfileActivity;
import co.welraro.signup.clj.CLJActivity;
import co.welraro.signup.otp.OTPActivity;
import co.welraro.view.activity.LaunchActivity;
import co.welraro.view.activity.ProfileActivity;
import co.welraro.view.activity.SettingsActivity;

/**
 * The screens on a phone of 360x740 dp, as a new user meets them from the launcher: each step is a
 * touch at the middle of a control (a list row and a dialog's button too), which must be on the screen with a size and not covered; every
 * control on each screen reached is on the screen with a size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenWalkTest {
    private static final String PHONE = "9876500091";
    private Application app;

    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.start();
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop();
    }

    @Test
    public void newUserReachesEachScreenByTouch() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestBackend.pointAppAtIt(app);
        // The launcher is only set up; the activity it starts is what next reads.
        Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        Activity onboarding = next(CLJActivity.class);
        // On pages 1 to 4, each tap on Next must move the pager one page; the fifth tap leaves
        // onboarding.
        for (int page = 1; page < 5; page++) {
            tap(onboarding.findViewById(R.id.btn_next));
            assertEquals(page, ((ViewPager) onboarding.findViewById(R.id.pager)).getCurrentItem());
            controlsOnScreen(onboarding);
        }
        tap(onboarding.findViewById(R.id.btn_next));

        Activity otp = next(OTPActivity.class);
        ((EditText) otp.findViewById(R.id.phonenumber_et)).setText(PHONE);
        tap(otp.findViewById(R.id.sign_up_btn));
        // Waits until the server has issued a code for the phone and the screen shows its code
        // field.
        assertTrue(TestBackend.idleUntil(() -> BackendServer.lastOtp(PHONE) != null && otp.findViewById(R.id.otpnumber_et) != null, 5000));
        controlsOnScreen(otp);
        ((EditText) otp.findViewById(R.id.otpnumber_et)).setText(BackendServer.lastOtp(PHONE));
        tap(otp.findViewById(R.id.confirm_btn));
        // the code is accepted after the tick's 800 ms on the looper's clock
        TestBackend.idleForUntil(otp::isFinishing);

        Activity signUp = next(UserProfileActivity.class);
        ((EditText) signUp.findViewById(R.id.name)).setText("Asha Rao");
        ((EditText) signUp.findViewById(R.id.email)).setText("asha@example.com");
        tap(signUp.findViewById(R.id.submit_btn));

        Activity home = next(InboxActivity.class);
        RecyclerView channels = home.findViewById(ai.welraro.android.sdk.extensions.R.id.messageHistoryListView);
        // Waits for three rows in the channel list before touching the second one.
        assertTrue(TestBackend.idleUntil(() -> channels.getChildCount() == 3, 10000));
        controlsOnScreen(home);
        // getChildAt(1) is the second row laid out, touched at its centre like any other control.
        tap(channels.getChildAt(1));
        Activity chat = next(WelraroMessagingActivity.class);
        ((EditText) chat.findViewById(R.id.messageEditText)).setText("hello");
        tap(chat.findViewById(R.id.sendMessage));
        // The server's reply, which greets the name given at sign-up, must appear in the chat.
        assertTrue(TestBackend.idleUntil(() -> SignUpSteps.texts(chat).contains("Hello Asha Rao! How can I help you today?"), 5000));
        controlsOnScreen(chat);

        // home is still the inbox built earlier; its profile control is touched directly.
        tap(home.findViewById(R.id.profile_parent));
        Activity profile = next(ProfileActivity.class);
        tap(profile.findViewById(R.id.profileDob));
        // Confirms the date dialog without changing it, so the birth date shown must be today.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Calendar today = Calendar.getInstance();
        // Calendar months are zero-based, hence the + 1; day and month are not zero-padded, giving
        // strings such as 5-3 followed by the year.
        assertEquals(today.get(Calendar.DAY_OF_MONTH) + "-" + (today.get(Calendar.MONTH) + 1) + "-" + today.get(Calendar.YEAR),
                ((TextView) profile.findViewById(R.id.profileDobText)).getText().toString());
        tap(profile.findViewById(R.id.settings));
        next(SettingsActivity.class);
    }

    /** The screen the last touch opened, started as the system would start it, with its controls checked. */
    private Activity next(Class<? extends Activity> expected) throws Exception {
        // Waits up to 10000 for the intent the last touch started; the assertions name the
        // expected screen if it fails.
        Intent intent = SignUpSteps.nextStarted(10000);
        assertNotNull("a touch opens " + expected.getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Builds and resumes the activity the intent names, in the same way ProgramHost walks its
        // screens.
        Activity screen = ProgramHost.start(intent);
        controlsOnScreen(screen);
        return screen;
    }

    /** A finger on the middle of the control: it must be shown, sized, on the screen and the topmost view there. */
    static void tap(View control) {
        shadowOf(Looper.getMainLooper()).idle();
        View window = control.getRootView();
        String name = name(control);
        // The position comes from getLocationInWindow, so x and y are window coordinates, which is
        // what dispatchTouchEvent on the root view takes.
        int[] at = onScreen(name, control);
        // Example: a control at 20,100 that is 80 wide and 40 high is touched at 60,120.
        float x = at[0] + control.getWidth() / 2f;
        float y = at[1] + control.getHeight() / 2f;
        View top = topmost(window, (int) x, (int) y);
        // Climbs from the hit view towards the control; reaching a parent that is not a View means
        // the control is not an ancestor of the hit view, so something else covers it.
        for (View v = top; v != control; v = (View) v.getParent()) {
            assertTrue(name + " is covered by " + top, v.getParent() instanceof View);
        }
        // Down and up share one down time and are 50 ms apart, a short press.
        long time = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idles so the click handler, and any activity start it posts, have run before the caller
        // looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String name(View view) {
        // A view without an id is named by its toString in failure messages.
        return view.getId() == View.NO_ID ? view.toString() : view.getResources().getResourceEntryName(view.getId());
    }

    private static int[] onScreen(String name, View control) {
        View window = control.getRootView();
        int[] at = new int[2];
        control.getLocationInWindow(at);
        assertTrue(name + " is shown", control.isShown());
        assertTrue(name + " has a size", control.getWidth() > 0 && control.getHeight() > 0);
        // The whole control must fit within the root view; for example, a 40-pixel-high control at
        // y 700 fails in a 720-pixel-high window.
        assertTrue(name + " is on the screen", at[0] >= 0 && at[1] >= 0
                && at[0] + control.getWidth() <= window.getWidth() && at[1] + control.getHeight() <= window.getHeight());
        return at;
    }

    /** Every control a person can touch on the screen, scrolled content aside, is on the screen with a size. */
    static void controlsOnScreen(Activity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        controlsOnScreen(screen.getWindow().getDecorView());
    }

    private static void controlsOnScreen(View view) {
        // A view that is not VISIBLE hides its subtree, so the whole subtree is skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only clickable views must be on screen; labels and layouts are not checked.
        if (view.isClickable()) {
            onScreen(name(view), view);
        }
        // Children of scrolling containers are not checked, since their content can lie off screen
        // until scrolled.
        boolean scrolls = view instanceof RecyclerView || view instanceof ViewPager || view instanceof AbsListView || view instanceof ScrollView;
        if (view instanceof ViewGroup && !scrolls) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                controlsOnScreen(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The topmost view that draws or takes touches at a point of the window. */
    private static View topmost(View view, int x, int y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // A point outside the view, or a view that is not VISIBLE, gives null, so the parent goes
        // on to its other children.
        if (view.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            // Children are tried from last to first, because later children draw on top of earlier
            // ones.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View child = topmost(((ViewGroup) view).getChildAt(i), x, y);
                if (child != null) {
                    return child;
                }
            }
            // A group counts as the hit only if it draws a background or takes clicks; otherwise
            // the touch passes through it.
            return view.getBackground() != null || view.isClickable() ? view : null;
        }
        // A leaf view under the point is the hit, whatever it draws.
        return view;
    }
}
