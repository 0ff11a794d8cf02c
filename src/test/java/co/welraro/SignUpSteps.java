package co.welraro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Test support: the steps a user has taken before a screen, through the app's own services and prefs. */
final class SignUpSteps {
    private SignUpSteps() {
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
