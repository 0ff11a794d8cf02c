/*
 * Shows the phone-number step and then the OTP-entry step in one fragment container, acting as the
 * callback for both fragments. onCreate opens the OTP step directly when a recently entered phone
 * number is stored; otherwise it opens the phone step. Submitting a number saves it together with
 * the entry time and swaps in OTP entry. requestOtp swaps the phone step back in, holding the
 * given number. A verified code is saved before the profile screen opens and this activity
 * finishes. Errors appear as long snackbars on the container.
 */
package co.welraro.signup.otp

import ai.welraro.android.sdk.util.NetworkUtils
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import android.widget.FrameLayout
import co.welraro.BaseToolbarActivity
import co.welraro.WelraroPrefs
import co.welraro.R
import co.welraro.ViewIds
import co.welraro.signup.UserProfileActivity
import co.welraro.signup.otp.OtpNumberFragment.OtpCallback
import co.welraro.signup.otp.OtpPhoneNumberFragment.PhoneNumberListener
import com.google.android.material.snackbar.Snackbar

class OTPActivity : BaseToolbarActivity(), PhoneNumberListener, OtpCallback {

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.launchOTPActivity()
        }
    }

    /**
     * The tags let onCreate and onPhoneNumberSubmitted find an OTP fragment that is already
     * showing instead of adding another.
     */
    private val phoneNumKey = "otp_phone_num"
    private val otpNumKey = "otp_num"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }

        // if user has entered phone number recently avoid asking again
        val phoneIfRecent = WelraroPrefs.getUserPhoneIfRecent(this)
        if (phoneIfRecent == null) {
            // After recreation the fragment manager restores the phone fragment itself, so it is
            // added only on a fresh start.
            if (savedInstanceState == null) {
                val ft = supportFragmentManager.beginTransaction()
                ft.add(R.id.fragment_container, OtpPhoneNumberFragment.newInstance(""), phoneNumKey)
                ft.commit()
            }
        } else if (supportFragmentManager.findFragmentByTag(otpNumKey) == null) {
            val ft = supportFragmentManager.beginTransaction()
            ft.replace(R.id.fragment_container, OtpNumberFragment.newInstance(phoneIfRecent), otpNumKey)
            ft.commit()
        }
    }

    override fun onNetworkUnavailable() {
        showSnackbar(getString(R.string.no_internet_message))
    }

    override fun showErrorMessage(message: String) {
        showSnackbar(message)
    }

    override fun requestOtp(phoneNum: String) {
        val ft = supportFragmentManager.beginTransaction()
        ft.replace(R.id.fragment_container, OtpPhoneNumberFragment.newInstance(phoneNum), phoneNumKey)
        ft.commit()
    }

    override fun onPhoneNumberSubmitted(phoneNumber: String) {
        WelraroPrefs.setUserPhone(this, phoneNumber);
        WelraroPrefs.setUserEnteredNumberTime(this, System.currentTimeMillis());
        // A repeated submission while OTP entry is already showing only refreshes the stored
        // number and time.
        if (supportFragmentManager.findFragmentByTag(otpNumKey) != null) return
        val ft = supportFragmentManager.beginTransaction()
        ft.replace(R.id.fragment_container, OtpNumberFragment.newInstance(phoneNumber), otpNumKey)
        ft.commit()
    }

    override fun verifyOtp(phoneNumber: String, authCode: String) {
        // Flags and the auth code are saved before leaving; finishing keeps the back button from
        // returning to OTP entry.
        WelraroPrefs.markWalletTermsShown(this)
        WelraroPrefs.setOptVerified(this, true)
        WelraroPrefs.setAuthCode(this, authCode)
        UserProfileActivity.start(this)
        finish()
    }

    override fun hideLoading() {
        // The message depends on network state when the callback arrives: no connection gives the
        // no-internet text, otherwise the request-failure text.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showSnackbar(getString(R.string.error_no_internet))
        } else {
            showSnackbar(getString(R.string.otp_req_failure_msg))
        }
    }

    override fun showErrorCode(code: Int) {
        // SERVER_ERROR reuses the no-internet text; any unlisted code gets the generic
        // verification-failure message.
        when (code) {
            OtpCallback.SERVER_ERROR -> showSnackbar(getString(R.string.error_no_internet))
            OtpCallback.EXPIRED_OTP -> showSnackbar("OTP Expired. Please tap on RESEND OTP.")
            OtpCallback.INVALID_OTP -> showSnackbar("OTP Limit Crossed. Please tap on RESENT OTP.")
            else -> showSnackbar(getString(R.string.otp_verification_failure_msg))
        }
    }

    private fun showSnackbar(s: String) {
        Snackbar.make(findViewById<FrameLayout>(ViewIds.fragment_container), s, Snackbar.LENGTH_LONG).show()
    }

}
