/*
 * Chat screen that extends the SDK ChatActivity, opens in-app deep links for actionables, and
 * offers static starters that pass the business id and launch source as intent extras. On creation
 * it closes itself for a launch_channel link lacking metadata, and otherwise installs
 * WelraroMessagingPresenter as its presenter.
 */
package co.welraro.messaging

import ai.welraro.android.sdk.messaging.ChatActivity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import co.welraro.R
import co.welraro.util.AppUtils
import co.welraro.util.StringUtils2
import co.welraro.util.UiUtils

class WelraroMessagingActivity : ChatActivity(), MessagingContract.MessagingView {

    companion object {
        @JvmStatic
        fun startChat(context: Context, businessId: Int, where: String) {
            val intent = Intent(context, WelraroMessagingActivity::class.java)
            intent.putExtra("intent_extra_key_business_id", businessId)
            intent.putExtra("intent_extra_source", where)
            context.startActivity(intent)
        }

        @JvmStatic
        fun startChatFromShortcut(context: Context, shortCutViaName: String, messageToSend: String?, bId: Int) {
            val intent = Intent(context, WelraroMessagingActivity::class.java)
            intent.putExtra("intent_extra_source", "fromShortcut")
            intent.putExtra("intent_extra_shortcut_via_name", shortCutViaName)
            intent.putExtra("intent_extra_key_business_id", bId)
            // The message may be null; it is stored as an extra under the message key either way.
            intent.putExtra("intent_extra_key_message", messageToSend)
            context.startActivity(intent)
        }
    }

    override fun openDeeplink(uri: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse("welraro://$uri")

        val activities = packageManager.queryIntentActivities(intent, 0)
        // Checking for a handling activity first avoids the ActivityNotFoundException that
        // startActivity would throw; with no handler a broken-link dialog is shown.
        val isIntentSafe = activities.size > 0

        if (!isIntentSafe) {
            UiUtils.showBrokenDeeplinkDialog(this, R.string.deeplink_error, true)
            return
        }
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        AppUtils.redirectUnauthenticated(this, intent.extras, "messaging")

        val intentData = intent.data
        if (intentData != null) {
            val parentURL: String = intentData.host ?: ""
            val regex = Regex("launch_channel")
            // matches needs the whole host to equal launch_channel, and the screen finishes before
            // any presenter is created.
            if (regex.matches(parentURL) && StringUtils2.isEmpty(intentData.getQueryParameter("metadata"))) {
                finish()
                return
            }
        }
        messagingPresenter = WelraroMessagingPresenter(this)
    }
}
