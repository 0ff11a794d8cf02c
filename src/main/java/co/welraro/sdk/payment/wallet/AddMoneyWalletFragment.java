/*
 * Hosts the add-money form inside the wallet screen and turns a confirmed amount into a wallet
 * top-up payment. The form view reports amounts and terms taps back through its listener. An
 * amount that passes the wallet limit check launches the payment activity; otherwise a limit
 * dialog shows the returned error code. A tap on the share-and-earn area opens a referral screen
 * only when an activity in this app handles that action.
 */
package co.welraro.sdk.payment.wallet;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.welraro.sdk.R;
import co.welraro.sdk.model.payment.PaymentSmartAction;
import co.welraro.sdk.payment.CitrusPayActivity;
import co.welraro.sdk.payment.PaymentHelper;
import co.welraro.sdk.utils.AnalyticsUtils;
import co.welraro.sdk.utils.chromeCustomTabs.CustomTabs;

import com.google.gson.JsonObject;

public class AddMoneyWalletFragment extends Fragment implements View.OnClickListener, EnterMoneyToWalletBaseView.Listener {

    private static final int REQUEST_ADD_TO_WALLET = 3;
    private static final String ACTION_LAUNCH_REFERRAL = "welraro.action.LAUNCH_REFERRAL";

    private View shareEarnContainer;
    private SimpleAddMoneyToWalletView view_addToWallet;

    public static Fragment createInstance() {
        return new AddMoneyWalletFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.add_wallet_money_fragment, container, false);
        shareEarnContainer = rootView.findViewById(R.id.share_earn_container);
        shareEarnContainer.setOnClickListener(this);

        // The inflated root itself must be the add-money view, or this cast fails.
        view_addToWallet = ((SimpleAddMoneyToWalletView) rootView);
        view_addToWallet.setAmountConfirmationListener(this);
        return rootView;
    }

    @Override
    public void onTermsAndConditionsClicked() {
        CustomTabs customTabs = new CustomTabs();
        customTabs.launch(getActivity(), "https://terms.example/wallet_tnc.html");
    }

    @Override
    public void onAmountConfirmed(String ctaText, boolean isSuggestion, float amountToAdd) {
        int addMoneyToWalletErrorCode = PaymentHelper.canAddMoneyToWallet(amountToAdd);
        // canAddMoneyToWallet returns -1 when the amount is allowed; any other value is an error
        // code handed to the dialog.
        if (addMoneyToWalletErrorCode == -1) {
            AnalyticsUtils.logAddToMoneyCtaTapped(amountToAdd, isSuggestion, ctaText);
            PaymentSmartAction action = new PaymentSmartAction()
                    .amount(amountToAdd)
                    .merchant("smart_wallet")
                    .data(new JsonObject());
            CitrusPayActivity.launch(getActivity(), "Add To Wallet", action, REQUEST_ADD_TO_WALLET);
        } else {
            AnalyticsUtils.logAddToMoneyErrorShown(amountToAdd, isSuggestion, ctaText);
            WalletLimitDialog.showDialog(getActivity().getSupportFragmentManager(),
                    addMoneyToWalletErrorCode);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(ACTION_LAUNCH_REFERRAL);
        // Restricting the intent to this app's package means only its own activities can answer
        // the referral action; when none does, resolveActivity returns null and the tap does
        // nothing.
        intent.setPackage(getContext().getPackageName());
        ComponentName componentName = intent.resolveActivity(getContext().getPackageManager());
        if (componentName != null) {
            intent.setComponent(componentName);
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the balance text each time the fragment resumes.
        view_addToWallet.updateWalletBalanceText();
    }

    /**
     * Called by the activity's pager adapter when wallet data changes, so the balance can refresh
     * without recreating the fragment.
     */
    public void updateWalletAmount() {
        view_addToWallet.updateWalletBalanceText();
    }
}
