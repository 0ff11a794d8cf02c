/*
 * Runs a five-page onboarding pager and hands the user on to the OTP screen. The pager's
 * page-selection listener is the single place that updates currentPage, the indicator dot sizes
 * and the controls. On the last page (index 4) it hides the indicators and the skip button and
 * relabels the next button. onClick reads the first indicator's visibility to tell whether the
 * last page is showing. It either advances one page or launches the OTP activity, sends a
 * completion event and finishes this activity.
 */
package co.welraro.signup.clj

import ai.welraro.android.sdk.AnalyticsManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.BounceInterpolator
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import co.welraro.R
import co.welraro.ViewIds
import co.welraro.signup.IntroFragment
import co.welraro.signup.otp.launchOTPActivity
import co.welraro.util.PageChangeAdapter

/**
 * Simple controller for CLJ screens
 */
class CLJActivity : AppCompatActivity(), View.OnClickListener {

    override fun onClick(view: View?) {
        // The first indicator is hidden only while page 4 is selected, so its visibility means
        // "not on the last page". A skip click never matches the id check and always leaves.
        if (view?.id == R.id.btn_next && findViewById<View>(ViewIds.indicator1).visibility == View.VISIBLE) {
            // Smooth-scrolls one page forward; currentPage itself changes only once onPageSelected
            // fires for the new page.
            findViewById<ViewPager>(ViewIds.pager).setCurrentItem(currentPage + 1, true)
            return
        } else {
            launchOTPActivity()
            val position = findViewById<ViewPager>(ViewIds.pager).currentItem
            // wasSkipped is true for any clicked view other than btn_next. The screen number is
            // 1-based: skipping on the second page (position 1) reports 2.
            trackScreenCompletion("CLJ_Screens_Completed", view?.id != R.id.btn_next, position + 1, "CLJ")
            // Finishing removes onboarding from the back stack, so going back from the OTP screen
            // does not return here.
            finish()
        }
    }

    companion object {
        /**
         * Starts CLJActivity
         */
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, CLJActivity::class.java))
        }
    }

    /**
     * View Pager Adapter for onboarding screen.
     */
    class OnboardingPagerAdapter internal constructor(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getItem(i: Int): Fragment {
            return IntroFragment.newInstance(i)
        }

        override fun getCount(): Int {
            // Must match the five indicator views and the last-page index 4 used in onCreate and
            // animateIndicator.
            return 5
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clj)
        findViewById<Button>(ViewIds.btn_next).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_arrow, 0)
        findViewById<Button>(ViewIds.btn_next).setOnClickListener(this)
        findViewById<Button>(ViewIds.btn_skip).setOnClickListener(this)
        val pager = findViewById<ViewPager>(ViewIds.pager)
        pager.adapter = OnboardingPagerAdapter(supportFragmentManager)
        pager.addOnPageChangeListener(object : PageChangeAdapter() {
            override fun onPageSelected(i: Int) {
                // currentPage still holds the previous page here, so that dot is shrunk before the
                // newly selected one is grown.
                updateControlsVisibility(i == 4)
                animateIndicator(currentPage, false)
                animateIndicator(i, true)
                currentPage = i
            }
        })
    }

    /**
     * Starts at 0 to match the pager's initial item and is written only by the page-change
     * listener.
     */
    var currentPage = 0

    private fun updateControlsVisibility(hide: Boolean) {
        val visibility = if (hide) View.GONE else View.VISIBLE
        // Skips the work when the state is unchanged, e.g. when moving from page 1 to page 2,
        // where the controls stay visible.
        if (findViewById<View>(ViewIds.indicator1).visibility != visibility) {
            findViewById<View>(ViewIds.indicator1).visibility = visibility
            findViewById<View>(ViewIds.indicator2).visibility = visibility
            findViewById<View>(ViewIds.indicator3).visibility = visibility
            findViewById<View>(ViewIds.indicator4).visibility = visibility
            findViewById<View>(ViewIds.indicator5).visibility = visibility
            if (visibility == View.VISIBLE) {
                findViewById<Button>(ViewIds.btn_next).text = getString(R.string.next)
            } else {
                findViewById<Button>(ViewIds.btn_next).text = getString(R.string.lets_get_started)
            }
            findViewById<Button>(ViewIds.btn_skip).visibility = visibility
        }
    }

    private fun trackScreenCompletion(actionDescription: String, wasSkipped: Boolean, screenNumber: Int, screenName: String) {
        val params: MutableMap<String, Any> = HashMap()
        params["Action_Description"] = actionDescription
        params["Was_CLJ_Skipped"] = wasSkipped
        params["CLJ_Screen_Number"] = screenNumber
        params["Screen_Name"] = screenName
        // Sent under the event name "Onboarding_Activity" with the four parameters above.
        AnalyticsManager.sendEvent("Onboarding_Activity", params)
    }

    private fun animateIndicator(position: Int, selected: Boolean) {
        // Any position other than 0 to 3 falls to the fifth indicator.
        val indicator: View = when (position) {
            0 -> findViewById(ViewIds.indicator1)
            1 -> findViewById(ViewIds.indicator2)
            2 -> findViewById(ViewIds.indicator3)
            3 -> findViewById(ViewIds.indicator4)
            else -> findViewById(ViewIds.indicator5)
        }
        // A selected dot bounces back to full size over 300 ms; a deselected dot drops to 0.7
        // scale at once, since its duration is 0.
        if (selected) {
            indicator.animate().scaleX(1f).scaleY(1f).setDuration(300).interpolator = BounceInterpolator()
        } else {
            indicator.animate().scaleX(0.7f).scaleY(0.7f).duration = 0
        }
    }
}
