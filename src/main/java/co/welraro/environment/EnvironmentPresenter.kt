package co.welraro.environment

import ai.welraro.android.sdk.util.c_2
import ai.welraro.android.sdk.util.e_2

interface EnvironmentPresenter : c_2 {
    /**
     * isStaging takes priority over customUrlPrefix; an empty prefix is accepted only when
     * isStaging is true.
     */
    fun setEnvironment(isStaging: Boolean, customUrlPrefix: String)
    interface EnvironmentView : e_2 {
        fun setBaseUrl(baseUrl: String)
        fun initSdk()
    }
}
