/*
 * Fans out app analytics events to Facebook App Events and Flurry, and sends SDK exceptions to
 * Crashlytics. One shared instance is reached through the companion accessors. initialize must run
 * before Facebook events are sent: until then the logger is null, so every Facebook call is
 * skipped by a safe call while Flurry logging still happens. Events come in directly through
 * trackEvent or from WelraroLib through analyticsCallback, which forwards to trackEvent.
 * trackEvent stamps a version key and turns every value into a string via copyParams, then passes
 * the Bundle to dispatchEvent and the string map to Flurry.
 */
package co.welraro.analytics

import ai.welraro.android.sdk.AnalyticsCallback
import ai.welraro.android.sdk.WelraroLib
import android.content.Context
import android.os.Bundle
import co.welraro.WelraroPrefs
import com.crashlytics.android.Crashlytics
import com.facebook.appevents.AppEventsLogger
import com.flurry.android.FlurryAgent

class AnalyticsManager2 private constructor() {

    companion object {

        /**
         * All three accessors return this one instance, which is created on the first call.
         */
        private var instance: AnalyticsManager2? = null

        @JvmStatic
        fun getOrCreateInstance() = instance ?: AnalyticsManager2().apply { instance = this }

        @JvmStatic
        fun getSharedInstance() = getOrCreateInstance()

        @JvmStatic
        fun getInstance() = getOrCreateInstance()
    }

    private var facebookLogger: AppEventsLogger? = null

    private val appVersionKey = "App_Version_When_Fired"

    fun initialize(context: Context) {
        facebookLogger = AppEventsLogger.newLogger(context)

        FlurryAgent.setReportLocation(false)

        // Once registered, events and exceptions that WelraroLib reports flow into
        // analyticsCallback.
        WelraroLib.setAnalyticsCallback(analyticsCallback)
    }

    /**
     * initialize registers this callback with WelraroLib. logEvent copies the properties into a
     * mutable map so trackEvent can add the version key.
     */
    val analyticsCallback: AnalyticsCallback = object : AnalyticsCallback {

        override fun logEvent(eventName: String, properties: Map<String, Any>) {
            trackEvent(eventName, properties.toMutableMap())
        }

        override fun logException(throwable: Throwable) {
            Crashlytics.getInstance().core.logException(throwable)
        }

        override fun logException(throwable: Throwable, message: String) {
            Crashlytics.getInstance().core.log("Crash Message: ${message}")
            Crashlytics.getInstance().core.logException(throwable)
        }
    }

    fun trackEvent(eventName: String, parameters: MutableMap<String, Any>?) {
        // A non-null map is changed in place, so the caller's map gains the version key; a version
        // key already present is kept, not overwritten.
        val params: MutableMap<String, Any> = parameters ?: mutableMapOf()
        if (!params.containsKey(appVersionKey)) {
            params[appVersionKey] = "6.23.0"
        }

        val facebookParameters = Bundle(params.size)
        val flurryParameters: MutableMap<String, String> = HashMap(params.size)
        copyParams(params, facebookParameters, flurryParameters)

        dispatchEvent(eventName, facebookParameters)

        FlurryAgent.logEvent(eventName, flurryParameters)
    }

    fun dispatchEvent(eventName: String, facebookParameters: Bundle) {

        when {
            // matches needs the whole name to equal the pattern, so these branches act as exact
            // name checks. Each mapped event is logged here under a Facebook standard name and
            // again under its own name below.
            eventName.matches("Sign_Up_Completed".toRegex()) -> {
                facebookLogger?.logEvent("fb_mobile_complete_registration", facebookParameters)
            }

            eventName.matches("Channel_Entered".toRegex()) -> {
                facebookLogger?.logEvent("fb_mobile_content_view", facebookParameters)
            }

            eventName.matches("Payment_Attempted".toRegex()) -> {
                val amount: Double
                amount = try {
                    // The amount is read back as the string copyParams stored. A missing key gives
                    // 0.0, and a non-numeric value such as "12,5" is logged and also gives 0.0.
                    facebookParameters.getString("Amount", "0").toDouble()
                } catch (exception: NumberFormatException) {
                    WelraroLib.getAnalyticsCallback().logException(exception, exception.message)
                    0.0
                }
                facebookLogger?.logEvent("fb_mobile_initiated_checkout", amount, facebookParameters)
            }

            eventName.matches("Message_Sending_Attempted".toRegex()) -> {

                // Check for the first message sent
                if (!WelraroPrefs.isFirstMessageSent(WelraroLib.getAppContext())) {
                    facebookLogger?.logEvent("fb_mobile_level_achieved")
                    WelraroPrefs.markFirstMessageSent(WelraroLib.getAppContext())
                }
            }
        }

        facebookLogger?.logEvent(eventName, facebookParameters)

    }


    fun copyParams(
        parameters: Map<String, Any>,
        facebookParameters: Bundle,
        flurryParameters: MutableMap<String, String>
    ) {
        for (key in parameters.keys) {
            try {
                // A null value becomes the string "null". An exception on one key is logged and
                // the loop moves on to the next key.
                val valueStr: String = parameters[key].toString()
                facebookParameters.putString(key, valueStr)
                flurryParameters[key] = valueStr
            } catch (exception: Exception) {
                analyticsCallback.logException(exception)
            }
        }
    }
}
