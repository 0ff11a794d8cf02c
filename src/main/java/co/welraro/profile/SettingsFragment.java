/*
 * Builds the settings screen from R.xml.settings and then adds entries in code: one link per
 * open-source license, about entries and a notifications checkbox. Overriding
 * addPreferencesFromResource makes the code-built entries follow the XML load that onCreate
 * starts. The XML must define the "os_licenses", "about" and "notifications" categories, or
 * findPreference returns null and adding to it fails.
 */
package co.welraro.profile;

import ai.welraro.android.sdk.AnalyticsManager;
import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.share.ShareUtils;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;

import co.welraro.WelraroPrefs;
import co.welraro.R;
import co.welraro.WebViewActivity;
import co.welraro.util.UiUtils;

public class SettingsFragment extends PreferenceFragment {

    PreferenceCategory licensesCategory;
    PreferenceCategory notificationsCategory;

    /**
     * Terms and privacy open their URL string resources in WebViewActivity, and share hands off to
     * ShareUtils; the version entry only shows a fixed summary and has no click action. Returning
     * true marks each click as handled.
     */
    private void addAboutPreferences() {
        PreferenceCategory aboutCategory = (PreferenceCategory) findPreference("about");

        final Preference tAndC = new Preference(getActivity());
        tAndC.setKey("tandc");
        tAndC.setTitle(getResources().getString(R.string.terms));
        tAndC.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                WebViewActivity.launch(getActivity(), getResources().getString(R.string.terms_url));
                return true;
            }
        });
        aboutCategory.addPreference(tAndC);

        final Preference privacy = new Preference(getActivity());
        privacy.setKey("privacy");
        privacy.setTitle(getResources().getString(R.string.privacy));
        privacy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                WebViewActivity.launch(getActivity(), getResources().getString(R.string.privacy_url));
                return true;
            }
        });
        aboutCategory.addPreference(privacy);

        final Preference share = new Preference(getActivity());
        share.setKey("share");
        share.setTitle(getResources().getString(R.string.share_welraro));
        share.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ShareUtils.shareText(getActivity());
                return true;
            }
        });
        aboutCategory.addPreference(share);

        final Preference version = new Preference(getActivity());
        version.setKey("version");
        version.setTitle(getResources().getString(R.string.app_version));
        version.setSummary("6.23.0 (375)");
        aboutCategory.addPreference(version);
    }


    private void addNotificationPreference() {
        notificationsCategory = (PreferenceCategory) findPreference("notifications");
        final CheckBoxPreference notification = new CheckBoxPreference(getActivity());
        notification.setKey("notifications");
        notification.setTitle(getResources().getString(R.string.show_notification));
        // The default comes from WelraroPrefs. The listener writes each change back there and to
        // the SDK, so both follow the checkbox.
        notification.setDefaultValue(WelraroPrefs.areNotificationsOn(getActivity()));
        notification.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // newValue is a Boolean for a CheckBoxPreference; the same value goes to the
                // prefs, the SDK and analytics.
                boolean isChecked = (boolean) newValue;
                WelraroPrefs.setNotificationsOn(getActivity(), isChecked);
                WelraroLib.setNotificationEnabled(isChecked);
                AnalyticsManager.setUserDetail("Notification_Permission", isChecked);
                // Returning true lets the checkbox also store the new state under its own key.
                return true;
            }
        });
        notificationsCategory.addPreference(notification);
    }

    /**
     * Pairs licenses_entries with licenses_urls by index, so the URL array needs at least as many
     * items. Each entry's title is also its key, and copying url into a final local gives each
     * listener its own URL.
     */
    private void addLicensePreferences() {
        String[] licensesEntries =  getResources().getStringArray(R.array.licenses_entries);
        String[] licensesUrls =  getResources().getStringArray(R.array.licenses_urls);
        licensesCategory = (PreferenceCategory) findPreference("os_licenses");
        for(int i = 0; i < licensesEntries.length; i++) {
             final String url = licensesUrls[i];
            final Preference licenses = new Preference(getActivity());
            licenses.setKey(licensesEntries[i]);
            licenses.setTitle(licensesEntries[i]);
            licenses.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    UiUtils.openUrl(getActivity(), url);
                    return true;
                }
            });
            licensesCategory.addPreference(licenses);
        }
    }

    /**
     * Adds the code-built entries after the XML so the categories they join already exist.
     */
    @Override
    public void addPreferencesFromResource(int preferencesResId) {
        super.addPreferencesFromResource(preferencesResId);
        addLicensePreferences();
        addAboutPreferences();
        addNotificationPreference();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
