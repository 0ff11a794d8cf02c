/*
 * Collects a new card's number, CVV, expiry and holder name, checks them, and saves the card
 * through the payment client. Text watchers move focus to the next field as each field reaches its
 * full length. The next button runs validateInputs before any network call. Saving first asks
 * whether a user session exists; if not, the user is bound by email and phone and the same save
 * follows. Both success paths end in cardSaved, which opens AddMoneyActivity when the launcher
 * extra is "wallet"; cardType is reported to analytics with each result.
 */
package co.welraro.view.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import co.welraro.R;
import co.welraro.sdk.Welraro;
import co.welraro.sdk.analytics.Analytics;
import co.welraro.sdk.common.Functions;
import co.welraro.sdk.preferences.Preferences;
import co.welraro.sdk.user.User;
import co.welraro.sdk.utils.UIUtils;

import com.citrus.sdk.Callback;
import com.citrus.sdk.classes.Month;
import com.citrus.sdk.classes.Year;
import com.citrus.sdk.payment.CardOption;
import com.citrus.sdk.payment.CreditCardOption;
import com.citrus.sdk.payment.DebitCardOption;
import com.citrus.sdk.response.CitrusError;
import com.citrus.sdk.response.CitrusResponse;
import com.citrus.widgets.CardNumberEditText;

/**
 * The field references are bound once in onCreate and then read by the listeners, validateInputs
 * and buildCardOption. cardType stays null until a radio button is checked or a card option is
 * built.
 */
public class AddCardActivity extends AppCompatActivity {
    private CardNumberEditText cardNumberEt;
    private EditText cvvEt;
    private EditText monthEt;
    private EditText yearEt;
    private EditText nameEt;
    private String cardType;

    /**
     * Callers must pass a non-null launcher, because onCreate and cardSaved call equals on it.
     * With "wallet", the message view is shown, and after a save balanceText is passed on to
     * AddMoneyActivity.
     */
    public static void start(Context context, String launcher, String balanceText) {
        Intent i = new Intent(context, AddCardActivity.class);
        i.putExtra("launcher", launcher);
        i.putExtra("balance_text", balanceText);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card);

        cardNumberEt = (CardNumberEditText) findViewById(R.id.card_et);
        cvvEt = (EditText) findViewById(R.id.cvv_et);
        monthEt = (EditText) findViewById(R.id.month_et);
        yearEt = (EditText) findViewById(R.id.year_et);
        nameEt = (EditText) findViewById(R.id.name_et);

        // Only the wallet launcher changes the message view; any other launcher value leaves it as
        // the layout defines it.
        if (getIntent().getStringExtra("launcher").equals("wallet"))
            findViewById(R.id.message).setVisibility(View.VISIBLE);

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.card_radio_grp);
        // cardType here only tracks the user's choice for analytics; buildCardOption sets it again
        // from the credit radio button. A checked id that matches neither radio leaves cardType as
        // it was.
        if (radioGroup != null) {
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.credit_radio)
                        cardType = "Credit";
                    else if (checkedId == R.id.debit_radio)
                        cardType = "Debit";
                }
            });
        }

        // Formatted card number lengths include the separating spaces
        cardNumberEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // With an Amex scheme, 18 characters count as complete and focus moves to the
                // month. The 19-character check below still runs for every scheme.
                if (cardNumberEt.getCardScheme() != null && cardNumberEt.getCardScheme().getName().equalsIgnoreCase("Amex")) {
                    if (s.length() == 18)
                        monthEt.requestFocus();
                }
                // 19 characters is a full formatted number, such as "0000 0000 0000 0000": four
                // groups of four digits with three spaces. Typing the last digit jumps to the
                // expiry month.
                if (s.length() == 19)
                    monthEt.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        monthEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Two characters complete the month, e.g. "07", and focus passes to the year
                // field.
                if (s.length() == 2)
                    yearEt.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        yearEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Four characters complete the year, which matches the length validateInputs
                // requires, and focus then goes to the CVV.
                if (s.length() == 4)
                    cvvEt.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        cvvEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Amex cards take a four-digit CVV and other cards three, the same split that
                // validateInputs uses. Reaching that length moves focus to the name field.
                if (cardNumberEt.getCardScheme() != null && cardNumberEt.getCardScheme().getName().equalsIgnoreCase("Amex")) {
                    if (s.length() == 4)
                        nameEt.requestFocus();
                } else {
                    if (s.length() == 3)
                        nameEt.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless every field passes; validateInputs shows its own toast
                // for the first failure.
                if (validateInputs()) {
                    // The same progress dialog is handed down through every nested callback, and
                    // each success or error branch dismisses it once.
                    final ProgressDialog progressDialog = UIUtils.showProgressDialog(AddCardActivity.this, "Saving card...");

                    // The client reports whether a user session exists. The result arrives as an
                    // Object and is cast to Boolean in success.
                    Welraro.getCitrusClient(AddCardActivity.this).isUserSignedIn(new Callback() {
                        @Override
                        public void success(Object o) {
                            onSignInChecked((Boolean) o);
                        }

                        public void onSignInChecked(Boolean aBoolean) {
                            // A signed-in user saves directly; otherwise the else branch binds the
                            // user first and then performs the same save.
                            if (aBoolean) {
                                // buildCardOption runs inside the callback, so it reads the fields
                                // as they are when the save starts. It also sets cardType before
                                // either analytics event reads it.
                                Welraro.getCitrusClient(AddCardActivity.this).savePaymentOption(buildCardOption(), new Callback() {
                                    @Override
                                    public void success(Object o) {
                                        onCardSaved((CitrusResponse) o);
                                    }

                                    public void onCardSaved(CitrusResponse citrusResponse) {
                                        cardSaved(progressDialog);
                                    }

                                    @Override
                                    public void error(CitrusError citrusError) {
                                        progressDialog.dismiss();
                                        // The error's own message is shown when it is non-empty. A
                                        // null error, a null message or an empty message falls
                                        // back to the generic text.
                                        if (citrusError != null && citrusError.getMessage() != null && !citrusError.getMessage().isEmpty()) {
                                            Toast.makeText(AddCardActivity.this, citrusError.getMessage(), Toast.LENGTH_LONG).show();
                                        } else {
                                            Toast.makeText(AddCardActivity.this, "Error while saving card", Toast.LENGTH_LONG).show();
                                        }
                                        // Card company defaults to an empty string when no scheme
                                        // was detected, so toUpperCase never runs on null.
                                        String cardCompany = "";
                                        if (cardNumberEt.getCardScheme() != null) {
                                            cardCompany = cardNumberEt.getCardScheme().getName();
                                        }
                                        // Failure is recorded both as a user detail and as an
                                        // event carrying the same fields as the success event in
                                        // cardSaved, with Success set to false.
                                        Analytics.setUserDetail("Card_Saved", false);
                                        Analytics.log("Add_Payment_Card")
                                                .addPair("Success", false)
                                                .addPair("Card_Company", cardCompany.toUpperCase())
                                                .addPair("Source", "Payment_Options")
                                                .addPair("Type", cardType)
                                                .send();
                                    }
                                });
                            } else {
                                // Binding uses the stored email and the user's phone. Its success
                                // value is a String that is only logged.
                                Welraro.getCitrusClient(AddCardActivity.this).bindUser(Preferences.getEmail(), User.getUserPhone(), new Callback() {
                                    @Override
                                    public void success(Object o) {
                                        onUserBound((String) o);
                                    }

                                    public void onUserBound(String s) {
                                        Functions.logD(AddCardActivity.this, "Bind User " + s);
                                        // After binding, the card is saved the same way as for a
                                        // signed-in user. A failure on this path only shows a
                                        // toast and sends no analytics.
                                        Welraro.getCitrusClient(AddCardActivity.this).savePaymentOption(buildCardOption(), new Callback() {
                                            @Override
                                            public void success(Object o) {
                                                onCardSaved((CitrusResponse) o);
                                            }

                                            public void onCardSaved(CitrusResponse response) {
                                                cardSaved(progressDialog);
                                            }

                                            @Override
                                            public void error(CitrusError citrusError) {
                                                progressDialog.dismiss();
                                                if (citrusError != null && citrusError.getMessage() != null && !citrusError.getMessage().isEmpty()) {
                                                    Toast.makeText(AddCardActivity.this, citrusError.getMessage(), Toast.LENGTH_LONG).show();
                                                } else {
                                                    Toast.makeText(AddCardActivity.this, "Error while saving card", Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void error(CitrusError citrusError) {
                                        // A failed bind ends the flow with the generic message,
                                        // and no save is attempted.
                                        progressDialog.dismiss();
                                        Toast.makeText(AddCardActivity.this, "Error while saving card", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }

                        @Override
                        public void error(CitrusError citrusError) {
                            // If the sign-in check itself fails, the dialog is dismissed and
                            // nothing is saved.
                            progressDialog.dismiss();
                            Toast.makeText(AddCardActivity.this, "Error while saving card", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });

        // The toolbar becomes the action bar so its up arrow can be enabled. Taps on the arrow
        // reach onOptionsItemSelected as android.R.id.home.
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_activity_add_card);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Both save paths end here once the card is saved, whether or not the user had to be bound
     * first.
     */
    private void cardSaved(ProgressDialog progressDialog) {
        progressDialog.dismiss();
        String cardCompany = "";
        if (cardNumberEt.getCardScheme() != null) {
            cardCompany = cardNumberEt.getCardScheme().getName();
        }
        Toast.makeText(AddCardActivity.this, "Card saved", Toast.LENGTH_LONG).show();
        // With the wallet launcher, the balance text received in start is forwarded so that
        // AddMoneyActivity can parse the amount from it.
        if (getIntent().getStringExtra("launcher").equals("wallet")) {
            AddMoneyActivity.start(AddCardActivity.this, getIntent().getStringExtra("balance_text"));
        }
        Analytics.setUserDetail("Card_Saved", true);
        Analytics.log("Add_Payment_Card")
                .addPair("Success", true)
                .addPair("Card_Company", cardCompany.toUpperCase())
                .addPair("Source", "Payment_Options")
                .addPair("Type", cardType)
                .send();
        // finish runs after any AddMoneyActivity start, so going back from AddMoneyActivity skips
        // this screen.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like the back button; any other item goes to the default handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each with its own toast, so the
     * user fixes one field at a time. Lengths are minimums, not exact values. For example, a
     * non-Amex number of 18 characters fails and one of 19 passes.
     */
    private boolean validateInputs() {
        int cardLength = 19;
        int cvvLength = 3;

        // Amex lowers the required card length to 18 characters and raises the CVV length to 4.
        if (cardNumberEt.getCardScheme() != null && cardNumberEt.getCardScheme().getName().equalsIgnoreCase("Amex")) {
            cardLength = 18;
            cvvLength = 4;
        }

        // The empty check comes first so that an empty field gets the "enter" message rather than
        // the "valid" one. The same pattern repeats for every field below.
        if (cardNumberEt.getText().toString().equals("")) {
            Toast.makeText(AddCardActivity.this, "Please enter card number", Toast.LENGTH_LONG).show();
            return false;
        }
        if (cardNumberEt.getText().toString().length() < cardLength) {
            Toast.makeText(AddCardActivity.this, "Please enter valid card number", Toast.LENGTH_LONG).show();
            return false;
        }
        if (cardNumberEt.getText().toString().equals("0000 0000 0000 0000")) {
            Toast.makeText(AddCardActivity.this, "Please enter valid card number", Toast.LENGTH_LONG).show();
            return false;
        }
        if (cvvEt.getText().toString().equals("")) {
            Toast.makeText(AddCardActivity.this, "Please enter CVV", Toast.LENGTH_LONG).show();
            return false;
        }
        if (cvvEt.getText().toString().length() < cvvLength) {
            Toast.makeText(AddCardActivity.this, "Please enter valid CVV", Toast.LENGTH_LONG).show();
            return false;
        }
        if (monthEt.getText().toString().equals("")) {
            Toast.makeText(AddCardActivity.this, "Please enter expiry month", Toast.LENGTH_LONG).show();
            return false;
        }
        if (monthEt.getText().toString().length() < 2) {
            Toast.makeText(AddCardActivity.this, "Please enter valid expiry month", Toast.LENGTH_LONG).show();
            return false;
        }
        if (yearEt.getText().toString().equals("")) {
            Toast.makeText(AddCardActivity.this, "Please enter expiry year", Toast.LENGTH_LONG).show();
            return false;
        }
        if (yearEt.getText().toString().length() < 4) {
            Toast.makeText(AddCardActivity.this, "Please enter valid expiry year", Toast.LENGTH_LONG).show();
            return false;
        }
        // Only emptiness is checked for the name.
        if (nameEt.getText().toString().equals("")) {
            Toast.makeText(AddCardActivity.this, "Please enter name", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * The credit radio decides the class: any other state, including no selection, builds a debit
     * option. Month and year text are converted by Month.getMonth and Year.getYear, and cardType
     * is set to match the class built.
     */
    private CardOption buildCardOption() {
        CardOption cardOption;

        if (((RadioButton) findViewById(R.id.credit_radio)).isChecked()) {
            cardOption = new CreditCardOption(nameEt.getText().toString(),
                    cardNumberEt.getText().toString(), cvvEt.getText().toString(),
                    Month.getMonth(monthEt.getText().toString()), Year.getYear(yearEt.getText().toString()));
            cardType = "Credit";
        } else {
            cardOption = new DebitCardOption(nameEt.getText().toString(),
                    cardNumberEt.getText().toString(), cvvEt.getText().toString(),
                    Month.getMonth(monthEt.getText().toString()), Year.getYear(yearEt.getText().toString()));
            cardType = "Debit";
        }
        return cardOption;
    }
}
