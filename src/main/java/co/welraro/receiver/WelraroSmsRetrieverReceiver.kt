package co.welraro.receiver

import ai.welraro.android.sdk.util.ValidationUtils
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import java.util.regex.Pattern

/**
 * This receiver will receive broadcasts regarding success and failures
 * from the Phone SDK when sms message received on device.
 * <p/>
 * If there's a SMS message matching the criteria in the message,
 * grab the OTP from it and broadcast OTP
 */
class WelraroSmsRetrieverReceiver : BroadcastReceiver() {

    /**
     * Used only as a gate: the message must hold a run of 4 to 6 digits with no further digit
     * after it. The OTP itself is taken by the stricter pattern in broadcastOtp.
     */
    private val otpPattern = "(.*)\\s*(\\d{4,6})(?![0-9])(.*)"

    private fun broadcastOtp(context: Context, message: String) {
        //Get OTP from message body using "N digit number" regex
        val pattern = Pattern.compile("\\b\\d{4,6}\\b")
        // The \b on both sides skips digits inside longer numbers or words. "code 12345." yields
        // 12345, while "1234567" and "A1234" yield nothing. Only the first match is broadcast.
        val matcher = pattern.matcher(message)
        if (matcher.find()) {
            //Broadcast the OTP
            val otp = matcher.group(0)
            val otpIntent = Intent()
            // Listeners must register for this action and read the extra key "OTP"; both are plain
            // literals shared with them.
            otpIntent.action = "welraro_signup_otp"
            otpIntent.putExtra("OTP", otp)
            LocalBroadcastManager.getInstance(context).sendBroadcast(otpIntent)
        }
    }

    /**
     * Only SMS_RETRIEVED_ACTION carrying a status extra is handled. Every status other than
     * SUCCESS is ignored silently.
     */
    override fun onReceive(context: Context, intent: Intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION == intent.action) {
            val extras = intent.extras
            if (extras != null && extras.containsKey(SmsRetriever.EXTRA_STATUS)) {
                // Throws ClassCastException if the extra is not a Status.
                val status = extras[SmsRetriever.EXTRA_STATUS] as Status
                when (status.statusCode) {
                    CommonStatusCodes.SUCCESS -> {
                        // Get SMS message contents
                        val message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE)
                        if (ValidationUtils.notNullNonEmpty(message)) {
                            //Check if message matches with the OTP message regex
                            //If matches, broadcast the received otp
                            if (Regex(otpPattern).containsMatchIn(message!!)) {
                                broadcastOtp(context, message)
                            }
                        }

                    }
                    else -> { }
                }
            }
        }
    }
}
