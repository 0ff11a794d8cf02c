/*
 * Starts OTPActivity from any Context, as CLJActivity and OTPActivity.start do.
 */
package co.welraro.signup.otp

import android.content.Context
import android.content.Intent

fun Context.launchOTPActivity() {
    startActivity(Intent(this, OTPActivity::class.java))
}
