package co.welraro.messaging

import ai.welraro.android.sdk.messaging.MessagingPresenter

interface MessagingContract : MessagingPresenter {
    interface MessagingView : MessagingPresenter.View {
        /**
         * WelraroMessagingPresenter calls this with a lower-cased actionable uri name, not a full
         * URL.
         */
        fun openDeeplink(uri: String)
    }
}
