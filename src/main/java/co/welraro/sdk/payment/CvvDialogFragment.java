/*
 * Asks the user for the CVV of a saved card and hands it, with the card's position, to the host
 * activity. createInstance stores the expected CVV length, card position and amount in the
 * arguments; onCreateView reads them, limits the input length, labels the pay button with the
 * amount and shows a hint naming the length. onClick accepts the input only when its length
 * matches exactly.
 */
package co.welraro.sdk.payment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import co.welraro.sdk.R;
import co.welraro.sdk.common.Functions;
import co.welraro.sdk.utils.UIUtils;

public class CvvDialogFragment extends DialogFragment implements View.OnClickListener {

    private static final String CVV_LENGTH = "cvv_length";
    private static final String AMOUNT_TO_PAY = "amount_to_pay";
    private static final String CARD_POS_IN_SAVED_CARDS = "card_pos";

    private CvvDialogInteractionListener listener;
    private EditText et_cvvText;
    private int cvvLength;
    private int savedCardPos;

    /**
     * The card position is only carried through and returned to the listener unchanged.
     */
    public static DialogFragment createInstance(int cvvLength, int cardPos, float amountToPay) {
        DialogFragment fragment = new CvvDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(CVV_LENGTH, cvvLength);
        bundle.putInt(CARD_POS_IN_SAVED_CARDS, cardPos);
        bundle.putFloat(AMOUNT_TO_PAY, amountToPay);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Failing here, at attach time, surfaces a host that cannot receive the CVV before the dialog
     * is shown.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity host = getActivity();
        if (host instanceof CvvDialogInteractionListener) {
            listener = (CvvDialogInteractionListener) host;
        } else {
            throw new RuntimeException("activity must implement required listener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_cvv, container, false);
        et_cvvText = (EditText) root.findViewById(R.id.cvv_num);
        et_cvvText.requestFocus();

        Bundle data = getArguments();
        // Arguments are assumed present, as createInstance always sets them.
        cvvLength = data.getInt(CVV_LENGTH);
        savedCardPos = data.getInt(CARD_POS_IN_SAVED_CARDS);
        // The length filter caps input at cvvLength, so the check in onClick fails only for short
        // input; with length 3, entering 12 shows a toast.
        et_cvvText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(cvvLength)});

        Button pay = (Button) root.findViewById(R.id.dialog_cvv_btn);
        UIUtils.setAmount(pay, data.getFloat(AMOUNT_TO_PAY), R.string.smart_action_pay_now_int, R.string.smart_action_pay_now_float);
        pay.setOnClickListener(this);

        TextView hint = (TextView) root.findViewById(R.id.dialog_cvv_msg);
        hint.setText(getString(R.string.cvv_hint_dialog, cvvLength));

        return root;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            // The title feature has to be requested before the dialog gets its content, which
            // DialogFragment adds after onCreateDialog returns.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // Opens the keyboard as soon as the dialog appears.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        return dialog;
    }

    @Override
    public void onClick(View v) {
        if (cvvLength != et_cvvText.getText().length()) {
            Functions.showShortToast(getContext(), getString(R.string.cvv_dint_match));
        } else {
            Functions.hideKeyBoard(et_cvvText);
            // The dialog is dismissed before notifying the listener; the CVV is still read from
            // the same EditText instance.
            dismiss();
            listener.onCvvConfirmed(savedCardPos, et_cvvText.getText().toString());
        }
    }

    public interface CvvDialogInteractionListener {
        void onCvvConfirmed(int cardPos, String cvv);
    }
}
