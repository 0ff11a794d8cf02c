package co.welraro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.google.gson.JsonObject;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicBoolean;

import ai.welraro.android.sdk.Callback;
import ai.welraro.android.sdk.SignUpData;
import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.data.model.User;
import ai.welraro.android.sdk.util.ServiceFactory;
import backend.BackendServer;
import co.welraro.service.retrofit.OnBoardingService;

/** Test support: a user signed up against the replacement backend with the SDK calls the sign-up flow makes. */
public final class SignedUpUser {
    private SignedUpUser() {
    }

    /** The app pointed at the backend and the number OTP-verified there; returns the code. */
    public static String verifyPhone(Application app, String phone) throws Exception {
        // The platform binds the served Paho service; Robolectric needs the binder handed over.
        ai.welraro.android.sdk.NewProcess.reset();
        MqttService mqtt = Robolectric.buildService(MqttService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class),
                mqtt.onBind(new Intent(app, MqttService.class)));
        TestBackend.pointAppAtIt(app);
        OnBoardingService onBoarding = ServiceFactory.createService(OnBoardingService.class);
        JsonObject login = new JsonObject();
        login.addProperty("device_platform", 2);
        login.addProperty("mobile_no", phone);
        onBoarding.tempLogin(login).execute();
        onBoarding.verifyOTP(phone, BackendServer.lastOtp(phone)).execute();
        WelraroPrefs.setUserPhone(app, phone);
        return BackendServer.lastOtp(phone);
    }

    public static void signUp(Application app, String phone) throws Exception {
        String otp = verifyPhone(app, phone);
        AtomicBoolean done = new AtomicBoolean();
        WelraroLib.performInitialDataSync(new Callback<Boolean>() {
            @Override
            public void success(Boolean synced) {
                WelraroLib.signUp(new SignUpData.Builder("otp").userFullName("Asha Rao").userPhone(phone)
                        .userEmail("asha@example.com").authId(phone).authToken(otp).build(),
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
