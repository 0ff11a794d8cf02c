package co.welraro.util

import ai.welraro.android.sdk.WelraroLib
import ai.welraro.android.sdk.util.NetworkUtils
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.util.Patterns
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

class DeviceUtils : NetworkUtils() {
    companion object {
        /**
         * This is computed on every read. An unknown package yields "" instead of throwing.
         */
        val appVersionName: String
            get() {
                try {
                    val appContext = WelraroLib.getAppContext()
                    val pInfo = appContext.packageManager.getPackageInfo(
                        appContext.packageName,
                        0
                    )
                    return pInfo.versionName
                } catch (e: PackageManager.NameNotFoundException) {
                    return ""
                }
            }
        /**
         * Check if the OS version of the device is Jelly Bean MR1 v4.2 (API 17)
         * or higher
         *
         * @return true if the OS version is Jelly Bean MR1 v4.2 (API 17) or higher
         */
        @JvmStatic
        fun isJellyBeanMr1OrHigher(): Boolean {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
        }

        /**
         * Check if the OS version of the device is Jelly Bean v4.1 (API 16)
         * or higher
         *
         * @return true if the OS version is Jelly Bean v4.1 (API 16) or higher
         */
        @JvmStatic
        fun isJellyBeanOrHigher(): Boolean {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
        }

        /**
         * Check if the OS version of the device is KitKat 4.4 (API 19) or
         * higher
         *
         * @return true if the OS version is KitKat 4.4 (API 19) or higher
         */
        fun isKitKatOrHigher(): Boolean {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
        }

        /**
         * Check if the OS version of the device is Lollipop 5.0 (API 21) or
         * higher
         *
         * @return true if the OS version is Lollipop 5.0 (API 21) or higher
         */
        @JvmStatic
        fun isLollipopOrHigher(): Boolean {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
        }

        /**
         * Check if the OS version of the device is Marshmallow 6.0 (API 23) or
         * higher
         *
         * @return true if the OS version is Marshmallow 6.0 (API 23) or higher
         */
        @JvmStatic
        fun isMarshmallowOrHigher(): Boolean {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
        }

        /**
         * Check if the OS version of the device is Nougat 7.x (API 24) or
         * higher
         *
         * @return true if the OS version is Nougat 7.x (API 24) or higher
         */
        @JvmStatic
        fun isNougatOrHigher(): Boolean {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
        }

        fun isGooglePlayServicesAvailable(context: Context): Boolean {
            // Only SUCCESS counts, so Play services that are outdated, disabled or updating are
            // treated as unavailable.
            return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
        }

        @JvmStatic
        fun isValidEmail(email: String): Boolean {
            return Patterns.EMAIL_ADDRESS.matcher(email).matches()
        }

        @JvmStatic
        fun isLocationAvailable(context: Context): Boolean {
            // LOCATION_MODE exists from API 19. Older releases expose a comma-separated list of
            // allowed providers instead.
            return if (isKitKatOrHigher()) {
                try {
                    val locationMode =
                        Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE)
                    locationMode != Settings.Secure.LOCATION_MODE_OFF
                } catch (e: Settings.SettingNotFoundException) {
                    e.printStackTrace()
                    // A missing setting is treated as location being off.
                    false
                }

            } else {
                val locationProviders =
                    Settings.Secure.getString(context.contentResolver, Settings.Secure.LOCATION_PROVIDERS_ALLOWED)
                // A null or empty provider list means no location provider is enabled.
                !TextUtils.isEmpty(locationProviders)
            }
        }

        /*
    Returns whether an activity is gone. Checks isDestroyed() on Jelly Bean MR1
    (API 17) and above, isFinishing() below that.
 */
        fun isActivityGone(activity: Activity): Boolean {
            // Activity.isDestroyed() exists only from API 17. Older devices fall back to
            // isFinishing(), which turns true as soon as finishing starts, before destruction.
            return if (isJellyBeanMr1OrHigher()) activity.isDestroyed() else activity.isFinishing()
        }
    }
}
