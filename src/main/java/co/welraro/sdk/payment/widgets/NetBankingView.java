/*
 * Lists net-banking choices as radio rows. Up to three banks matched by name come first, followed
 * by a row that asks a listener to open the full bank list. Each bank row stores its layout
 * position as its plain tag and its source-list index under a keyed tag. Clicking a row checks its
 * radio button, unchecks the previous one and enables the footer. Views without a tag fall through
 * to the base header and footer handling, and getCurrentSelectionPos returns the chosen bank's
 * source-list index.
 */
package co.welraro.sdk.payment.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import co.welraro.sdk.R;

import com.citrus.sdk.payment.NetbankingOption;

import java.util.ArrayList;

public class NetBankingView extends DynamicPaymentView {

    /**
     * Tag of the more-banks row; it is negative so it never equals a bank row's layout index,
     * which starts at 0.
     */
    private static final int MORE_BANKS_TAG = -1;
    /**
     * Key for the source-list index, kept separate from the plain tag that holds the layout index.
     */
    private static final int KEY_POS_IN_LIST = -2;
    private LinearLayout ll_NetBankingContainer;
    /**
     * Until a bank row is clicked, this holds 0, the int default.
     */
    private int currentSelectionPosInList;

    public NetBankingView(Context context) {
        this(context, null);
    }

    public NetBankingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetBankingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.net_banking_holder;
    }

    @Override
    protected void initialSpecificComponents() {
        super.initialSpecificComponents();
        ll_NetBankingContainer = (LinearLayout) findViewById(R.id.banking_options_container);
    }

    public final void showNetBankingOptions(ArrayList<NetbankingOption> netbankingOptions) {
        hideProgressVisibility();
        setFooterVisible();
        // The footer stays disabled until a bank row is clicked.
        setFooterEnabled(false);

        int size = netbankingOptions.size();
        int sbiIndex = -1;
        int iciciIndex = -1;
        int hdfcIndex = -1;

        for (int i = 0; i < size; i++) {
            NetbankingOption netbankingOption = netbankingOptions.get(i);
            String bankName = netbankingOption.getBankName();

            // A name matches when it contains the upper- or lower-case form, but mixed case does
            // not. When several entries match the same check, the last index wins.
            if (bankName.contains("SBI") || bankName.contains("sbi")) {
                sbiIndex = i;
            }
            if (bankName.contains("ICICI") || bankName.contains("icici")) {
                iciciIndex = i;
            }
            if (bankName.contains("HDFC") || bankName.contains("hdfc")) {
                hdfcIndex = i;
            }
        }
        int indexOfChildToBeAdded = 0;
        // Found banks take layout positions 0, 1 and 2 in check order. For example, if only the
        // second bank is found, at list index 4, it sits at position 0 and the more-banks row at
        // 1. An empty list shows only the more-banks row.
        if (sbiIndex != -1) {
            addChildAtIndex(netbankingOptions.get(sbiIndex), sbiIndex, indexOfChildToBeAdded++);
        }
        if (iciciIndex != -1) {
            addChildAtIndex(netbankingOptions.get(iciciIndex), iciciIndex, indexOfChildToBeAdded++);
        }
        if (hdfcIndex != -1) {
            addChildAtIndex(netbankingOptions.get(hdfcIndex), hdfcIndex, indexOfChildToBeAdded++);
        }
        addMoreBankOption(indexOfChildToBeAdded);
    }

    public void registerNetBankingInteractionListener(NetBankingInteractionListener netBankingInteractionListener) {
        this.netBankingInteractionListener = netBankingInteractionListener;
    }

    private void addChildAtIndex(NetbankingOption netbankingOption, int indexInList, int indexInLayout) {
        View childToBeAdded = LayoutInflater.from(getContext()).
                inflate(R.layout.single_card_layout, ll_NetBankingContainer, false);
        TextView radioText = (TextView) childToBeAdded.findViewById(R.id.radio_text);
        radioText.setText(netbankingOption.getBankName());
        radioText.setCompoundDrawablesWithIntrinsicBounds(netbankingOption.getOptionIcon(getContext()), null, null, null);
        ll_NetBankingContainer.addView(childToBeAdded, indexInLayout);
        childToBeAdded.setTag(indexInLayout);
        childToBeAdded.setTag(KEY_POS_IN_LIST, indexInList);
        childToBeAdded.setOnClickListener(this);
    }

    private void addMoreBankOption(int indexToStart) {
        View other_bank_view = LayoutInflater.from(getContext())
                .inflate(R.layout.layout_other_bank_options, ll_NetBankingContainer, false);
        other_bank_view.setTag(MORE_BANKS_TAG);
        other_bank_view.setOnClickListener(this);

        ll_NetBankingContainer.addView(other_bank_view, indexToStart);
    }


    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag != null) {
            int indexInLayout = (Integer) tag;

            if (indexInLayout == MORE_BANKS_TAG) {
                if (netBankingInteractionListener != null) {
                    netBankingInteractionListener.openOtherBanksDialog();
                }
            } else {
                setFooterEnabled(true);
                // The previous row is found with getChildAt using its stored layout index, so that
                // index must still match the row's position in the container.
                if (lastSelectedChildPosInLayout != -1) {
                    ((RadioButton) ll_NetBankingContainer.getChildAt(lastSelectedChildPosInLayout)
                            .findViewById(R.id.radio_button)).setChecked(false);
                }
                ((RadioButton) v.findViewById(R.id.radio_button)).setChecked(true);
                lastSelectedChildPosInLayout = indexInLayout;
                currentSelectionPosInList = (Integer)v.getTag(KEY_POS_IN_LIST);
            }
        } else {
            super.onClick(v);
        }
    }

    private NetBankingInteractionListener netBankingInteractionListener;

    @Override
    public int getCurrentSelectionPos() {
        return currentSelectionPosInList;
    }

    public interface NetBankingInteractionListener {
        void openOtherBanksDialog();
    }
}
