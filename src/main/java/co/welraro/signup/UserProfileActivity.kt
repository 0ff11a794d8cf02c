/*
 * Collects the user's name and email for sign-up and hands them to a SignUpPresenter, which is
 * created and attached in onCreate, detached in onDestroy, and calls back through the ViewListener
 * methods here. Submitting validates the fields, checks the network, disables the submit button
 * and sends the stored auth code. The presenter then reports field errors, a failed init through
 * refresh, a congrats message or a finished sign-up, and the congrats button starts sign-up when
 * no OTP is needed. Entered details are saved to WelraroPrefs at several points so they are
 * pre-filled when the screen opens again. A contacts permission request can fill the email from
 * the Google account name.
 */
package co.welraro.signup

import ai.welraro.android.sdk.util.NetworkUtils
import ai.welraro.android.sdk.widget.EmojiDialog
import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import co.welraro.AppLifecycleTracker
import co.welraro.BaseToolbarActivity
import co.welraro.WelraroPrefs
import co.welraro.R
import co.welraro.ViewIds
import co.welraro.inbox.InboxActivity
import co.welraro.ui.listeners.ViewListener
import co.welraro.util.AnalyticsTracker
import co.welraro.util.PermissionUtils
import co.welraro.util.UiUtils
import com.crashlytics.android.Crashlytics

/**
 * Activity to create User Profile
 */
class UserProfileActivity : BaseToolbarActivity(), ViewListener,
    ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener {
    /**
     * Assigned and attached in onCreate before any listener is set, and detached in onDestroy.
     */
    private lateinit var userProfileController: SignUpPresenter
    /**
     * Filled from WelraroPrefs.getAuthCode in onCreate and passed to the presenter, with null
     * replaced by an empty string.
     */
    private var phoneNumber: String? = null
    /**
     * Set by showNameError so the name watcher clears the error only on the first edit after it
     * was shown.
     */
    private var nameError: Boolean = false

    /**
     * Used to show Congrats dialog
     */
    private fun showCongratsDialog(message: String) {
        // Congrats Dialog
        val inflater = LayoutInflater.from(this)
        // Inflated with a null parent because the dialog supplies its own container through
        // setView.
        val dialogView = inflater.inflate(R.layout.dialog_congrats, null)
        val congratsTxt = dialogView.findViewById<TextView>(R.id.congrats_message)
        congratsTxt.text = message
        dialogView.requestLayout()
        val dialog = AlertDialog
                .Builder(this)
                .setView(dialogView)
                .setPositiveButton(R.string.got_it) { dialog, _ ->
                    if (!userProfileController.isOtpRequired) {
                        // The button saves the fields and starts sign-up only when the presenter
                        // reports that no OTP is required; otherwise it just dismisses.
                        val username = findViewById<EditText>(ViewIds.name).text.toString()
                        val email = findViewById<EditText>(ViewIds.email).text.toString()
                        WelraroPrefs.setUserEnteredName(this@UserProfileActivity, username)
                        WelraroPrefs.setUserEnteredEmail(this@UserProfileActivity, email)
                        userProfileController.startSignUp(username, email, phoneNumber?:"")
                        AnalyticsTracker.trackAddress("User_Details_Submitted", "-1", "User_Details")
                    }
                    dialog.dismiss()

                }
                .setCancelable(true)
                .show()
        // AlertDialog creates its buttons only when shown, so the color is set after show()
        // returns.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.color_primary))
        // The window exists once the dialog is shown, which the non-null assertion relies on.
        dialog.window!!.attributes?.horizontalMargin = 40f
    }

    /**
     * Used to validate and submit the entered details
     */
    private fun submitForm() {
        val username = findViewById<EditText>(ViewIds.name).text.toString()
        val email = findViewById<EditText>(ViewIds.email).text.toString()
        // Nothing is sent and the button stays enabled unless the details validate and a network
        // is available.
        if (userProfileController.validateDetails(username, email)) {
            //check network connections
            if (NetworkUtils.isNetworkAvailable(this)) {
                //update button UI
                //disable submit button
                findViewById<Button>(ViewIds.submit_btn).isEnabled = false
                // Disabled before the request so repeated taps cannot submit twice;
                // resetSubmitButton undoes this when the presenter calls refresh or
                // saveEnteredDetails.
                findViewById<Button>(ViewIds.submit_btn).isClickable = false
                findViewById<Button>(ViewIds.submit_btn).setText(R.string.submitting)
                hideKeyboard()

                //Save entered details and submit authcode
                WelraroPrefs.setUserEnteredName(this, findViewById<EditText>(ViewIds.name).text.toString())
                // Details are saved before the request so they are still pre-filled if it fails
                // and the screen is opened again.
                WelraroPrefs.setUserEnteredEmail(this, findViewById<EditText>(ViewIds.email).text.toString())
                // Only the auth code is passed here; the name and email reach prefs through the
                // lines above.
                userProfileController.submitAuthCode(phoneNumber?:"")
            } else {
                Toast.makeText(this, R.string.no_network_error, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Restores the enabled state and original label; called from refresh and saveEnteredDetails.
     */
    private fun resetSubmitButton() {
        //reset submit button
        findViewById<Button>(ViewIds.submit_btn).isEnabled = true
        findViewById<Button>(ViewIds.submit_btn).isClickable = true
        findViewById<Button>(ViewIds.submit_btn).setText(R.string.submit)
    }

    private fun hideKeyboard() {
        // With nothing focused there is no window token to hide the keyboard from, so the call is
        // skipped.
        if (currentFocus != null) {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        }
    }

    /**
     * Shared by the contacts permission request and the checks in onActivityResult and
     * onRequestPermissionsResult.
     */
    private val permissionRequestCode = 6

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_profile)

        userProfileController =  SignUpPresenter()
        // Attached before setupListeners and the prefill below, which call into the presenter.
        userProfileController.attach(this)
        //AuthCode from prefs
        phoneNumber = WelraroPrefs.getAuthCode(this)
        setupListeners()

        //for pre-filling previously entered details by user
        val name = WelraroPrefs.getUserEnteredName(this)
        val email = WelraroPrefs.getUserEnteredEmail(this)
        // Empty values from prefs mean nothing was entered before, so the fields keep their layout
        // defaults.
        if (!name.isEmpty()) {
            findViewById<EditText>(ViewIds.name).setText(name)
        }
        if (!email.isEmpty()) {
            findViewById<EditText>(ViewIds.email).setText(email)
            findViewById<EditText>(ViewIds.email).setHint(R.string.email)
            // An email is already present, so the autofill prompt is hidden.
            findViewById<TextView>(ViewIds.autofill_email).visibility = View.GONE
        }
        // Below Android M permissions are granted at install time, so the account name is filled
        // in directly without asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (TextUtils.isEmpty(findViewById<EditText>(ViewIds.email).text.toString())) {
                findViewById<EditText>(ViewIds.email).setText(userProfileController.getGoogleAccountName())
                findViewById<EditText>(ViewIds.email).setHint(R.string.email)
                findViewById<TextView>(ViewIds.autofill_email).visibility = View.GONE
            }
        }
        findViewById<Button>(ViewIds.submit_btn).setOnClickListener { submitForm() }

        UiUtils.applyStatusBarStyle(this)
    }

    /**
     * UI setup methods
     */
    private fun setupListeners() {
        val scrollview = findViewById<ScrollView>(ViewIds.scroll_container)
        // Scrolls to the bottom once after the first layout pass; the listener removes itself
        // first so later layouts do not keep forcing the scroll.
        scrollview.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                findViewById<ScrollView>(ViewIds.scroll_container).viewTreeObserver.removeOnGlobalLayoutListener(this)
                findViewById<ScrollView>(ViewIds.scroll_container).fullScroll(ScrollView.FOCUS_DOWN)
            }
        })

        findViewById<TextView>(ViewIds.autofill_email).setOnClickListener {
            // Without the contacts permission the tap only requests it; the email is filled later
            // in onRequestPermissionsResult if the user grants it.
            if (!PermissionUtils.hasContactsPermission(this)) {
                AnalyticsTracker.trackPermission("Read Contacts", "Permission_Asked")
                PermissionUtils.requestContactsPermission(this@UserProfileActivity, permissionRequestCode)
                findViewById<EditText>(ViewIds.email).setHint(R.string.email)
            } else {
                findViewById<EditText>(ViewIds.email).setText(userProfileController.getGoogleAccountName())
                findViewById<EditText>(ViewIds.email).setHint(R.string.email)
                findViewById<TextView>(ViewIds.autofill_email).visibility = View.GONE
            }
        }
        findViewById<EditText>(ViewIds.name).setOnClickListener(this)
        findViewById<EditText>(ViewIds.name).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

                // Clears the error only when showNameError set it, so ordinary typing leaves the
                // error state alone.
                if (nameError) {
                    nameError = false
                    findViewById<EditText>(ViewIds.name).error = null
                }
            }

            override fun afterTextChanged(editable: Editable) {

            }
        })
        findViewById<EditText>(ViewIds.email).setOnClickListener(this)
    }

    /**
     * This method is called when InitSDK fails
     */
    override fun refresh() {
        // In the early return, no dialog is shown and the submit button is left as it is.
        if (AppLifecycleTracker.getInstance().freshSession) return
        // Check if network is available
        val isError = !NetworkUtils.isNetworkAvailable(this)
        // The network message is the default and is swapped for the generic init error when a
        // network is available.
        var message = getString(R.string.init_network_error)
        if (!isError) {
            message = getString(R.string.init_error)
        }
        // Looks the dialog up by tag so repeated refresh calls do not stack several failure
        // dialogs.
        if (supportFragmentManager.findFragmentByTag("init_failed") == null) {
            // The code point lies above the basic plane, so Character.toChars yields two chars,
            // which are turned into the header string.
            val emojiHeader = String(Character.toChars(0x1F615))
            EmojiDialog.getInstance(
                    emojiHeader,
                    "Sign up failed",
                    message,
                    "",
                    getString(R.string.got_it))
                    .show(supportFragmentManager, "init_failed")
        }
        // Runs whether or not a new dialog was shown, so the button is re-enabled after every
        // failed init that passes the session check.
        resetSubmitButton()
    }

    /**
     * Marks the username as updated and opens the inbox
     */
    override fun onSignedUp() {
        WelraroPrefs.markUsernameUpdatedOnce(this)
        Crashlytics.setUserName(WelraroPrefs.getUsername(this))
        InboxActivity.start(this)
        // Finishing removes this screen from the back stack, so going back from the inbox does not
        // return here.
        finish()
    }

    override fun showNameError() {
        findViewById<EditText>(ViewIds.name).error = "Please provide name"
        // Lets the name watcher clear this error on the next edit.
        nameError = true
    }

    /**
     * Callback after result received for permission request
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // If cancelled, RESULT_CANCELLED
        if (resultCode == RESULT_CANCELED) {
            // Request code results are common for activities. Hence verify the same for the caller.
            if (requestCode == permissionRequestCode) {
                // A cancelled result for the permission request code hides the autofill prompt.
                findViewById<TextView>(ViewIds.autofill_email).visibility = View.GONE
            }
        }
    }


    /**
     * OnClickListener for Name and Email addresses
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            // Field taps only go to analytics; views with other ids are ignored.
            R.id.name -> AnalyticsTracker.trackAddress("User_Details_Field_Tapped", "Name", "User_Details")
            R.id.email -> AnalyticsTracker.trackAddress("User_Details_Field_Tapped", "Email", "User_Details")
            else -> {
            }
        }
    }

    /**
     * Base class method.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Ends the pairing made in onCreate.
        userProfileController.detach()
    }

    /**
     * Callback after user responds to the permission request
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Runtime results are handled only from M on, in line with the direct fill in onCreate for
        // older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Counts as granted only when exactly one result came back and it is granted; an empty
            // array, as from an interrupted request, counts as denied.
            val allowed = grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
            if (requestCode == permissionRequestCode) {
                // The prompt is hidden whatever the answer, so the user is not asked again from
                // this screen.
                findViewById<TextView>(ViewIds.autofill_email).visibility = View.GONE
                if (allowed) {
                    findViewById<EditText>(ViewIds.email).setText(userProfileController.getGoogleAccountName())
                    AnalyticsTracker.trackPermission("Read Contacts", "Permission_Granted")
                } else {
                    // When the system will no longer show a rationale after a denial, the denial
                    // is recorded as permanent.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                        AnalyticsTracker.trackPermission("Read Contacts", "Permission_Denied_Permanently")
                    } else {
                        AnalyticsTracker.trackPermission("Read Contacts", "Permission_Denied")
                    }
                    // After a denial, the email field gets focus and the keyboard 500 ms later so
                    // the user can type the address.
                    findViewById<EditText>(ViewIds.email).postDelayed({ UiUtils.focusAndShowKeyboard(findViewById<EditText>(ViewIds.email)) }, 500)
                }
            } else {
                // Other request codes go to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    override fun saveEnteredDetails(username: String?, email: String?) {
        // This stores the values and re-enables submit.
        WelraroPrefs.setUserEnteredName(this, username)
        WelraroPrefs.setUserEnteredEmail(this, email)
        resetSubmitButton()
    }

    override fun showEmailError(emailEmpty: Boolean) {
        // Picks the missing-email message when the field was empty and the invalid-email message
        // otherwise.
        if (emailEmpty) {
            findViewById<EditText>(ViewIds.email).error = "Please provide email"
        } else {
            findViewById<EditText>(ViewIds.email).error = "Please provide valid email"
        }
    }

    override fun showCongratsMessage(message: String) {
        hideKeyboard()
        // The keyboard is hidden first so it does not cover the dialog.
        showCongratsDialog(message)
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            // Launched without extras; the screen reads the auth code and earlier details from
            // prefs.
            context.startActivity(Intent(context, UserProfileActivity::class.java))
        }
    }
}
