/*
 * Screen where a tester picks staging or a custom environment prefix, then initialises the SDK
 * against it and moves on to CLJActivity. Button clicks pass the trimmed text to the presenter,
 * which calls back setBaseUrl to store the URL in WelraroPrefs and then initSdk, which reads that
 * stored URL back. Whether the initial data sync succeeds or fails, the screen opens CLJActivity
 * and finishes itself.
 */
package co.welraro.environment

import ai.welraro.android.sdk.Callback
import ai.welraro.android.sdk.WelraroException
import ai.welraro.android.sdk.WelraroLib
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import co.welraro.AppLifecycleTracker
import co.welraro.WelraroPrefs
import co.welraro.R
import co.welraro.signup.clj.CLJActivity

class SetEnvironmentActivity : AppCompatActivity(), EnvironmentPresenter.EnvironmentView, View.OnClickListener {
    private lateinit var presenter: EnvironmentPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_env)
        // The presenter holds this activity as its view, so it is created before either button
        // listener can fire.
        presenter = EnvironmentPresenterImpl(this)
        findViewById<View>(R.id.btn_staging).setOnClickListener(this)
        findViewById<View>(R.id.btn_set).setOnClickListener(this)
    }

    override fun setBaseUrl(baseUrl: String) {
        WelraroPrefs.setApiBase(this, baseUrl)
    }

    override fun initSdk() {
        Toast.makeText(this, "Initialising Welraro SDK", Toast.LENGTH_SHORT).show()
        // Hides the input controls and shows the spinner; they are not shown again because both
        // sync outcomes finish the activity.
        setLoading(true)
        // Reads the URL written by setBaseUrl, which the presenter always calls before it calls
        // initSdk.
        val apiBase = WelraroPrefs.getApiBase(this)
        WelraroLib.setRunEnvironment(0)
        WelraroLib.init(AppLifecycleTracker.getInstance().createInitData(application, apiBase))
        WelraroLib.performInitialDataSync(object : Callback<Boolean?> {
            override fun success(result: Boolean?) {
                Toast.makeText(this@SetEnvironmentActivity, "Initialization Success", Toast.LENGTH_SHORT).show()
                openCljActivity()
            }

            // A failed sync is not reported to the user; navigation proceeds as on success.
            override fun failure(e: WelraroException) {
                openCljActivity()
            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_staging -> {
                val devEnv = findViewById<EditText>(R.id.et_dev).text.toString()
                // The text does not affect the URL here, since isStaging true always selects the
                // staging host.
                presenter.setEnvironment(true, devEnv.trim())
            }
            R.id.btn_set -> {
                val devEnv = findViewById<EditText>(R.id.et_dev).text.toString()
                presenter.setEnvironment(false, devEnv.trim())
            }
            else -> {
            }
        }
    }

    private fun openCljActivity() {
        startActivity(Intent(this@SetEnvironmentActivity, CLJActivity::class.java))
        finish()
    }

    override fun showError(message: String?) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    private fun setLoading(isLoading: Boolean) {
        val controlsVisibility = if (isLoading) View.GONE else View.VISIBLE
        findViewById<View>(R.id.btn_staging).visibility = controlsVisibility
        findViewById<View>(R.id.btn_set).visibility = controlsVisibility
        findViewById<View>(R.id.tv_or).visibility = controlsVisibility
        findViewById<View>(R.id.ll_dev_container).visibility = controlsVisibility
        findViewById<View>(R.id.loading_spinner).visibility = if (isLoading) View.VISIBLE else View.GONE
    }
}
