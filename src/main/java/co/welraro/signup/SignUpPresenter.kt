package co.welraro.signup

import ai.welraro.android.sdk.Callback
import ai.welraro.android.sdk.WelraroException
import ai.welraro.android.sdk.WelraroLib
import ai.welraro.android.sdk.SignUpData
import ai.welraro.android.sdk.data.model.User
import android.accounts.Account
import android.accounts.AccountManager
import co.welraro.WelraroPrefs
import co.welraro.analytics.AnalyticsManager2
import co.welraro.otp.MvpPresenter
import co.welraro.ui.listeners.ViewListener
import co.welraro.util.AnalyticsTracker
import co.welraro.util.DeviceUtils

/**
 * Presenter for SignUp flow
 */
class SignUpPresenter : MvpPresenter<ViewListener> {
    /**
     * View instance
     */
    private var view: ViewListener? = null

    /**
     * If otp is required for sign up or not
     */
    val isOtpRequired = true

    /**
     * name and emailAddress are set only when validateDetails passes; submitAuthCode reads them,
     * so calling it before a passing validation throws UninitializedPropertyAccessException.
     */
    private lateinit var name: String
    private lateinit var emailAddress: String

    fun attach(view: ViewListener) {
        this.view = view
    }

    fun detach() {
        this.view = null
    }

    /**
     * Sign up request to server
     */
    private fun signUp(name: String, email: String, authCode: String) {
        // The stored phone is both the user phone and the auth id, with the entered code as the
        // auth token.
        val phone = WelraroPrefs.getUserPhone(WelraroLib.getAppContext())
        WelraroLib.signUp(SignUpData.Builder("otp")
                .userFullName(name)
                .userPhone(phone)
                .userEmail(email)
                .authId(phone)
                .authToken(authCode)
                .build(), object : Callback<User> {
            override fun success(t: User) {
                view?.onSignedUp()
            }

            override fun failure(error: WelraroException) {
                AnalyticsManager2.getSharedInstance().analyticsCallback.logException(error)
                view?.let {
                    // The entered name and email are handed back to be stored for another attempt.
                    it.saveEnteredDetails(name, email)
                    it.refresh()
                }
            }
        })
    }

    /**
     * Start data sync and then init sign up with given name and email
     */
    fun startSignUp(name: String, email: String, authCode: String) {
        // Sign-up runs only after the initial data sync succeeds; a failed sync is logged and the
        // view refreshed, with no sign-up attempt.
        WelraroLib.performInitialDataSync(object : Callback<Boolean> {
            override fun success(t: Boolean) {
                signUp(name, email, authCode)
            }

            override fun failure(error: WelraroException) {
                AnalyticsManager2.getSharedInstance().analyticsCallback.logException(error)
                view?.refresh()
            }
        })
    }

    /**
     * Validate details enter by the user
     */
    fun validateDetails(name: String, emailAddress: String): Boolean {
        // Each failed check drives the view differently: an empty name shows the name error, an
        // empty or malformed email the email error. Fields are stored only when all checks pass.
        if (name.isEmpty()) {
            view?.showNameError()
            return false
        }
        if (emailAddress.isEmpty()) {
            view?.showEmailError(true)
            return false
        }
        if (!DeviceUtils.isValidEmail(emailAddress)) {
            view?.showEmailError(false)
            return false
        }
        this.name = name
        this.emailAddress = emailAddress
        return true
    }

    /**
     * Name of the first Google account, or an empty string if there is none
     */
    fun getGoogleAccountName(): String {
        val accounts = AccountManager.get(WelraroLib.getAppContext()).getAccountsByType("com.google")
        if (accounts.isNotEmpty()) {
            val account: Account? = accounts[0]
            if (account != null) {
                return account.name
            }
        }
        return ""
    }

    /**
     * Submits a non-empty auth code
     */
    fun submitAuthCode(authCode: String) {
        // An empty code does nothing. Tracking happens right after startSignUp returns, whatever
        // its callbacks later report.
        if (authCode.isNotEmpty()) {
            if (isOtpRequired) {
                startSignUp(name, emailAddress, authCode)
                AnalyticsTracker.trackOnboarding("User_Details_Submitted", "-1", "User_Details")
            } else {
                view?.showCongratsMessage(name)
            }
        }
    }
}
