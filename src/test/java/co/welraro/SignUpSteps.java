package co.welraro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ai.welraro.android.sdk.Callback;
import ai.welraro.android.sdk.SignUpData;
import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.data.model.User;
import ai.welraro.android.sdk.util.ServiceFactory;
import backend.BackendServer;
import co.welraro.service.retrofit.OnBoardingService;

/** Test support: the steps a user has taken before a screen, through the app's own services and prefs. */
final class SignUpSteps {
    private SignUpSteps() {
    }

    /** The phone verified on the server with the OTP it issued, stored as OTPActivity stores it. */
    static String verifyPhone(Application app, String phone) throws IOException {
        OnBoardingService service = ServiceFactory.createService(OnBoardingService.class);
        JsonObject body = new JsonObject();
        body.addProperty("mobile_no", phone);
        service.tempLogin(body).execute();
        String code = BackendServer.lastOtp(phone);
        service.verifyOTP(phone, code).execute();
        WelraroPrefs.setUserPhone(app, phone);
        WelraroPrefs.setUserEnteredNumberTime(app, System.currentTimeMillis());
        WelraroPrefs.setOptVerified(app, true);
        WelraroPrefs.setAuthCode(app, code);
        return code;
    }

    /** A verified phone signed up through WelraroLib.signUp, as SignUpPresenter does. */
    static void signUp(Application app, String phone) throws Exception {
        String code = verifyPhone(app, phone);
        WelraroLib.signUp(new SignUpData.Builder("otp").userFullName("Asha").userPhone(phone)
                .authId(phone).authToken(code).build(), new Callback<User>() {
            @Override
            public void success(User user) {
            }

            @Override
            public void failure(WelraroException e) {
                throw new AssertionError(e);
            }
        });
        assertTrue(TestBackend.idleUntil(WelraroLib::isUserLoggedIn, 10000));
    }

    /** The next activity the app starts, waited for on the main looper. */
    static Intent nextStarted(long millis) throws InterruptedException {
        Intent[] next = new Intent[1];
        TestBackend.idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, millis);
        return next[0];
    }

    static Activity launch(Intent intent) throws ClassNotFoundException {
        return ProgramHost.start(intent);
    }

    /** The visible texts of a screen, snackbars and errors included. */
    static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        ProgramHost.collectText(activity.getWindow().getDecorView(), texts);
        return texts;
    }
}
