/*
 * Exercises OTPActivity against the test backend. A phone number is submitted, the server's code
 * is read back through BackendServer.lastOtp, and the code is either typed or delivered in an SMS
 * Retriever broadcast. A code counts as verified when UserProfileActivity is started. Other tests
 * cover an invalid number refused on the screen, one phone-number screen after recreation, wrong
 * codes, a resend, and the limit message, after which a fresh code still verifies. openOtp builds
 * a new OTPActivity before each test, while the backend lasts for the whole class.
 */
package co.welraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import backend.BackendServer;
import co.welraro.signup.UserProfileActivity;
import co.welraro.signup.otp.OTPActivity;

/** Phone number and OTP against the server, typed, read from SMS, resent, refused. */
@RunWith(RobolectricTestRunner.class)
public class OtpTest {
    /**
     * Both fields are set again before each test in openOtp.
     */
    private Application app;
    private OTPActivity otp;

    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.start();
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop();
    }

    @Before
    public void openOtp() {
        app = RuntimeEnvironment.getApplication();
        // The app is pointed at the backend before the screen is built, so the screen's requests
        // reach it.
        TestBackend.pointAppAtIt(app);
        otp = Robolectric.buildActivity(OTPActivity.class, new Intent(app, OTPActivity.class)).setup().get();
    }

    /** Submits the number and waits for the server's code; returns it. */
    private String submitPhone(String phone) throws InterruptedException {
        ((EditText) otp.findViewById(R.id.phonenumber_et)).setText(phone);
        otp.findViewById(R.id.sign_up_btn).performClick();
        // Allows up to 5000 ms for the backend to record a code for this number.
        assertTrue(TestBackend.idleUntil(() -> BackendServer.lastOtp(phone) != null, 5000));
        return BackendServer.lastOtp(phone);
    }

    private void typeCode(String code) {
        ((EditText) otp.findViewById(R.id.otpnumber_et)).setText(code);
        otp.findViewById(R.id.confirm_btn).performClick();
    }

    /** The tick's 800 ms pass on the looper's clock until the profile screen opens. */
    private boolean verified() throws InterruptedException {
        // A one-element array lets the lambda pass the started intent out.
        Intent[] next = new Intent[1];
        TestBackend.idleUntil(() -> {
            // Each poll moves the main looper's clock on by 100 ms, so the 800 ms tick passes
            // after about eight polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return (next[0] = shadowOf(app).getNextStartedActivity()) != null;
        }, 5000);
        // If another screen starts, or none starts within 5000 ms, the code does not count as
        // verified.
        return next[0] != null && next[0].getComponent().getClassName().equals(UserProfileActivity.class.getName());
    }

    private boolean shows(String text) throws InterruptedException {
        return TestBackend.idleUntil(() -> SignUpSteps.texts(otp).contains(text), 5000);
    }

    @Test
    public void validNumberGetsCodeThatVerifies() throws Exception {
        EditText phone = otp.findViewById(R.id.phonenumber_et);
        phone.setText("3123456789");
        otp.findViewById(R.id.sign_up_btn).performClick();
        // The number is refused on the screen without a request, and the field's error shows
        // error_invalid_phone_number.
        assertEquals(otp.getString(R.string.error_invalid_phone_number), String.valueOf(phone.getError()));

        String code = submitPhone("9876500011");
        typeCode(code);
        assertTrue(verified());
        assertTrue(WelraroPrefs.isOptVerified(app));
        // The verified code is kept as the auth code.
        assertEquals(code, WelraroPrefs.getAuthCode(app));
    }

    @Test
    public void turningThePhoneKeepsOnePhoneNumberScreen() {
        // recreate rebuilds the activity as a rotation would; the container must then hold one
        // child, not a second copy of the fragment.
        ActivityController<OTPActivity> turned = Robolectric.buildActivity(OTPActivity.class, new Intent(app, OTPActivity.class)).setup().recreate();
        assertEquals(1, ((ViewGroup) turned.get().findViewById(R.id.fragment_container)).getChildCount());
    }

    @Test
    public void codeFromSmsRetrieverVerifies() throws Exception {
        String code = submitPhone("9876500012");
        Bundle extras = new Bundle();
        extras.putParcelable(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        // The code is set inside surrounding text, so the activity has to pick it out of the
        // message.
        extras.putString(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> Your code is " + code + ". abcdefghijk");
        app.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtras(extras));
        assertTrue(verified());
    }

    @Test
    public void wrongCodesShowServerErrorsAndResendRecovers() throws Exception {
        String phone = "9876500013";
        submitPhone(phone);
        // A wrong code: the server's refusal text must appear on the screen.
        typeCode("12345");
        assertTrue(shows("Invalid OTP"));
        otp.findViewById(R.id.resend_btn).performClick();
        assertTrue(shows(otp.getString(R.string.otp_number_req_msg)));
        // After the resend, five wrong codes in a row bring the server's limit message.
        for (int i = 0; i < 5; i++) {
            // Waits up to 5000 ms for confirm to be enabled again before each try.
            assertTrue(TestBackend.idleUntil(() -> otp.findViewById(R.id.confirm_btn).isEnabled(), 5000));
            typeCode("12345");
        }
        assertTrue(shows("OTP Limit Crossed. Please tap on RESENT OTP."));
        // The spent code is kept so the wait below can tell when the resend has produced a new
        // one.
        String spent = BackendServer.lastOtp(phone);
        otp.findViewById(R.id.resend_btn).performClick();
        assertTrue(TestBackend.idleUntil(() -> !spent.equals(BackendServer.lastOtp(phone)), 5000));
        typeCode(BackendServer.lastOtp(phone));
        assertTrue(verified());
    }
}
