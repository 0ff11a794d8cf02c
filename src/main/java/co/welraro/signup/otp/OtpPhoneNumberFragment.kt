/*
 * Collects a ten-digit mobile number for OTP signup and passes it to the host activity through
 * PhoneNumberListener. If the field starts empty and Google Play services is available, a
 * GoogleApiClient with the Credentials API is connected. Tapping the hint overlay then launches
 * the phone-number hint picker, and the picked credential returns through onActivityResult to fill
 * the field. In every other case the overlay is hidden and the keyboard is shown on the field. A
 * button tap or IME done runs validation, then a network check, before the listener is called, and
 * the client is disconnected in onDestroyView.
 */
package co.welraro.signup.otp

import ai.welraro.android.sdk.widget.WelraroTextView
import ai.welraro.android.sdk.util.NetworkUtils
import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import co.welraro.R
import co.welraro.util.AnalyticsTracker
import co.welraro.util.DeviceUtils
import co.welraro.util.StringUtils2
import co.welraro.util.UiUtils
import co.welraro.view.widget.PrefixedEditText
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.HintRequest
import com.google.android.gms.common.api.GoogleApiClient

class OtpPhoneNumberFragment : Fragment() {
    /**
     * Set only in onAttach when the host context implements PhoneNumberListener. While it is null,
     * both submit and network-failure outcomes are dropped.
     */
    private var listener: PhoneNumberListener? = null
    /**
     * Created only in onViewCreated, when the field starts empty and Play services is present.
     * While it is null, no hint is ever requested.
     */
    private var mGoogleApiClient: GoogleApiClient? = null
    /**
     * Sent with the hint picker's intent sender so that onActivityResult can pick out that result.
     */
    private val HINT_REQUEST_CODE: Int = 201

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == HINT_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // A successful pick carries the Credential under EXTRA_KEY, and its id holds the
                // phone number. An OK result without that extra changes nothing.
                if (data != null && data.hasExtra(Credential.EXTRA_KEY)) {
                    val credential = data.getParcelableExtra<Parcelable>(Credential.EXTRA_KEY) as Credential
                    fillPhoneNumber(credential.id)
                }
            } else {
                // A cancelled or failed picker removes the overlay and moves the user to manual
                // entry.
                hideHintView()
            }
        }
    }

    interface PhoneNumberListener {
        fun onPhoneNumberSubmitted(phoneNumber: String)
        fun onNetworkUnavailable()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is PhoneNumberListener) {
            listener = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_otpphone_number, container, false)
    }

    /**
     * Only a client created in onViewCreated is disconnected. When the hint flow was skipped,
     * nothing happens here.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        if(mGoogleApiClient != null) {
            mGoogleApiClient!!.disconnect()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val footer = requireView().findViewById<WelraroTextView>(R.id.footer)
        footer.text = StringUtils2.toHtml(footer.resources.getString(R.string.otp_phone_footer))
        footer.movementMethod = LinkMovementMethod.getInstance()

        val phoneNumberEt = requireView().findViewById<PrefixedEditText>(R.id.phonenumber_et)

        phoneNumberEt.setPrefix("+91 ")
        phoneNumberEt.setPrefixTextColor(ContextCompat.getColor(phoneNumberEt.context, R.color.color_primary))

        val args = arguments
        if (args != null) {
            // This is the key written by newInstance. A prefilled number also leaves the field
            // non-empty, so the hint flow below is skipped.
            val phoneNumber = args.getString("intent_key_phone_number")
            if (phoneNumber != null) {
                phoneNumberEt.setText(phoneNumber)
            }
        }
        requireView().findViewById<Button>(R.id.sign_up_btn).setOnClickListener {
            submitPhoneNumber()
        }
        requireView().findViewById<PrefixedEditText>(R.id.phonenumber_et).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submitPhoneNumber()
            }
            // Returning false leaves the editor's own handling of the action in place after
            // submitting.
            false
        }

        val context = context
        if(context != null){
            val phoneNumberEditText = requireView().findViewById<EditText>(R.id.phonenumber_et)
            val phoneNumberText = phoneNumberEditText.text
            // The hint picker is only offered for an empty field.
            if (phoneNumberText.isEmpty()) {
                if(DeviceUtils.isGooglePlayServicesAvailable(context)) {
                    mGoogleApiClient = GoogleApiClient.Builder(context)
                        .addApi(Auth.CREDENTIALS_API)
                        .build()

                    // Connect the client so the phone number hint can be requested.
                    mGoogleApiClient?.connect()
                } else {
                    hideHintView()
                }
            } else {
                hideHintView()
            }
        }

        // The overlay takes focus, so the phone field stays unfocused until hideHintView focuses
        // it.
        requireView().findViewById<View>(R.id.v_hint_dummy).requestFocus()
        // With a connected client, a tap opens the picker and hides the overlay. With an
        // unconnected client, it falls back to hideHintView. Without a client, the tap does
        // nothing.
        requireView().findViewById<View>(R.id.v_hint_dummy).setOnClickListener{v ->
            if(mGoogleApiClient != null) {
                if (mGoogleApiClient!!.isConnected) {
                    requestPhoneHint()
                    v.visibility = View.GONE
                } else {
                    hideHintView()
                }
            }
        }
    }

    private fun submitPhoneNumber() {
        // The event is sent on every attempt, before validation, so invalid numbers are tracked
        // too.
        AnalyticsTracker.trackOnboarding("OTP_Phone_No_Submitted", "-1", "OTP_Phone_Number")
        if (isPhoneNumberValid()) {
            UiUtils.hideKeyboard(requireView().findViewById<PrefixedEditText>(R.id.phonenumber_et))
            requestOtp()
        }
    }

    private fun isPhoneNumberValid(): Boolean {
        val phoneNumberEt = requireView().findViewById<PrefixedEditText>(R.id.phonenumber_et)
        val phoneNumber = phoneNumberEt.text.toString()
        // For example, "9876543210" passes. "3876543210" fails because the first digit is below 4,
        // and "987654321" fails on length.
        val phonePattern = "^[4-9][0-9]{9}$".toRegex()
        if (phoneNumber.length == 10 && phonePattern.matches(phoneNumber)) {
            return true;
        }
        else{
            // The error is shown on the field, and no OTP is requested.
            requireView().findViewById<PrefixedEditText>(R.id.phonenumber_et).error = getString(R.string.error_invalid_phone_number)
            return false
        }
    }

    private fun requestOtp() {
        // Without a network, the listener gets onNetworkUnavailable instead of the number.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            if (this.listener != null) {
                this.listener!!.onPhoneNumberSubmitted(requireView().findViewById<PrefixedEditText>(R.id.phonenumber_et).text.toString())
            }
        }
        else{
            if (this.listener != null) {
                this.listener!!.onNetworkUnavailable()
            }
        }
    }

    private fun requestPhoneHint() {
        // The picker result comes back to onActivityResult under HINT_REQUEST_CODE.
        val hintRequest = HintRequest.Builder().setPhoneNumberIdentifierSupported(true).build()
        val intent = Auth.CredentialsApi.getHintPickerIntent(mGoogleApiClient, hintRequest);
        startIntentSenderForResult(intent.getIntentSender(), HINT_REQUEST_CODE, null, 0, 0, 0, null);
    }

    private fun hideHintView() {

        requireView().findViewById<View>(R.id.v_hint_dummy).visibility = View.GONE
        UiUtils.focusAndShowKeyboard(requireView().findViewById<PrefixedEditText>(R.id.phonenumber_et))
    }

    private fun fillPhoneNumber(phoneNumber: String) {
        // For "+919876543210", substring(3) drops the first three characters, which leaves
        // "9876543210" for the field. Numbers without "+" or "+91" hide the overlay instead.
        if(phoneNumber.startsWith("+") && phoneNumber.contains("+91")) {
            requireView().findViewById<PrefixedEditText>(R.id.phonenumber_et).setText(phoneNumber.substring(3))
        } else {
            hideHintView()
        }
    }

    companion object {
        /**
         * The number is stored under the key that onViewCreated reads back.
         */
        fun newInstance(phoneNumber: String): Fragment {
            val fragment = OtpPhoneNumberFragment()
            val args = Bundle()
            args.putString("intent_key_phone_number", phoneNumber)
            fragment.arguments = args
            return fragment
        }
    }
}
