/*
 * Base activity for SDK screens that applies the user's stored language before the activity
 * receives its base context. attachBaseContext sends the incoming context through
 * updateBaseContextLocale, which picks an API-level-specific way to apply the locale and also
 * stores the result in WelraroLib. onCreate turns on analytics before the normal activity setup
 * runs. Subclasses call shouldReturnFromOnCreate to close the screen when the SDK is not
 * initialized or no user is signed up.
 */
package ai.welraro.android.sdk;

import ai.welraro.android.sdk.internal.AndroidUtils;
import ai.welraro.android.sdk.internal.PrefUtils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.annotation.Keep;

import java.util.Locale;

@Keep
public class SdkBaseActivity extends AppCompatActivity {

    public static final int RESULT_IGNORE = 1;

    static {
        // A static block runs once when the class loads, before any activity instance exists, so
        // vector resources are enabled on pre-Lollipop devices before inflation.
        if (!AndroidUtils.isLollipopOrHigher()) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }
    }


    /**
     * Also changes the process-wide default Locale, and hands the localized context to WelraroLib.
     */
    private Context updateBaseContextLocale(Context context) {
        // The stored preference is used as a language code; for example "hi" gives Locale("hi")
        // with no country.
        Locale locale = new Locale(PrefUtils.getUserLanguagePreference(context));
        Locale.setDefault(locale);

        Context baseContext;
        // On API 24 and above a new configuration context is built. Older versions update the
        // existing Resources in place and return the same context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            baseContext = updateResourcesLocale(context, locale);
        } else {
            baseContext = updateResourcesLocaleLegacy(context, locale);
        }
        WelraroLib.setSdkContext(baseContext);
        return baseContext;
    }

    @TargetApi(Build.VERSION_CODES.N)
    @SuppressWarnings("deprecation")
    private Context updateResourcesLocale(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        // createConfigurationContext returns a separate Context whose resources use the modified
        // configuration.
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // The legacy path sets the deprecated locale field and pushes it into the shared Resources
        // object with updateConfiguration.
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale must be applied before super.attachBaseContext, because that call fixes the
        // base context the activity uses for resources.
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    protected boolean isUserSignedUp() {
        // Both conditions are required: a non-empty stored user id and a cached User. If either
        // one is missing, the user counts as not signed up.
        return !PrefUtils.getUserId(this).isEmpty()
                && WelraroCache.INSTANCE.getUser() != null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Analytics is enabled before super.onCreate, so it is on before any subclass setup runs.
        AnalyticsManager.enableCleverTapForSdk();
        super.onCreate(savedInstanceState);
    }

    /**
     * Checks if the SDK has been initialized and the user has been signed up correctly.
     *
     * @return true if the SDK hasn't been initialized or the user hasn't been signed up correctly.
     * Otherwise, false
     */
    protected boolean shouldReturnFromOnCreate() {
        if (WelraroLib.isInitialized() && isUserSignedUp()) {
            return false;
        }
        // finish() does not stop the rest of onCreate, so callers must return as soon as this
        // method returns true.
        finish();
        return true;
    }
}
