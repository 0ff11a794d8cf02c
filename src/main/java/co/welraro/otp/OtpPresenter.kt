/*
 * Drives the OTP screen's network calls for resending, temporary login and verifying a code, and
 * reports the results to an attached ActionListener. A view must be attached with attachView
 * before the callbacks do anything. Every response handler goes through the nullable view, so
 * after detachView late responses are dropped. Each request builds a fresh OnBoardingService from
 * ServiceFactory and runs asynchronously through Retrofit's enqueue. The tempLoginRequired flag
 * decides whether resendOtp calls the resend endpoint or falls back to tempLogin.
 */
package co.welraro.otp

import ai.welraro.android.sdk.util.ServiceFactory
import co.welraro.service.retrofit.OnBoardingService
import co.welraro.ui.listeners.ActionListener
import co.welraro.util.AppUtils
import co.welraro.util.DeviceUtils
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OtpPresenter : MvpPresenter<ActionListener> {

    private var view: ActionListener? = null

    /**
     * These status codes go to showStatus for the two known error messages; -1 is used for any
     * other error.
     */
    private val otpExpiredCode = 4004

    private val limitCrossedCode = 4003

    private val errorKey = "error"

    private val limitCrossedMessage = "Limit Crossed"

    private val otpExpiredMessage = "otp code expired"

    /**
     * While true, resendOtp goes through tempLogin instead of resending. A successful temp login
     * sets it back to false.
     */
    var tempLoginRequired = false

    /**
     * Request body for tempLogin, carrying the phone number and the app's version name.
     */
    private fun buildLoginPayload(phoneNum: String): JsonObject {

        return JsonObject().apply {
            addProperty("device_platform", 2)
            addProperty("mobile_no", phoneNum)
            addProperty("build_version", DeviceUtils.appVersionName)
        }
    }

    fun resendOtp(phoneNum: String) {
        if (tempLoginRequired.not()) {
            view?.showProgress()
            val onBoardingService = ServiceFactory.createService(OnBoardingService::class.java)
            onBoardingService.resendOTP(phoneNum).enqueue(object : Callback<JsonObject> {
                override fun onResponse(
                    call: Call<JsonObject>?,
                    response: Response<JsonObject>?
                ) {
                    view?.let {
                        // Only an HTTP success whose body has success true counts as sent. A false
                        // flag, a null body or a failed response each clear the view.
                        if (AppUtils.isSuccessfulResponse(response) && response != null) {
                            response.body()?.let { jsonObject ->
                                val success = jsonObject["success"].asBoolean
                                if (success) {
                                    it.onOtpSent()
                                } else {
                                    it.clear()
                                }
                            } ?: it.clear()
                        } else {
                            it.clear()
                        }
                    }
                }

                override fun onFailure(call: Call<JsonObject>?, throwable: Throwable?) {
                    // Transport errors, such as no connectivity, also just clear the view.
                    view?.clear()
                }
            })
        } else {
            tempLogin(phoneNum)
        }
    }

    fun attachView(view: ActionListener) {
        this.view = view
    }

    fun detachView() {
        this.view = null
    }

    fun tempLogin(phoneNum: String) {
        view?.showProgress()
        val onBoardingService = ServiceFactory.createService(OnBoardingService::class.java)
        onBoardingService.tempLogin(buildLoginPayload(phoneNum))
            .enqueue(object : Callback<JsonObject> {
                override fun onResponse(
                    call: Call<JsonObject>?,
                    response: Response<JsonObject>?
                ) {
                    view?.let {
                        // Unlike resendOtp, this checks only the HTTP result, not a success field
                        // in the body.
                        if (AppUtils.isSuccessfulResponse(response)) {
                            if (tempLoginRequired) {
                                // Clearing the flag sends the next resendOtp to the regular resend
                                // endpoint.
                                tempLoginRequired = false
                            }
                            it.onOtpSent()
                        } else {
                            it.clear()
                        }
                    }
                }

                override fun onFailure(call: Call<JsonObject>?, throwable: Throwable?) {
                    view?.clear()
                }
            })
    }

    /**
     * onVerificationStarted is called before the request is sent. A body with success true hands the entered otp
     * to onOtpVerified.
     */
    fun verifyOtp(phoneNum:String, otp: String) {
        view?.onVerificationStarted()
        val onBoardingService = ServiceFactory.createService(OnBoardingService::class.java)
        onBoardingService.verifyOTP(phoneNum, otp).enqueue(object : Callback<JsonObject> {
            override fun onResponse(
                call: Call<JsonObject>?,
                response: Response<JsonObject>?
            ) {
                view?.also {
                    if (AppUtils.isSuccessfulResponse(response)) {
                        response?.body()?.let { jsonObject ->
                            val success = jsonObject["success"].asBoolean
                            if (success) {
                                it.onOtpVerified(otp)
                            } else { // other error
                                // A missing or JSON null error field gives null, and a null or
                                // empty error makes no view call at all.
                                val error: String? = jsonObject[errorKey]
                                    ?.takeUnless { element -> element.isJsonNull }?.asString
                                if (error?.isNotEmpty() == true) {
                                    // Matching ignores case. "LIMIT CROSSED" maps to
                                    // limitCrossedCode, "OTP Code Expired" maps to otpExpiredCode,
                                    // and anything else is shown as text with -1.
                                    when (error.lowercase()) {
                                        limitCrossedMessage.lowercase() -> {
                                            it.showStatus(limitCrossedCode, "")
                                        }
                                        otpExpiredMessage -> {
                                            it.showStatus(otpExpiredCode, "")
                                        }
                                        else -> {
                                            it.showStatus(-1, error)
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // A non-successful HTTP response is reported with fixed text instead of
                        // the server's body.
                        view?.showStatus(-1, "Network Failure")
                    }
                }
            }

            override fun onFailure(call: Call<JsonObject>?, throwable: Throwable?) {
                // The message may be null when the throwable has none.
                view?.showStatus(-1, throwable?.message)
            }
        })
    }
}
