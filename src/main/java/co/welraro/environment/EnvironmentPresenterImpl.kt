/*
 * Maps the environment choice to a base URL on the view and starts SDK initialisation only when a
 * URL was set; a blank prefix without staging shows an error instead.
 */
package co.welraro.environment

import co.welraro.util.StringUtils2

class EnvironmentPresenterImpl(activity: EnvironmentPresenter.EnvironmentView) : EnvironmentPresenter {
    private val view = activity

    override fun setEnvironment(isStaging: Boolean, customUrlPrefix: String) {
        val valid = isStaging || customUrlPrefix.isNotEmpty()

        if (isStaging) {
            view.setBaseUrl("https://staging.service.example")
        } else if (customUrlPrefix.isNotEmpty()) {
            if (customUrlPrefix.equals("staging", ignoreCase = true)) {
                view.setBaseUrl("https://staging.service.example")
            } else {
                val url = StringUtils2.format("http://%s.service.example", customUrlPrefix)
                view.setBaseUrl(url)
            }
        } else {
            view.showError("Easy there!! You can't leave this blank while setting et_devEnv environment")
        }
        if (valid) {
            view.initSdk()
        }
    }
}
