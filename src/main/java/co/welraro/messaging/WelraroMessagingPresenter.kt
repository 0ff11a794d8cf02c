/*
 * Intercepts app-action actionables for the profile, transaction history and saved addresses
 * screens and opens them as app deep links through the view; every other actionable goes to the
 * SDK presenter's default handling.
 */
package co.welraro.messaging

import ai.welraro.android.sdk.data.api.hsl.Actionable
import ai.welraro.android.sdk.messaging.MessagingPresenterImpl

class WelraroMessagingPresenter(view: MessagingContract.MessagingView) : MessagingPresenterImpl(view), MessagingContract {
    private val view = view

    override fun handleActionableClicked(actionable: Actionable?, vararg params: Any?) {
        if (actionable == null) {
            return
        }

        if (actionable.type == Actionable.ActionType.APP_ACTION && actionable.uri != null) {
            when (actionable.uri) {
                Actionable.Uri.PROFILE,
                Actionable.Uri.TRANSACTION_HISTORY,
                Actionable.Uri.SAVED_ADDRESSES -> {
                    val uri = actionable.uri.toString().lowercase()
                    view.openDeeplink(uri)
                }
                else -> {
                    super.handleActionableClicked(actionable, *params)
                }
            }
            return
        }

        super.handleActionableClicked(actionable, *params)
    }
}
