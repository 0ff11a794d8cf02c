package co.welraro;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonObject;

import java.util.concurrent.atomic.AtomicBoolean;

import ai.welraro.android.sdk.Callback;
import ai.welraro.android.sdk.SignUpData;
import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.data.model.User;
import ai.welraro.android.sdk.util.ServiceFactory;
import backend.BackendServer;
import co.welraro.service.retrofit.OnBoardingService;

/** Test support: a user signed up against the replacement backend with the calls the OTP and profile screens make. */
public final class SignedUpUser {
    private SignedUpUser() {
    }

    /** The app pointed at the backend, the phone verified there with the OTP it issued and stored as OTPActivity stores it; returns the code. */
    public static String verifyPhone(Application app, String phone) throws Exception {
        TestBackend.pointAppAtIt(app);
        OnBoardingService service = ServiceFactory.createService(OnBoardingService.class);
        JsonObject body = new JsonObject();
        body.addProperty("device_platform", 2);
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

    /** The initial data sync, then WelraroLib.signUp, as SignUpPresenter.startSignUp runs them. */
    public static void signUp(Application app, String phone) throws Exception {
        String code = verifyPhone(app, phone);
        AtomicBoolean done = new AtomicBoolean();
        WelraroLib.performInitialDataSync(new Callback<Boolean>() {
            @Override
            public void success(Boolean synced) {
                WelraroLib.signUp(new SignUpData.Builder("otp").userFullName("Asha Rao").userPhone(phone)
                        .userEmail("asha@example.com").authId(phone).authToken(code).build(),
                        new Callback<User>() {
                            @Override
                            public void success(User user) {
                                done.set(true);
                            }

                            @Override
                            public void failure(WelraroException e) {
                                throw e;
                            }
                        });
            }

            @Override
            public void failure(WelraroException e) {
                throw e;
            }
        });
        assertTrue("signed up", TestBackend.idleUntil(done::get, 10000));
    }
}
