/*
 * Shows net-banking options as a single-choice list in a dialog and reports the chosen adapter
 * position to the host activity. createInstance puts the option list in the fragment arguments.
 * onAttach requires the host activity to implement the listener, and onCreateView builds the list
 * and a confirm button that starts disabled. The fragment and its adapter share
 * lastSelectedLayoutPos: a row tap checks that row's radio, and updateSelection rebinds the
 * previously chosen row so only one stays checked. Confirm passes the stored position to the
 * listener, and confirm and cancel both dismiss the dialog.
 */
package co.welraro.sdk.payment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import co.welraro.sdk.R;

import com.citrus.sdk.payment.NetbankingOption;

import java.util.ArrayList;

public class NetBankingDialogFragment extends DialogFragment implements View.OnClickListener {
    private static final String OPTION_LIST = "option_list";
    private static final String AMOUNT_PAY = "pay_amount";
    /**
     * Holds -1 until a row is tapped, which matches no adapter position, so no row binds as
     * checked and confirm stays disabled.
     */
    private int lastSelectedLayoutPos =-1;
    private RecyclerView rv_otherBanksList;
    private FrameLayout fl_confirm;
    private OtherNetBankingSelectionListener listener;

    public static DialogFragment createInstance(ArrayList<NetbankingOption> netbankingOptions) {
        DialogFragment dialogFragment = new NetBankingDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelableArrayList(OPTION_LIST, netbankingOptions);
        dialogFragment.setArguments(arguments);
        return dialogFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing at attach surfaces a host that cannot receive the result before any list is
        // shown.
        if(getActivity() instanceof OtherNetBankingSelectionListener) {
            listener = (OtherNetBankingSelectionListener) getActivity();
        } else {
            throw new RuntimeException("activity must implement required listener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_other_banks_dialog,container,false);
        rv_otherBanksList = (RecyclerView) view.findViewById(R.id.other_banks_list);
        rv_otherBanksList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The options come back from the arguments set in createInstance rather than a field, so
        // they are present whenever the view is built.
        final ArrayList<NetbankingOption> netbankingOptions = getArguments().getParcelableArrayList(OPTION_LIST);
        rv_otherBanksList.setAdapter(new OthersListAdapter(netbankingOptions));
        view.findViewById(R.id.cancel).setOnClickListener(this);
        fl_confirm = (FrameLayout) view.findViewById(R.id.confirm);
        // Stays disabled until updateSelection runs, so confirm cannot report the initial -1
        // position.
        fl_confirm.setEnabled(false);
        fl_confirm.setOnClickListener(this);
        ((TextView)fl_confirm.findViewById(R.id.confirm_text)).setText("PAY NOW");
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain Dialog with the custom style; its content is the view returned by onCreateView.
        return new Dialog(getContext(), R.style.netbankingDialog);
    }

    @Override
    public void onClick(View v) {
        // Any other clicked view, such as cancel, only dismisses without notifying the listener.
        if(v.getId() == R.id.confirm) {
            listener.onOtherNetBankingOptionSelected(lastSelectedLayoutPos);
        }
        dismiss();
    }

    /**
     * Worked example: tapping row 2 enables confirm and stores 2, then tapping row 5 notifies row
     * 2 and stores 5. That rebind runs after the new position is stored, so row 2 no longer
     * matches and is unchecked, while row 5 was already checked by its click handler.
     */
    private void updateSelection(int adapterPosition) {
        fl_confirm.setEnabled(true);
        if(lastSelectedLayoutPos != -1) {
            rv_otherBanksList.getAdapter().notifyItemChanged(lastSelectedLayoutPos);
        }
        lastSelectedLayoutPos = adapterPosition;
    }

    public interface OtherNetBankingSelectionListener {
        void onOtherNetBankingOptionSelected(int selectedOptionAdpterPosition);
    }

    private class OthersListAdapter extends RecyclerView.Adapter<SingleItemViewHolder> {
        private ArrayList<NetbankingOption> netbankingOptions;

        public OthersListAdapter(ArrayList<NetbankingOption> netbankingOptions) {
            this.netbankingOptions = netbankingOptions;
        }

        @Override
        public SingleItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.single_card_layout, parent, false);
            return new SingleItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final SingleItemViewHolder holder, int position) {
            NetbankingOption option = netbankingOptions.get(position);
            // The checked state is set on every bind from lastSelectedLayoutPos alone, so a
            // recycled row view never keeps a stale check.
            if(position == lastSelectedLayoutPos) {
                holder.rb_selection.setChecked(true);
            } else {
                holder.rb_selection.setChecked(false);
            }
            holder.tv_itemText.setText(option.getBankName());
            holder.tv_itemText.setCompoundDrawablesWithIntrinsicBounds(option.getOptionIcon(getContext()),null,null,null);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.rb_selection.setChecked(true);
                    // The position is read when the click happens, not captured at bind time, so
                    // it reflects the row's current place in the adapter.
                    updateSelection(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return netbankingOptions.size();
        }
    }

    static class SingleItemViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_itemText;
        private RadioButton rb_selection;

        public SingleItemViewHolder(View itemView) {
            super(itemView);
            tv_itemText = (TextView) itemView.findViewById(R.id.radio_text);
            rb_selection = (RadioButton) itemView.findViewById(R.id.radio_button);
        }
    }
}
