/*
 * Loads money into the user's wallet from one of the saved cards. onCreate shows the balance text
 * and calls loadSavedCards, which fetches the wallet's payment options into paymentOptions and
 * builds savedCardNumbers from the card entries only. The picker stores an index into that
 * card-only list in selectedCardIndex. submitPayment walks paymentOptions, counting cards, to find
 * the same entry, then sets the entered CVV on it and sends the load request. Analytics events are
 * sent before the request and after a successful load, both using the balance_amount extra set in
 * start.
 */
package co.welraro.view.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.welraro.R;
import co.welraro.sdk.Welraro;
import co.welraro.sdk.analytics.Analytics;
import co.welraro.sdk.base.WelraroActivity;
import co.welraro.sdk.common.Functions;
import co.welraro.sdk.utils.UIUtils;

import com.citrus.sdk.Callback;
import com.citrus.sdk.TransactionResponse;
import com.citrus.sdk.classes.Amount;
import com.citrus.sdk.classes.CitrusException;
import com.citrus.sdk.payment.CardOption;
import com.citrus.sdk.payment.PaymentOption;
import com.citrus.sdk.payment.PaymentType;
import com.citrus.sdk.response.CitrusError;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads money into the Citrus wallet from a saved card. selectedCardIndex starts at 0, so the
 * first card is used until the picker changes it.
 */
public class AddMoneyActivity extends WelraroActivity implements View.OnClickListener {
    private RelativeLayout savedCardsLayout;
    private TextView selectedSavedCardTv;
    private Button retryBtn;
    private Button proceedBtn;
    private EditText amountEt;
    private EditText cvvEt;
    private TextView messageTv;

    /**
     * Set only by a successful wallet load. savedCardNumbers is derived from it in the same step,
     * so both list the cards in the same order.
     */
    private List<PaymentOption> paymentOptions;
    private String[] savedCardNumbers;
    private int selectedCardIndex;
    private String balanceText = "";

    /**
     * balanceText must contain "Rs. " followed by the amount, because the part after the first
     * match becomes balance_amount. For example, "Rs. 250" gives "250".
     */
    public static void start(Context context, String balanceText) {
        Intent i = new Intent(context, AddMoneyActivity.class);
        i.putExtra("balance_text", balanceText);
        i.putExtra("balance_amount", balanceText.split("Rs. ")[1]);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, this);
        setContentView(R.layout.activity_add_money);

        savedCardsLayout = (RelativeLayout) findViewById(R.id.saved_cards_layout);
        selectedSavedCardTv = (TextView) findViewById(R.id.selected_saved_card_tv);
        retryBtn = (Button) findViewById(R.id.retry_btn);
        proceedBtn = (Button) findViewById(R.id.proceed_btn);
        messageTv = (TextView) findViewById(R.id.message_tv);
        findViewById(R.id.add_100).setOnClickListener(this);
        findViewById(R.id.add_200).setOnClickListener(this);
        findViewById(R.id.add_500).setOnClickListener(this);
        cvvEt = (EditText) findViewById(R.id.cvv_et);
        amountEt = (EditText) findViewById(R.id.amount_et);
        // Without the extra, the balance view shows an empty string.
        if (getIntent().getStringExtra("balance_text") != null)
            balanceText = getIntent().getStringExtra("balance_text");
        ((TextView) findViewById(R.id.balance_tv)).setText(balanceText);

        proceedBtn.setOnClickListener(this);
        retryBtn.setOnClickListener(this);
        savedCardsLayout.setOnClickListener(this);

        // The wallet is fetched on every creation, and the retry button calls the same method
        // after a failed fetch.
        loadSavedCards();

        setupToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_100:
                addAmount(100);
                break;
            case R.id.add_200:
                addAmount(200);
                break;
            case R.id.add_500:
                addAmount(500);
                break;
            case R.id.saved_cards_layout:
                showCardPicker();
                break;
            case R.id.proceed_btn:
                // Payment is attempted only after the amount and CVV pass validateInputs.
                if (validateInputs())
                    submitPayment();
                break;
            case R.id.retry_btn:
                // After reloading, control falls through to default, which only breaks.
                loadSavedCards();
            default:
                break;
        }
    }

    private void setupToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_activity_add_money);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void loadSavedCards() {
        final ProgressDialog progressDialog = UIUtils.showProgressDialog(this, "Getting saved cards...");

        Welraro.getCitrusClient(AddMoneyActivity.this).getWallet(new Callback() {
            @Override
            public void success(Object o) {
                onWalletLoaded((List) o);
            }

            public void onWalletLoaded(List<PaymentOption> paymentOptions) {
                // On success the retry controls are hidden and the card, CVV and proceed controls
                // are shown, which reverses what the error branch does.
                progressDialog.dismiss();
                retryBtn.setVisibility(View.GONE);
                messageTv.setVisibility(View.GONE);
                savedCardsLayout.setVisibility(View.VISIBLE);
                cvvEt.setVisibility(View.VISIBLE);
                proceedBtn.setVisibility(View.VISIBLE);
                AddMoneyActivity.this.paymentOptions = paymentOptions;
                savedCardNumbers = getCardNumbers();
                // With no saved cards the label is left as it was. submitPayment then finds no
                // card and asks the user to select one.
                if (AddMoneyActivity.this.savedCardNumbers.length > 0)
                    selectedSavedCardTv.setText(AddMoneyActivity.this.savedCardNumbers[0]);
            }

            @Override
            public void error(CitrusError citrusError) {
                progressDialog.dismiss();
                Toast.makeText(AddMoneyActivity.this, "Error while getting cards", Toast.LENGTH_LONG).show();
                savedCardsLayout.setVisibility(View.GONE);
                cvvEt.setVisibility(View.GONE);
                proceedBtn.setVisibility(View.GONE);
                messageTv.setVisibility(View.VISIBLE);
                retryBtn.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Card numbers are returned in wallet order, skipping entries that are not cards.
     */
    private String[] getCardNumbers() {
        // The list is sized for every option and trimmed after non-card entries are skipped. For
        // example, options [other, cardA, cardB] give a two-element array holding cardA's and
        // cardB's numbers.
        ArrayList<String> cardNumbers = new ArrayList<>(paymentOptions.size());
        for (int i = 0; i < paymentOptions.size(); i++) {
            if (paymentOptions.get(i) instanceof CardOption) {
                cardNumbers.add(((CardOption) paymentOptions.get(i)).getCardNumber());
            }
        }
        cardNumbers.trimToSize();
        return cardNumbers.toArray(new String[cardNumbers.size()]);
    }

    private void showCardPicker() {
        // The array is used directly as the dialog items, so a tapped position is also an index
        // into savedCardNumbers.
        CharSequence[] items = savedCardNumbers;

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Select Card");
        alertDialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An index into savedCardNumbers, that is, among the wallet's cards only.
                selectedCardIndex = which;
                selectedSavedCardTv.setText(savedCardNumbers[which]);
            }
        }).create().show();
    }

    /**
     * Presets add to the amount already entered. An empty field becomes "100". "100" plus 200
     * becomes "300.0", because the sum is a double. Text that is not a number, such as ".", stays
     * as it is and the same toast as on proceed is shown.
     */
    private void addAmount(int amount) {
        if (amountEt.getText().toString().equals(""))
            amountEt.setText("" + amount);
        else {
            try {
                amountEt.setText("" + (Double.parseDouble(amountEt.getText().toString()) + amount));
            } catch (NumberFormatException e) {
                Toast.makeText(AddMoneyActivity.this, "Please enter a valid amount", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The amount must be non-empty, parse as a double and be above zero, so "0" and "-5" are
     * rejected and "abc" fails parsing. The CVV only needs at least three characters, whatever the
     * card's scheme.
     */
    private boolean validateInputs() {
        if (amountEt.getText().toString().equals("")) {
            Toast.makeText(AddMoneyActivity.this, "Please enter amount", Toast.LENGTH_SHORT).show();
            return false;
        }
        try {
            if (Double.parseDouble(amountEt.getText().toString()) <= 0) {
                Toast.makeText(AddMoneyActivity.this, "Amount should be grater than zero", Toast.LENGTH_SHORT).show();
                return false;
            }
        } catch (NumberFormatException e) {
            Toast.makeText(AddMoneyActivity.this, "Please enter a valid amount", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (cvvEt.getText().toString().equals("")) {
            Toast.makeText(AddMoneyActivity.this, "Please enter CVV", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (cvvEt.getText().toString().length() < 3) {
            Toast.makeText(AddMoneyActivity.this, "Please enter 3 digit CVV", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void submitPayment() {
        PaymentOption paymentOption = null;
        // Only CardOption entries advance card, and the && skips card++ for other entries. For
        // example, with [other, cardA, cardB] and selectedCardIndex 1, entry 0 is skipped, cardA
        // compares 0 with 1, and cardB compares 1 with 1 and is chosen.
        for (int i = 0, card = 0; i < paymentOptions.size(); i++) {
            if (paymentOptions.get(i) instanceof CardOption && card++ == selectedCardIndex) {
                paymentOption = paymentOptions.get(i);
                break;
            }
        }
        if (paymentOption == null) {
            Toast.makeText(AddMoneyActivity.this, "Please select a saved card", Toast.LENGTH_SHORT).show();
            return;
        }
        // This check holds whenever the loop found an entry, since it only picks CardOption
        // entries. The entered CVV is set on the stored option object itself before that object is
        // sent.
        if (paymentOption instanceof CardOption)
            ((CardOption) paymentOption).setCardCVV(cvvEt.getText().toString());

        try {
            // Amount receives the field text as typed, e.g. "300.0" after two preset taps.
            PaymentType.LoadMoney moneyToLoad = new PaymentType.LoadMoney(
                    new Amount(amountEt.getText().toString()),
                    "https://payments.example/redirectUrlLoadCash.php",
                    paymentOption);
            // The balance extra is truncated to an int for the event, so "250.75" becomes 250.
            // Saved_Card_Available counts any wallet option, not only cards.
            int currentBalance = (int) Double.parseDouble(getIntent().getStringExtra("balance_amount"));
            Analytics.log("Wallet_Add_Funds_Attempted")
                    .addPair("Wallet_Balance", String.valueOf(currentBalance))
                    .addPair("Saved_Card_Available", paymentOptions.size() > 0)
                    .send();
            // No progress dialog is shown here. On error the activity stays open, so the user can
            // try again with the same inputs.
            Welraro.getCitrusClient(this).loadMoney(moneyToLoad, new Callback() {
                @Override
                public void success(Object o) {
                    onMoneyLoaded((TransactionResponse)o);
                }

                public void onMoneyLoaded(TransactionResponse transactionResponse) {
                    Toast.makeText(AddMoneyActivity.this, "Money added to wallet", Toast.LENGTH_LONG).show();
                    // The reported new balance is computed locally from the two truncated values,
                    // not read back from the wallet. For example, a balance of "250.75" and an
                    // amount of "300.0" give 250 + 300 = 550.
                    int currentBalance = (int) Double.parseDouble(getIntent().getStringExtra("balance_amount"));
                    int amountAdded = (int) Double.parseDouble(amountEt.getText().toString());
                    Analytics.log("Wallet_Add_Funds_Successful")
                            .addPair("Amount", amountEt.getText().toString())
                            .addPair("Wallet_Balance", String.valueOf(currentBalance + amountAdded))
                            .isKpi()
                            .send();
                    // The screen closes only after a successful load and its analytics event.
                    finish();
                }

                @Override
                public void error(CitrusError citrusError) {
                    Toast.makeText(AddMoneyActivity.this, "Error while adding money", Toast.LENGTH_LONG).show();
                }
            });
        } catch (CitrusException e) {
            // A CitrusException from building Amount or the load request is logged, and a toast
            // is shown.
            Functions.logD(AddMoneyActivity.this, e.getMessage());
            Toast.makeText(AddMoneyActivity.this, "Error while adding money", Toast.LENGTH_LONG).show();
        }
    }
}
