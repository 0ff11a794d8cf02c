/*
 * Opens CLJActivity, the onboarding pager, and checks both ways it leads to OTPActivity. Next
 * moves one page per tap through five pages. On the last page Skip is hidden and Next reads
 * lets_get_started, and only the tap after that starts OTP and finishes the pager. Skip on the
 * first page goes to OTP at once, and no backend is needed.
 */
package co.welraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import co.welraro.signup.clj.CLJActivity;
import co.welraro.signup.otp.OTPActivity;

/** The onboarding pager, five pages, Next and Skip leading to OTP. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    private CLJActivity open() {
        return Robolectric.buildActivity(CLJActivity.class, new Intent(RuntimeEnvironment.getApplication(), CLJActivity.class)).setup().get();
    }

    /**
     * Returns null when no activity has been started since the last read.
     */
    private String nextStarted() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void nextWalksFivePagesThenOpensOtp() {
        CLJActivity clj = open();
        ViewPager pager = clj.findViewById(R.id.pager);
        assertEquals(5, pager.getAdapter().getCount());
        assertTrue(SignUpSteps.texts(clj).contains("Chat with businesses"));
        // page runs from 1 to 4: four taps move from page 0 to the last index, 4.
        for (int page = 1; page < 5; page++) {
            clj.findViewById(R.id.btn_next).performClick();
            // Idling the main looper lets the page change settle before the current item is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals(View.GONE, clj.findViewById(R.id.btn_skip).getVisibility());
        assertEquals(clj.getString(R.string.lets_get_started), ((TextView) clj.findViewById(R.id.btn_next)).getText().toString());
        // Reaching the last page starts nothing; only the next tap does.
        assertNull(nextStarted());
        clj.findViewById(R.id.btn_next).performClick();
        assertEquals(OTPActivity.class.getName(), nextStarted());
        assertTrue(clj.isFinishing());
    }

    @Test
    public void skipOpensOtp() {
        CLJActivity clj = open();
        clj.findViewById(R.id.btn_skip).performClick();
        assertEquals(OTPActivity.class.getName(), nextStarted());
        assertTrue(clj.isFinishing());
    }
}
