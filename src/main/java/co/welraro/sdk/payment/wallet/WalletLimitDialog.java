/*
 * Shows a modal dialog explaining why adding money to the wallet failed, with a title for either a
 * wallet-limit or a credit-limit error. The static showDialog entry point stores the error code in
 * the fragment arguments. onCreateView reads the code back to fill the body text through
 * PaymentHelper and to pick the title. The confirm button only dismisses the dialog.
 */
package co.welraro.sdk.payment.wallet;

import android.app.Dialog;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import co.welraro.sdk.R;
import co.welraro.sdk.payment.PaymentHelper;

public class WalletLimitDialog extends DialogFragment implements View.OnClickListener {

    private static final String WALLET_LIMIT_DIALOG = "wallet_limit_dialog";
    private static final String ERROR_TYPE = "error_type";

    public static void showDialog(FragmentManager fragmentManager, int errorType) {
        // Flushes queued transactions so a dialog shown moments ago can already be found by its
        // tag; without this, two quick calls could both see null and stack two dialogs.
        fragmentManager.executePendingTransactions();
        if (fragmentManager.findFragmentByTag(WALLET_LIMIT_DIALOG) == null) {
            DialogFragment dialogFragment = new WalletLimitDialog();
            Bundle bundle = new Bundle();
            bundle.putInt(ERROR_TYPE, errorType);
            // Passing the code through arguments rather than a field keeps it across fragment
            // recreation, because the FragmentManager restores arguments.
            dialogFragment.setArguments(bundle);
            dialogFragment.show(fragmentManager, WALLET_LIMIT_DIALOG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wallet_limit_exceeded_dialog, container, false);
        TextView tv_errorTitle = (TextView) rootView.findViewById(R.id.error_title);
        TextView tv_errorData = (TextView) rootView.findViewById(R.id.error_text);

        Bundle bundle = getArguments();
        int errorType = bundle.getInt(ERROR_TYPE);

        tv_errorData.setText(PaymentHelper.getAddToWalletErrorText(errorType));
        // Any code that PaymentHelper does not classify as a wallet-limit error gets the
        // credit-limit title.
        if (PaymentHelper.isWalletLimitError(errorType)) {
            tv_errorTitle.setText(getString(R.string.wallet_limit_exceeded));
        } else {
            tv_errorTitle.setText(getString(R.string.credit_limit_exceeded));
        }

        View confirmBtn = rootView.findViewById(R.id.confirm_btn);
        confirmBtn.setOnClickListener(this);
        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null){
            // The no-title feature must be requested before content is set, and onCreateDialog
            // runs before the dialog shows the view built in onCreateView.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
