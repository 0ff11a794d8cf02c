/*
 * Runs the phone OTP step of sign-up. It reads the phone number from its arguments and asks
 * OtpPresenter to start a login, unless WelraroPrefs already records a request. It then answers
 * presenter callbacks (showProgress, onOtpSent, onVerificationStarted, onOtpVerified, showStatus,
 * clear) by switching the loading, retry, timer, tick and confirm views. An OTP can be typed and
 * confirmed, arrive through the local "welraro_signup_otp" broadcast, or be restored from prefs,
 * and the submitted flag keeps a broadcast from verifying a second time. The receiver, the 30
 * second timer and the presenter's view link are released in onDestroyView.
 */
package co.welraro.signup.otp

import ai.welraro.android.sdk.util.SimpleTextWatcher
import ai.welraro.android.sdk.widget.WelraroTextView
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import co.welraro.AppLifecycleTracker
import co.welraro.WelraroPrefs
import co.welraro.R
import co.welraro.ViewIds
import co.welraro.analytics.AnalyticsManager2
import co.welraro.otp.OtpPresenter
import co.welraro.ui.listeners.ActionListener
import co.welraro.util.AnalyticsTracker
import co.welraro.view.widget.PrefixedEditText
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener

/**
 * Acts as the presenter's view through ActionListener, and as the click handler for the resend and
 * confirm buttons.
 */
class OtpNumberFragment : Fragment(), ActionListener, View.OnClickListener {

    /**
     * Implemented by the host context. onAttach keeps it only if the context implements it, so
     * with any other host every listener?. call is skipped.
     */
    interface OtpCallback {

        /**
         * showStatus compares its errorCode against these. INVALID_OTP and EXPIRED_OTP set
         * tempLoginRequired to true, and any other code sets it to false.
         */
        companion object {
            val INVALID_OTP = 4003
            val EXPIRED_OTP = 4004
            val SERVER_ERROR = 5001
        }

        fun hideLoading()

        fun verifyOtp(phoneNumber: String, otpNumber: String)

        fun showErrorCode(errorCode: Int)

        fun showErrorMessage(message: String)

        fun requestOtp(phoneNumber: String)
    }

    companion object OtpFragmentFactory {

        /**
         * The number is stored under the key that onViewCreated reads with !!, so a fragment built
         * without this factory fails there.
         */
        fun newInstance(phoneNumber: String): Fragment {
            val fragment = OtpNumberFragment()
            val bundle = Bundle()
            bundle.putString("intent_key_phone_number", phoneNumber)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var listener: OtpCallback? = null
    private lateinit var otpNumberController: OtpPresenter
    private lateinit var phoneNumber: String
    /**
     * Loaded from prefs in onViewCreated so initViews can prefill the field. onOtpVerified
     * replaces it with the verified auth code.
     */
    private var otpFromSms: String? = null
    /**
     * Set by validateOtpInput when the field is empty. The text watcher clears it, together with
     * the field error, on the next edit.
     */
    private var otpInvalid = false
    /**
     * Set before each verifyOtp call and cleared only by showStatus, so applySmsOtp ignores
     * broadcasts while a verification is pending or after it succeeds.
     */
    private var submitted = false
    /**
     * Captured from confirm_btn in initViews and reapplied after its background changes, since a
     * new background drawable can reset a view's padding. The tick image gets the same padding so
     * it matches the button it replaces.
     */
    private var paddingLeft : Int = 0
    private var paddingRight : Int = 0
    private var paddingTop : Int = 0
    private var paddingBottom : Int = 0

    /**
     * With a 1000 ms tick, onTick shows whole seconds left. For example, 29500 ms remaining shows
     * as 29, because the division truncates.
     */
    private val TIMEOUT_MILLIS = 30000L
    private val TICK_MILLIS = 1000L

    private val otpReceiver = object : BroadcastReceiver() {

        // Registered in showProgress through LocalBroadcastManager, and reads the code from the
        // "OTP" extra.
        override fun onReceive(context: Context, intent: Intent?) {
            val otp = intent?.getStringExtra("OTP")
            // The OTP is filled in and verified only when the tracker reports no fresh session. In
            // either case it is still saved to prefs below.
            if (!AppLifecycleTracker.getInstance().freshSession) {
                if (otp != null) applySmsOtp(otp)
            }

            // A null OTP is also written. Unregistering here means each registration handles at
            // most one broadcast, until showProgress registers again.
            WelraroPrefs.setOtpNumber(context, otp)
            unregisterOtpReceiver(context)
        }
    }

    private val countDownTimer = object : CountDownTimer(TIMEOUT_MILLIS, TICK_MILLIS) {

        override fun onFinish() {
            // Ticks and the finish callback can come when no view exists, and requireView would
            // then throw.
            if (view != null) showTimerExpired()
        }

        override fun onTick(millisUntilFinished: Long) {
            if (view != null) {
                val timerView = requireView().findViewById<TextView>(ViewIds.timer_tv)
                timerView.text =
                    resources.getString(R.string.seconds, millisUntilFinished / TICK_MILLIS)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_otpnumber, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        otpNumberController = OtpPresenter()
        otpNumberController.attachView(this)

        // Both the arguments and the string are required, see newInstance.
        phoneNumber = arguments!!.getString("intent_key_phone_number")!!
        otpFromSms = WelraroPrefs.getOtpNumber(context)
        initViews()

        setupTitle()
        requireView().findViewById<Button>(ViewIds.resend_btn).setOnClickListener(this)
        requireView().findViewById<Button>(ViewIds.confirm_btn).setOnClickListener(this)

        requireView().findViewById<PrefixedEditText>(ViewIds.otpnumber_et)
            .addTextChangedListener(
                object : SimpleTextWatcher() {
                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                        super.onTextChanged(s, start, before, count)
                        if (otpInvalid) {
                            otpInvalid = false
                            requireView().findViewById<EditText>(ViewIds.otpnumber_et).error = null
                        }
                    }
                })

        // On the first entry the presenter starts the login. Once showProgress has marked a
        // request, re-entering shows the resend state instead of requesting again.
        if (!WelraroPrefs.isOtpRequested(context)) {
            otpNumberController.tempLogin(phoneNumber)
        } else {
            showTimerExpired()
        }
    }

    /**
     * Fills the field and verifies at once, unless a submission is already outstanding.
     */
    private fun applySmsOtp(otp: String) {
        if (!submitted) {
            requireView().findViewById<PrefixedEditText>(ViewIds.otpnumber_et).setText(otp)
            submitted = true
            otpNumberController.verifyOtp(phoneNumber, otp)
        }
    }

    private fun setupTitle() {
        val titleText = resources.getString(R.string.otp_number_title)
        // Example: title "Verify" and phone "9876543210" give "Verify +91 9876543210" plus three
        // trailing spaces. The icon replaces the second of those spaces, and the clickable part
        // runs from the space after the title to the end.
        val proText = "$titleText +91 $phoneNumber   "
        val completeLabel = SpannableString(proText)
        val clickableSpan = object : ClickableSpan() {

            override fun onClick(widget: View) {
                // Clearing the flag means a new instance of this fragment will call tempLogin
                // again. The host then handles the number change.
                WelraroPrefs.setOtpRequested(activity, false)
                listener?.requestOtp(phoneNumber)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                context?.let {
                    ds.color =
                        ContextCompat.getColor(it, R.color.color_primary)
                }
                ds.isUnderlineText = false
            }
        }
        /* Add Edit pencil icon with title text */
        val textSize = requireView().findViewById<WelraroTextView>(ViewIds.tv_title).textSize.times(.85F).toInt()
        val pencilIcon = ContextCompat.getDrawable(context!!, R.drawable.ic_phone_update)!!
        pencilIcon.setBounds(0, 0, textSize, textSize)
        completeLabel.setSpan(
            ImageSpan(pencilIcon, ImageSpan.ALIGN_BASELINE), proText.length - 2,
            proText.length - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        completeLabel.setSpan(
            clickableSpan,
            titleText.length,
            proText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        requireView().findViewById<WelraroTextView>(ViewIds.tv_title).text = completeLabel
        // Without a LinkMovementMethod, the ClickableSpan receives no taps.
        requireView().findViewById<WelraroTextView>(ViewIds.tv_title).movementMethod = (LinkMovementMethod())
    }

    private fun initViews() {
        paddingLeft = requireView().findViewById<Button>(ViewIds.confirm_btn).paddingLeft
        paddingRight = requireView().findViewById<Button>(ViewIds.confirm_btn).paddingRight
        paddingTop = requireView().findViewById<Button>(ViewIds.confirm_btn).paddingTop
        paddingBottom = requireView().findViewById<Button>(ViewIds.confirm_btn).paddingBottom
        // Restores a previously received OTP. It hides the loading message and shows the retry row
        // and the resend button, so the user can confirm or resend.
        otpFromSms?.let {
            requireView().findViewById<PrefixedEditText>(ViewIds.otpnumber_et).setText(it)
            requireView().findViewById<PrefixedEditText>(ViewIds.otpnumber_et)
                .setSelection(it.length)
            requireView().findViewById<WelraroTextView>(ViewIds.loading_msg).visibility =
                View.GONE
            requireView().findViewById<LinearLayout>(ViewIds.loading_container).visibility =
                View.INVISIBLE
            requireView().findViewById<LinearLayout>(ViewIds.retry_container).visibility =
                View.VISIBLE
            requireView().findViewById<Button>(ViewIds.resend_btn).visibility =
                View.VISIBLE
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.confirm_btn -> submitOtp()
            R.id.resend_btn -> resendOtp()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement OtpCallback leaves listener null.
        if (context is OtpCallback) {
            listener = context
        }
    }

    private fun submitOtp() {
        // Marks the OTP as submitted only after it passes validation, so an empty field leaves
        // broadcast auto-fill active.
        if (validateOtpInput()) {
            submitted = true
            val otpNumber = requireView().findViewById<PrefixedEditText>(ViewIds.otpnumber_et).text.toString()
            otpNumberController.verifyOtp(phoneNumber, otpNumber)
            AnalyticsTracker.trackOnboarding("OTP_Submitted", "-1", "Enter_OTP")
        }
    }


    /**
     * Starts SMS Retriever through Play services. Either outcome only changes the field hint,
     * telling the user whether the code will be read automatically or must be typed. The view is
     * nullable here because the task can finish after the view is gone.
     */
    private fun listenForSmsRetriever() {
        val client = SmsRetriever.getClient(context as Context)
        val task = client.startSmsRetriever()
        task.addOnSuccessListener(object : OnSuccessListener<Void?> {
            override fun onSuccess(result: Void?) {
                view?.findViewById<PrefixedEditText>(ViewIds.otpnumber_et)?.setHint(R.string.otp_number_edittext_footer)
            }
        })
        task.addOnFailureListener(object : OnFailureListener {
            override fun onFailure(exception: Exception) {
                view?.findViewById<PrefixedEditText>(ViewIds.otpnumber_et)?.setHint(R.string.otp_manual)

            }
        })
    }

    private fun validateOtpInput(): Boolean {
        // Only emptiness is checked, so any non-empty text counts as valid.
        otpInvalid = requireView().findViewById<PrefixedEditText>(ViewIds.otpnumber_et).text.toString().isEmpty()
        if (otpInvalid)
            requireView().findViewById<EditText>(ViewIds.otpnumber_et).error = "Please enter OTP"
        return !otpInvalid
    }

    /**
     * Hides resend until the timer finishes. Clearing the field also fires the text watcher, which
     * removes any "Please enter OTP" error.
     */
    private fun resendOtp() {
        AnalyticsManager2.getInstance().trackEvent("Resend_OTP_Tapped", null)
        requireView().findViewById<Button>(ViewIds.resend_btn).visibility = (View.GONE)

        requireView().findViewById<TextView>(ViewIds.timer_tv).visibility = (View.VISIBLE)
        countDownTimer.start()
        requireView().findViewById<LinearLayout>(ViewIds.loading_container).visibility = (View.VISIBLE)
        requireView().findViewById<PrefixedEditText>(ViewIds.otpnumber_et).setText("")
        otpNumberController.resendOtp(phoneNumber)
        AnalyticsTracker.trackOnboarding("Resend_OTP_Tapped", "-1", "Enter_OTP")
    }

    private fun showTimerExpired() {
        requireView().findViewById<LinearLayout>(ViewIds.loading_container).visibility = (View.GONE)
        requireView().findViewById<TextView>(ViewIds.timer_tv).visibility = (View.GONE)
        requireView().findViewById<Button>(ViewIds.resend_btn).visibility = (View.VISIBLE)
    }

    /**
     * Called by the presenter when a request starts. The receiver is registered before the OTP
     * request flag is set and before SMS Retriever starts, so one broadcast can be taken.
     */
    override fun showProgress() {
        WelraroPrefs.setUserPhone(context, phoneNumber)
        LocalBroadcastManager.getInstance(context!!).registerReceiver(otpReceiver, IntentFilter("welraro_signup_otp"))

        requireView().findViewById<WelraroTextView>(ViewIds.loading_msg).text = resources.getString(R.string.otp_number_waiting_msg)
        countDownTimer.start()
        // Makes later onViewCreated calls skip tempLogin, see above.
        WelraroPrefs.setOtpRequested(context, true)
        listenForSmsRetriever()
    }

    /**
     * Returns to the idle state: the host hides its loading UI, and resend shows in place of the
     * timer.
     */
    override fun clear() {
        listener?.hideLoading()
        requireView().findViewById<LinearLayout>(ViewIds.loading_container).visibility = (View.GONE)
        requireView().findViewById<Button>(ViewIds.resend_btn).visibility = (View.VISIBLE)
        requireView().findViewById<TextView>(ViewIds.timer_tv).visibility = (View.GONE)
    }

    /**
     * Blocks a second confirm while the presenter verifies.
     */
    override fun onVerificationStarted() {
        setConfirmEnabled(false)
        requireView().findViewById<WelraroTextView>(ViewIds.loading_msg).text = resources.getString(R.string.otp_number_verify_msg)
    }

    /**
     * Shows the tick and the verification text over the retry row and the confirm button. After
     * 800 ms it stops the timer and passes the number and auth code to the host.
     */
    override fun onOtpVerified(authCode: String) {
        otpFromSms = authCode

        requireView().findViewById<LinearLayout>(ViewIds.retry_container).visibility = View.INVISIBLE
        requireView().findViewById<Button>(ViewIds.confirm_btn).visibility = View.INVISIBLE
        requireView().findViewById<ProgressBar>(ViewIds.progress_otp).visibility = View.GONE
        requireView().findViewById<ImageView>(ViewIds.image_tick).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(ViewIds.image_tick).setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)

        // The loading container may be GONE or INVISIBLE after showStatus or clear, so it is shown
        // again to hold the message.
        if(requireView().findViewById<LinearLayout>(ViewIds.loading_container)?.visibility != View.VISIBLE)
            requireView().findViewById<LinearLayout>(ViewIds.loading_container)?.visibility = View.VISIBLE
        requireView().findViewById<WelraroTextView>(ViewIds.loading_msg)?.visibility = (View.VISIBLE)
        requireView().findViewById<WelraroTextView>(ViewIds.loading_msg)?.setText(R.string.verification_text)
        context?.let {
            requireView().findViewById<WelraroTextView>(ViewIds.loading_msg)?.setTextColor(ContextCompat.getColor(activity as Context,R.color.verification_color))
        }
        // A no-argument Handler posts to the calling thread's looper.
        Handler().postDelayed(
            object: Runnable {
                override
                fun run() {
                    countDownTimer.cancel()
                    listener?.verifyOtp(phoneNumber, authCode)
                }
            }, 800
        )
        AnalyticsTracker.trackOnboarding("Sign_Up_Completed", "-1", "Enter_OTP")
    }

    override fun onOtpSent() {
        requireView().findViewById<WelraroTextView>(ViewIds.loading_msg).text = resources.getString(R.string.otp_number_req_msg)
        requireView().findViewById<LinearLayout>(ViewIds.loading_container).visibility = (View.VISIBLE)
    }

    /**
     * Runs on any failure. It reopens submission, calls onFinish directly so resend shows at once,
     * re-enables confirm and shows the retry row.
     */
    override fun showStatus(errorCode: Int, message: String?) {
        submitted = false
        countDownTimer.onFinish()
        AnalyticsManager2.getInstance().trackEvent("OTP_Verification_Failed", null)
        setConfirmEnabled(true)
        requireView().findViewById<LinearLayout>(ViewIds.loading_container).visibility = View.INVISIBLE
        requireView().findViewById<LinearLayout>(ViewIds.retry_container).visibility = (View.VISIBLE)
        if (errorCode == OtpCallback.INVALID_OTP || errorCode == OtpCallback.EXPIRED_OTP) {
            otpNumberController.tempLoginRequired = true
        } else {
            otpNumberController.tempLoginRequired = false
        }
        // A code of -1 means none. The message is used only when it is non-empty, so -1 with an
        // empty message shows nothing. For example, 4003 sets tempLoginRequired and calls
        // showErrorCode(4003).
        if (errorCode != -1) {
            listener?.showErrorCode(errorCode)
        } else if (!TextUtils.isEmpty(message)) {
            listener?.showErrorMessage(message!!)
        }
    }

    /**
     * Enabled uses the rounded_corner_selected drawable and disabled uses the darkStrokeColor
     * colour. Either way the captured padding is restored afterwards.
     */
    private fun setConfirmEnabled(enable: Boolean) {
        val confirm = requireView().findViewById<Button>(ViewIds.confirm_btn)
        if (enable && confirm != null) {
            context?.let {
                confirm.background = ContextCompat.getDrawable(it, R.drawable.rounded_corner_selected)
            }
            confirm.isEnabled = true
        } else {
            context?.let {
                confirm.background =
                    ContextCompat.getDrawable(it, R.color.darkStrokeColor)
            }
            confirm.isEnabled = false
        }
        requireView().findViewById<Button>(ViewIds.confirm_btn).setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
    }

    /**
     * Unregisters the receiver, stops the timer and detaches the presenter, so later callbacks do
     * not reach a fragment without a view.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        context?.let { unregisterOtpReceiver(it) }

        countDownTimer.cancel()

        otpNumberController.detachView()
    }

    /**
     * Shared by onReceive, after one broadcast, and by onDestroyView.
     */
    private fun unregisterOtpReceiver(context: Context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(otpReceiver)
    }
}
