/*
 * Declares the presenter contract for choosing an API environment and the view callbacks it
 * drives.
 */
package co.welraro.environment

import ai.welraro.android.sdk.util.BasePresenter
import ai.welraro.android.sdk.util.BaseView

interface EnvironmentPresenter : BasePresenter {
    fun setEnvironment(isStaging: Boolean, customUrlPrefix: String)
    interface EnvironmentView : BaseView {
        fun setBaseUrl(baseUrl: String)
        fun initSdk()
    }
}
