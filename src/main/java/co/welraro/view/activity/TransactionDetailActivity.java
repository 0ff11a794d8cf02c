/*
 * Shows one payment transaction that arrives as a parcelable extra. start puts the transaction
 * under intent_key_transaction. onCreate sets up the toolbar, then bindViews caches the view
 * references, and bindTransaction reads the extra and fills the views. bindTransaction picks the
 * title, the type label and the support visibility from the merchant and the transaction's data
 * JSON. The support button opens a chat with the transaction's business when one was found.
 */
package co.welraro.view.activity;

import ai.welraro.android.sdk.data.local.DataHelper;
import ai.welraro.android.sdk.data.local.models.Business;
import ai.welraro.android.sdk.widget.WelraroTextView;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import androidx.core.content.ContextCompat;

import co.welraro.BaseToolbarActivity;
import co.welraro.R;
import co.welraro.messaging.WelraroMessagingActivity;
import co.welraro.payment.Transaction;
import co.welraro.util.AppUtils;
import co.welraro.util.StringUtils2;
import co.welraro.util.UiUtils;

import com.google.gson.JsonObject;

/**
 *  Transaction details
 */
public class TransactionDetailActivity extends BaseToolbarActivity {
    /**
     * Assigned in bindViews; bindTransaction depends on that having run first, which onCreate
     * ensures by calling the two in that order.
     */
    private WelraroTextView typeView,statusView,titleView,amountView,dateView,subtotalView,orderView,supportLabel;
    private Transaction transaction;
    private Button supportButton;

    public static void start(Activity activity, Transaction transaction) {
        Intent intent = new Intent(activity, TransactionDetailActivity.class);
        // The key must match the one bindTransaction reads.
        intent.putExtra("intent_key_transaction", transaction);

        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.transaction_detail_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle(R.string.title_activity_transaction_detail);
        bindViews();
        bindTransaction(getIntent());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        /*// Inflate the menu; this adds items to the action bar if it is present.*/
        getMenuInflater().inflate(R.menu.menu_transaction_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        // Home closes the screen, and the item is still passed on to the base class.
        return super.onOptionsItemSelected(item);
    }

    public void bindViews() {
        typeView = (WelraroTextView) findViewById(R.id.transaction_detail_type);
        statusView = (WelraroTextView) findViewById(R.id.transaction_payment_status);
        titleView = (WelraroTextView) findViewById(R.id.transaction_payment_title);
        amountView = (WelraroTextView) findViewById(R.id.transaction_amount);
        dateView = (WelraroTextView) findViewById(R.id.transaction_detail_date);
        subtotalView = (WelraroTextView) findViewById(R.id.transaction_detail_subtotal);
        orderView = (WelraroTextView) findViewById(R.id.transaction_order);
        supportButton = (Button) findViewById(R.id.transaction_support_btn);
        supportLabel = (WelraroTextView) findViewById(R.id.transaction_support_label);
    }

    public void bindTransaction(Intent intent) {
        this.transaction = (Transaction) intent.getParcelableExtra("intent_key_transaction");
        // A business is looked up only for a positive id, so a zero or negative id leaves the
        // support button without an action.
        final Business business = transaction.getBusinessId() > 0 ? DataHelper.getBusiness(transaction.getBusinessId()) : null;
        // A transaction sent without a data field shows as one with empty data.
        JsonObject data = transaction.getData() != null ? transaction.getData() : new JsonObject();
        // Recharges show the mobile field. toString yields the JSON text with its quotes, which
        // replace strips: a string abc prints as "abc" and becomes abc. Otherwise a unique_id is
        // shown, and with neither the title keeps the visibility set in the layout.
        if(data.get("recharge_type")!=null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(data.get("mobile").toString().replace("\"", ""));
        } else if(data.get("unique_id") != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(data.get("unique_id").getAsString());
        }
        // matches compares the whole merchant with the pattern, so only these exact names use
        // operator_name, falling back to a bill-payment label. Any other merchant shows the
        // business name.
        if(transaction.getMerchant().matches("oxigen_dth")) {
            if(data.get("operator_name")!=null)
                typeView.setText(data.get("operator_name").getAsString());
            else
                typeView.setText(R.string.dth_bill_payment);
        }else if(transaction.getMerchant().matches("oxigen_electricity")) {
            if(data.get("operator_name")!=null)
                typeView.setText(data.get("operator_name").getAsString());
            else
                typeView.setText(R.string.electricity_bill_payment);
        }else{
            typeView.setText(transaction.getBusinessName());
        }
        AppUtils.applyTransactionStatus(statusView, transaction.getPurchaseStatus());
        // The same amount fills both the amount view and the subtotal view, each given an integer
        // template and a decimal template.
        UiUtils.setNumberText(amountView, transaction.getAmount(), R.string.amount_positive_int,
                R.string.amount_positive_float);
        UiUtils.setNumberText(subtotalView, transaction.getAmount(), R.string.subtotal_int,
                R.string.subtotal_float);
        orderView.setText(StringUtils2.format("Ref. No: %s", transaction.getReferenceNo()));

        // The creation time is formatted as dd/MM/yy in the Asia/Kolkata zone.
        dateView.setText(StringUtils2.formatDate(transaction.getCreatedAt(),
                "dd/MM/yy", "Asia/Kolkata"));
        // Support is offered only for smartapp and the two oxigen bill merchants.
        if (transaction.getMerchant().equals("smartapp")
                || transaction.getMerchant().equals("oxigen_dth")
                || transaction.getMerchant().equals("oxigen_electricity")) {
            supportButton.setVisibility(View.VISIBLE);
            supportLabel.setVisibility(View.VISIBLE);
        } else {
            supportButton.setVisibility(View.GONE);
            supportLabel.setVisibility(View.GONE);
        }
        // The listener is set even when the button is hidden.
        supportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (business != null) {
                    WelraroMessagingActivity.startChat(TransactionDetailActivity.this, business.getId(), "Transaction_Details");
                }
            }
        });
    }
}
