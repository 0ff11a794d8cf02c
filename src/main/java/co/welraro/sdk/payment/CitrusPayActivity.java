/*
 * Runs the checkout screen where the user pays an amount by new card, saved card, net banking or a
 * wallet top-up, acting as the view side of CitrusPayPresenter. onCreate binds the four option
 * views, makes this activity their header and footer listener, then starts asynchronous
 * CitrusClient calls whose callbacks pass results to paymentPresenter. The presenter calls back
 * into the View methods here to fill views, ask for a CVV, start transactions and close the
 * screen. view_lastExpanded records the option view last opened, so opening another one collapses
 * it. The wallet top-up sheet is inflated from a ViewStub on first use, and canUserGoBack blocks
 * back navigation once the waiting screen appears.
 */
package co.welraro.sdk.payment;

import android.animation.Animator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.core.widget.NestedScrollView;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;

import co.welraro.sdk.Welraro;
import co.welraro.sdk.R;
import co.welraro.sdk.common.Functions;
import co.welraro.sdk.model.payment.CouponDetail;
import co.welraro.sdk.model.payment.PaymentSmartAction;
import co.welraro.sdk.payment.wallet.EnterMinAmountWalletView;
import co.welraro.sdk.payment.wallet.EnterMoneyToWalletBaseView;
import co.welraro.sdk.payment.wallet.WelraroWalletView;
import co.welraro.sdk.payment.wallet.WalletLimitDialog;
import co.welraro.sdk.payment.widgets.AddCardView;
import co.welraro.sdk.payment.widgets.BasePaymentView;
import co.welraro.sdk.payment.widgets.NetBankingView;
import co.welraro.sdk.payment.widgets.SavedCardView;
import co.welraro.sdk.preferences.Preferences;
import co.welraro.sdk.user.User;
import co.welraro.sdk.utils.AnalyticsUtils;
import co.welraro.sdk.utils.BaseAnimatorListener;
import co.welraro.sdk.utils.ChatUtils;
import co.welraro.sdk.utils.CollapseExpandAnimUtil;
import co.welraro.sdk.utils.UIUtils;
import co.welraro.sdk.utils.chromeCustomTabs.CustomTabs;

import com.citrus.sdk.Callback;
import com.citrus.sdk.CitrusClient;
import com.citrus.sdk.TransactionResponse;
import com.citrus.sdk.payment.CardOption;
import com.citrus.sdk.payment.MerchantPaymentOption;
import com.citrus.sdk.payment.NetbankingOption;
import com.citrus.sdk.payment.PaymentBill;
import com.citrus.sdk.payment.PaymentOption;
import com.citrus.sdk.response.CitrusError;
import com.citrus.sdk.response.CitrusResponse;

import in.raveesh.customtype.TextView;

import java.util.ArrayList;
import java.util.List;

public class CitrusPayActivity
	extends BasePaymentActivity<CitrusPayPresenter>
	implements CitrusPayPresenter.View, CvvDialogFragment.CvvDialogInteractionListener,
			   NetBankingDialogFragment.OtherNetBankingSelectionListener,
			   BasePaymentView.BasePaymentInteractionListener,
			   NetBankingView.NetBankingInteractionListener
{

	/**
	 * Fragment tags looked up before showing a dialog, so a second tap does not stack a second
	 * copy.
	 */
	private static final String CVV_DIALOG = "cvv_dialog";
	private static final String BANK_DIALOG = "bank_dialog";
	private TextView tv_finalAmontTitle;
	private CitrusClient citrusClient;
	/**
	 * Null until initializeAndExpandAddToWalletView inflates its stub; onBackPressed and
	 * isAddToWalletViewInitialized treat null as not yet inflated.
	 */
	private EnterMinAmountWalletView view_addToWallet;
    private WelraroWalletView view_welraroWallet;
    private NetBankingView view_netBanking;
    private AddCardView view_addCard;
	private NestedScrollView sv_paymentOptionsContainer;

	private SavedCardView view_savedCards;
	/**
	 * Option view treated as open; onCreate starts it at the saved cards view, so opening any
	 * other option first collapses saved cards.
	 */
	private BasePaymentView view_lastExpanded;
	/**
	 * Holds only the latest dialog from showProgress, so a dialog from an earlier call can no
	 * longer be dismissed through hideProgress.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Cleared by showTransactionWaitingScreen and never set back here; while false, back presses
	 * only show a wait toast.
	 */
	private boolean canUserGoBack = true;

	public String where;

	public int amount;

	/**
	 * After an expand or collapse animation, scrolls just far enough to show the expanded view's
	 * bottom plus its bottom margin. With a 1000 px container, bottom at 1150 and a 16 px margin,
	 * it scrolls by 1150 - 1000 + 16 = 166; with the bottom at 900 nothing moves.
	 */
	private CollapseExpandAnimUtil.SimpleAnimationListener endAnimationListener = new CollapseExpandAnimUtil.SimpleAnimationListener()
	{
		@Override
		public void onViewAnimationEnd(View expandedView)
		{
			int scrollViewHeight = sv_paymentOptionsContainer.getMeasuredHeight();
			int expandedViewBottomY = expandedView.getBottom();

			if (expandedViewBottomY >= scrollViewHeight)
			{
				LinearLayout.LayoutParams expandedLayoutParams = (LinearLayout.LayoutParams) expandedView.getLayoutParams();
				sv_paymentOptionsContainer.smoothScrollBy(0, (expandedViewBottomY - scrollViewHeight + expandedLayoutParams.bottomMargin));
			}
		}
	};

	/**
	 * Every launch overload ends in the eight-argument version; this one passes business id -1 and
	 * no chat id.
	 */
	public static void launch(Activity activity, String businessName, PaymentSmartAction paymentSmartAction, int requestCode)
	{
		launch(activity, businessName, -1, null, paymentSmartAction, requestCode);
	}

	public static void launch(Activity activity, String businessName, int businessId, PaymentSmartAction paymentSmartAction, int requestCode)
	{
		launch(activity, businessName, businessId, null, paymentSmartAction, requestCode);
	}

	/**
	 * Uses the smart action's own amount as the net payable amount and no coupon.
	 */
	public static void launch(Activity activity, String businessName, int businessId, String chatId, PaymentSmartAction paymentSmartAction, int requestCode)
	{
		launch(activity, null, businessName, businessId, chatId, paymentSmartAction, paymentSmartAction.getAmount(), requestCode);
	}

	/**
	 * Packs the arguments into extras and starts the screen for a result. Chat id and coupon
	 * extras are added only when non-null, so a reader sees them absent rather than null.
	 * RESULT_OK is set only in processTransactionComplete.
	 */
	public static void launch(Activity activity, CouponDetail selectedCoupon, String businessName, int businessId,
							  String chatId, PaymentSmartAction paymentSmartAction, float netPayableAmount, int
								  requestCode)
	{
		Intent launchIntent = new Intent(activity, CitrusPayActivity.class);
		launchIntent.putExtra("intent_extra_payment_smart_action", paymentSmartAction);

		if(chatId != null)
		{
			launchIntent.putExtra("intent_extra_chat_id", chatId);
		}

		if(selectedCoupon != null)
		{
			launchIntent.putExtra("intent_extra_selected_coupon", selectedCoupon);
		}

		launchIntent.putExtra("intent_extra_business_id", businessId);
		launchIntent.putExtra("intent_extra_business_name", businessName);
		launchIntent.putExtra("intent_extra_net_payable_amount", netPayableAmount);
		activity.startActivityForResult(launchIntent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState,this);
        // The presenter must exist before the Citrus calls below, because every callback forwards
        // to paymentPresenter.
        paymentPresenter = new CitrusPayPresenterImpl(this);
		setContentView(R.layout.activity_citrus_pay);
		sv_paymentOptionsContainer = (NestedScrollView) findViewById(R.id.payment_options_container);
		sv_paymentOptionsContainer.setSmoothScrollingEnabled(true);
		view_addCard = (AddCardView) findViewById(R.id.add_card_layout);
		view_savedCards = (SavedCardView) findViewById(R.id.saved_card_layout);
		view_netBanking = (NetBankingView) findViewById(R.id.net_banking_option_layout);
		view_welraroWallet = (WelraroWalletView) findViewById(R.id.smart_wallet_layout);

		tv_finalAmontTitle = (TextView) findViewById(R.id.payment_header_final_amount_title);
		tv_finalAmontTitle.setText(getString(R.string.net_payable));
		citrusClient = Welraro.getCitrusClient(this);
		view_addCard.registerFooterAndHeaderClickListener(this);
		view_savedCards.registerFooterAndHeaderClickListener(this);
		view_netBanking.registerFooterAndHeaderClickListener(this);
		view_welraroWallet.registerFooterAndHeaderClickListener(this);
		// Saved cards start as the open option; later header clicks collapse whichever view this
		// field holds.
		view_lastExpanded = view_savedCards;
		view_netBanking.registerNetBankingInteractionListener(this);
		// Both requests are asynchronous; their answers reach the presenter through callbacks,
		// possibly after onCreate returns.
		getNetBankingOptions();
		checkIfUserSignedIn();
		setupToolbar();
	}

	/**
	 * rl_gcParent and ll_finalAmountParent come from the base class; when coupons are hidden the
	 * amount row gets a dp4 top padding, and when shown the padding is removed.
	 */
	@Override
	public void showCouponsLayout(boolean shouldShow)
	{
		rl_gcParent.setVisibility(shouldShow ? View.VISIBLE : View.GONE);

		if (shouldShow)
		{
			ll_finalAmountParent.setPadding(0, 0, 0, 0);
		}
		else
		{
			ll_finalAmountParent.setPadding(0, getResources().getDimensionPixelSize(R.dimen.dp4), 0, 0);
		}
	}

	/**
	 * Only ever shows the wallet option, never hides it, so a later false does not undo an earlier
	 * true. The saved cards footer amount is set separately in initAndShowSavedCards.
	 */
	@Override
	public void initializePaymentOptions(boolean showWelraroWallet, float netPayableAmount)
	{
		view_addCard.setFooterAmountText(netPayableAmount);
		view_netBanking.setFooterAmountText(netPayableAmount);

		if(showWelraroWallet)
		{
			view_welraroWallet.setFooterText(getString(R.string.add_money_and_pay));
			view_welraroWallet.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A Citrus error is reported as signed out, so the presenter always gets an answer.
	 */
	private void checkIfUserSignedIn()
	{
		citrusClient.isUserSignedIn(new Callback<Boolean>()
		{
			@Override
			public void success(Boolean signedInState)
			{
				paymentPresenter.onUserSignInObtained(signedInState);
			}

			@Override
			public void error(CitrusError error)
			{
				paymentPresenter.onUserSignInObtained(false);
			}
		});
	}

	/**
	 * If sign-out fails, the screen falls back to showing no saved cards.
	 */
	public void askCitrusToSignOut()
	{
		citrusClient.signOut(new Callback<CitrusResponse>()
		{
			@Override
			public void success(CitrusResponse citrusResponse)
			{
				paymentPresenter.onUserSignedOutFromCitrus();
			}

			@Override
			public void error(CitrusError citrusError)
			{
				showNoSavedCards();
			}
		});
	}

	/**
	 * Hands the whole MerchantPaymentOption to the presenter, which then decides through
	 * showNetBankingOptions or showNoNetBankingOptions what the net banking view lists. On error
	 * the view shows a fetch failure text instead.
	 */
	private void getNetBankingOptions()
	{
		citrusClient.getMerchantPaymentOptions(new Callback<MerchantPaymentOption>()
		{

			@Override
			public void success(MerchantPaymentOption merchantPaymentOption)
			{
				paymentPresenter.setMerchantPaymentOptions(merchantPaymentOption);
			}

			@Override
			public void error(CitrusError error)
			{
				view_netBanking.showNoOptions(R.string.failed_fetch_net_banking);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			// The toolbar up arrow goes through onBackPressed, so the same wait and sheet rules
			// apply.
			case android.R.id.home:
				onBackPressed();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Once the wallet sheet exists, the first back press hides it and only a press with the sheet
	 * already hidden leaves the screen.
	 */
	@Override
	public void onBackPressed()
	{
		if (!canUserGoBack)
		{
			Functions.showShortToast(this, getString(R.string.please_wait));
		}
		else if (view_addToWallet != null)
		{
			// Hide sheet if it's not hidden, else fall back to default back handling
			boolean hideDialog = hideWalletBottomSheet();

			if (!hideDialog)
			{
				super.onBackPressed();
			}
		}
		else
		{
			super.onBackPressed();
		}
	}

	/**
	 * getSupportActionBar is non-null here because setSupportActionBar has just set the toolbar.
	 */
	private void setupToolbar()
	{
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Each lifecycle callback forwards to the presenter after the framework call.
		paymentPresenter.resume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		paymentPresenter.pause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		paymentPresenter.stop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		paymentPresenter.destroy();
	}

	public void showProgress()
	{
		// Each call opens a new dialog and replaces the stored reference.
		progressDialog = UIUtils.showProgressDialog(this, getString(R.string.processing));
	}

	public void hideProgress()
	{
		// Skipped while finishing; the reference is kept after dismissal.
		if (progressDialog != null && !isFinishing())
		{
			progressDialog.dismiss();
		}
	}

	public void showError(String errorMsg)
	{
		if (!isFinishing())
		{
			Functions.showShortToast(this, errorMsg);
		}
	}

	/**
	 * Binds with the stored email and phone; only success or failure reaches the presenter, and
	 * the error details are dropped.
	 */
	public void askCitrusToBindUser()
	{
		citrusClient.bindUser(Preferences.getEmail(), User.getUserPhone(), new Callback<String>()
		{
			@Override
			public void success(String successMessage)
			{
				paymentPresenter.setUserBoundToCitrus(true);
			}

			@Override
			public void error(CitrusError citrusError)
			{
				paymentPresenter.setUserBoundToCitrus(false);
			}
		});
	}

	/**
	 * On a Citrus error the saved cards view shows its add card footer, the same result as
	 * showNoSavedCards.
	 */
	@Override
	public void askCitrusToFetchSavedCards()
	{
		citrusClient.getWallet(new Callback<List<PaymentOption>>()
		{
			@Override
			public void success(List<PaymentOption> paymentOptions)
			{
				paymentPresenter.onSavedPaymentOptionsObtained(paymentOptions);
			}

			@Override
			public void error(CitrusError citrusError)
			{
				view_savedCards.showAddCardFooter();
			}
		});
	}

	@Override
	public void showNetBankingOptions(ArrayList<NetbankingOption> netbankingOptions)
	{
		view_netBanking.showNetBankingOptions(netbankingOptions);
	}

	@Override
	public void showNoNetBankingOptions()
	{
		view_netBanking.showNoOptions(R.string.no_net_banking_option);
	}

	@Override
	public void showNoSavedCards()
	{
		view_savedCards.showAddCardFooter();
	}

	@Override
	public void initAndShowSavedCards(List<CardOption> cardList, float netPayableAmount)
	{
		view_savedCards.setFooterAmountText(netPayableAmount);
		view_savedCards.showSavedCards(cardList);
	}

	/**
	 * transactionId is final so both callbacks report the same id. Success goes to the presenter;
	 * failure goes to processTransactionFailed with the Citrus message.
	 */
	@Override
	public void askCitrusToPayFromPaymentOption(PaymentOption paymentOption, PaymentBill paymentBill, final String transactionId)
	{
		Callback<TransactionResponse> transactionCallback = new Callback<TransactionResponse>()
		{
			@Override
			public void success(TransactionResponse transactionResponse)
			{
				paymentPresenter.handleCitrusTransactionSuccess(transactionId);
			}

			@Override
			public void error(CitrusError citrusError)
			{
				processTransactionFailed(transactionId, citrusError.getMessage());
			}
		};

		PaymentHelper.simplyPayUsingCitrus(paymentOption, citrusClient, paymentBill, transactionCallback);
	}

	/**
	 * The backend is notified even if the activity is already finishing. finish() runs without
	 * setResult, so the caller gets Android's default RESULT_CANCELED.
	 */
	@Override
	public void processTransactionFailed(String transactionId, String message)
	{
		paymentPresenter.notifyBackendOfCitrusTransaction(transactionId);

		if (!isFinishing())
		{
			hideProgress();
			showError(message);
			finish();
		}
	}

	/**
	 * Unlike processTransactionFailed, keeps the screen open so the user can choose another
	 * option.
	 */
	@Override
	public void onInitiateTransactionFailed(String message)
	{
		if (!isFinishing())
		{
			hideProgress();
			showError(message);
		}
	}

	@Override
	public void processFailedOrderUsingWallet()
	{
		showError(getString(R.string.payment_failed));
		finish();
	}

	/**
	 * The chat id is recorded as paid even when the activity was already finishing.
	 */
	@Override
	public void processTransactionComplete(String chatId)
	{
		if (!isFinishing())
		{
			hideProgress();
			Functions.showShortToast(this, getString(R.string.payment_successful));
			setResult(Activity.RESULT_OK);
			finish();
		}

		if (chatId != null)
		{
			ChatUtils.addChatIdToCompletedPayments(chatId);
		}
	}

	@Override
	public void onFooterClicked(BasePaymentView clickedView)
	{
		int viewId = clickedView.getId();

		// Every footer tap first reports the header and footer text to the presenter, then
		// dispatches on the view id.
		paymentPresenter.onPaymentOptionCtaClicked(clickedView.getHeaderText(),
				clickedView.getFooterText());
		if (viewId == R.id.add_card_layout)
		{
			CardOption userEnteredCard = view_addCard.getCardOption();

			// When the add card view returns null, no transaction starts.
			if (userEnteredCard != null)
			{
				paymentPresenter.doTransaction(PaymentHelper.getCardTypeForAnalytics(userEnteredCard), userEnteredCard);
				// The save request is sent alongside the transaction, not after it succeeds.
				if (view_addCard.checkIfShouldSaveCard())
				{
					saveCard(userEnteredCard);
				}
			}
		}
		else if (viewId == R.id.saved_card_layout)
		{
			paymentPresenter.handleSavedCardFooterClick(view_savedCards.isNoCardAvailable());
		}
		else if (viewId == R.id.net_banking_option_layout)
		{
			// The view's selected position indexes the presenter's net banking list, so both must
			// keep the same order.
			int selectedNbPosition = view_netBanking.getCurrentSelectionPos();
			List<NetbankingOption> netbankingOptions = paymentPresenter.getNetbankingList();
			NetbankingOption selectedNbOption = netbankingOptions.get(selectedNbPosition);
			paymentPresenter.doTransaction("payment_type_netbanking", selectedNbOption);
		}
		else if (viewId == R.id.smart_wallet_layout)
		{
			paymentPresenter.handleWelraroWalletFooterClick();
		}
	}

	/**
	 * Reuses the header click path, so the presenter's onHeaderClicked also fires and the open
	 * option, e.g. saved cards, collapses.
	 */
	@Override
	public void openAddCardAndHideSavedCardsView()
	{
		onHeaderClicked(view_addCard);
	}

	/**
	 * The selected card position goes into the dialog and comes back through onCvvConfirmed.
	 */
	@Override
	public void showCvvDialogForSavedCard(float netPayableAmount)
	{
		FragmentManager fm = getSupportFragmentManager();
		Fragment prev = fm.findFragmentByTag(CVV_DIALOG);

		if (prev == null)
		{
			int selectedCardPosition = view_savedCards.getCurrentSelectionPos();
			CardOption cardOption = paymentPresenter.getSavedCardAtPosition(selectedCardPosition);
			DialogFragment cvvFrag = CvvDialogFragment
					.createInstance(cardOption.getCVVLength(), selectedCardPosition, netPayableAmount);
			cvvFrag.show(fm, CVV_DIALOG);
		}
	}

	@Override
	public boolean isAddToWalletViewInitialized()
	{
		return view_addToWallet != null;
	}

	/**
	 * Must run at most once: after the first inflate the stub leaves the hierarchy, so
	 * findViewById can no longer find it. Later openings go through expandAddToWalletView.
	 */
	@Override
	public void initializeAndExpandAddToWalletView(int minAmount)
	{
		((ViewStub) findViewById(R.id.add_money_to_wallet_stub)).inflate();
		view_addToWallet = (EnterMinAmountWalletView) findViewById(R.id.add_min_money_to_wallet);
		view_addToWallet.setAmountConfirmationListener(new EnterMoneyToWalletBaseView.Listener()
		{
			@Override
			public void onTermsAndConditionsClicked()
			{
				CustomTabs customTabs = new CustomTabs();
				customTabs.launch(CitrusPayActivity.this, "https://payments.example/wallet_terms.html");
			}

			@Override
			public void onAmountConfirmed(String screenName, boolean isDefaultAmountSelected,
										  float moneyAmount)
			{
				// Any value other than -1 is passed unchanged to WalletLimitDialog.
				int resultLimitStatus = PaymentHelper.canAddMoneyToWallet(moneyAmount);

				// -1 means the amount is within the wallet limits
				if (resultLimitStatus == -1)
				{
					AnalyticsUtils
							.logAddToMoneyCtaTapped(moneyAmount, isDefaultAmountSelected, screenName);

					// The top-up amount replaces the net payable amount on the footers, and
					// coupons are hidden for this payment.
					showCouponsLayout(false);
					updateUiForAddToWalletRequest(moneyAmount);

					// Expand the saved cards layout and make it the new last expanded view
					view_savedCards.expandViewInstantly();
					view_lastExpanded = view_savedCards;
					// The wallet option is hidden so it cannot be chosen again, then the presenter
					// adds money and pays, and the sheet closes.
					view_welraroWallet.setVisibility(View.GONE);
					paymentPresenter.addWalletMoneyAndTransact(moneyAmount);
					hideWalletBottomSheet();
				}
				else
				{
					AnalyticsUtils.logAddToMoneyErrorShown(moneyAmount, isDefaultAmountSelected,
							screenName);
					WalletLimitDialog.showDialog(getSupportFragmentManager(), resultLimitStatus);
				}
			}
		});

		// The minimum is set before the sheet expands.
		view_addToWallet.setMinAmountForTransaction(minAmount);
		initWalletBottomSheetAndExpand();
	}

	@Override
	public void expandAddToWalletView()
	{
		// Requires view_addToWallet to be inflated already.
		BottomSheetBehavior.from(view_addToWallet).setState(BottomSheetBehavior.STATE_EXPANDED);
	}

	/**
	 * The saved cards footer changes only when cards exist, leaving the add card footer from
	 * showNoSavedCards untouched.
	 */
	protected void updateUiForAddToWalletRequest(float moneyAmount)
	{
		super.updateUiForAddToWalletRequest(moneyAmount);
		view_addCard.setFooterAmountText(moneyAmount);
		view_netBanking.setFooterAmountText(moneyAmount);

		if (!view_savedCards.isNoCardAvailable())
		{
			view_savedCards.setFooterAmountText(moneyAmount);
		}
	}

	/**
	 * Returns true only when it actually hid the sheet. Clearing the anchor undoes the app bar
	 * anchor set when the sheet expands. Requires view_addToWallet to be inflated.
	 */
	private boolean hideWalletBottomSheet()
	{
		boolean hideDialog = false;
		CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) view_addToWallet.getLayoutParams();
		BottomSheetBehavior behavior = (BottomSheetBehavior) layoutParams.getBehavior();

		if (behavior.getState() != BottomSheetBehavior.STATE_HIDDEN)
		{
			layoutParams.setAnchorId(View.NO_ID);
			behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
			hideDialog = true;
		}

		return hideDialog;
	}

	/**
	 * Blocks back navigation, then fades the app bar out and slides it up by its height over 300
	 * ms. The waiting stub is inflated only when the animation ends; since a stub inflates once,
	 * this runs once per screen.
	 */
	@Override
	public void showTransactionWaitingScreen()
	{
		canUserGoBack = false;

		if (!isFinishing())
		{
			hideProgress();
		}

		View appbar = findViewById(R.id.app_bar);
		appbar.animate().alpha(0.0f).translationYBy(-appbar.getMeasuredHeight()).setDuration(300)
				.setInterpolator(new AccelerateInterpolator())
				.setListener(new BaseAnimatorListener()
				{
					@Override
					public void onAnimationEnd(Animator animation)
					{
						((ViewStub) findViewById(R.id.wait_before_transaction_stub)).inflate();
					}
				});
	}

	/**
	 * Expanding anchors the sheet to the app bar and sets the add to wallet title; hiding closes
	 * the keyboard and restores the payment options title. The callback set here replaces any
	 * earlier one.
	 */
	private void initWalletBottomSheetAndExpand()
	{
		final BottomSheetBehavior behavior = BottomSheetBehavior.from(view_addToWallet);
		behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback()
		{
			@Override
			public void onStateChanged(View bottomSheet, int newState)
			{
				CoordinatorLayout.LayoutParams dialogLayoutParams = (CoordinatorLayout.LayoutParams) bottomSheet.getLayoutParams();

				switch (newState)
				{
					case BottomSheetBehavior.STATE_EXPANDED:
						dialogLayoutParams.setAnchorId(R.id.app_bar);
						getSupportActionBar().setTitle(getString(R.string.add_to_wallet));
						break;
					case BottomSheetBehavior.STATE_HIDDEN:
						view_addToWallet.hideKeyBoard();
						getSupportActionBar().setTitle(getString(R.string.payment_options));
						break;
					default:
						break;
				}
			}

			@Override
			public void onSlide(View bottomSheet, float slideOffset)
			{
			}
		});

		// Expand the sheet after a short delay
		view_addToWallet.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// Expansion runs 300 ms after posting, through the sheet's own message queue.
				behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
			}
		}, 300);
	}

	/**
	 * Only shows a toast with the outcome; the transaction does not wait for it.
	 */
	private void saveCard(CardOption cardOption)
	{
		PaymentHelper.saveCard(citrusClient, cardOption, new Callback<CitrusResponse>()
		{
			@Override
			public void success(CitrusResponse citrusResponse)
			{
				Functions.showShortToast(CitrusPayActivity.this, getString(R.string.card_saved_success));
			}

			@Override
			public void error(CitrusError citrusError)
			{
				Functions.showShortToast(CitrusPayActivity.this, citrusError.getMessage());
			}
		});
	}

	/**
	 * Three cases: an open view collapses; otherwise the last opened view shrinks to
	 * payment_card_collapsed_height while the clicked one grows, and the flags and field swap.
	 * E.g. saved cards open, tap net banking: saved cards collapse, net banking expands and
	 * becomes view_lastExpanded. The last branch runs only with no view recorded.
	 */
	@Override
	public void onHeaderClicked(BasePaymentView clickedView)
	{
		paymentPresenter.onHeaderClicked(clickedView.getHeaderText(), clickedView.getFooterText());

		if (clickedView.isViewExpanded())
		{
			clickedView.setViewExpanded(false, endAnimationListener);
		}
		else if (view_lastExpanded != null)
		{
			int newHeight = getResources().getDimensionPixelSize(R.dimen.payment_card_collapsed_height);
			CollapseExpandAnimUtil.collapseOneAndExpandOther(view_lastExpanded, clickedView, endAnimationListener, newHeight);
			view_lastExpanded.setIsViewExpanded(false);
			clickedView.setIsViewExpanded(true);
			view_lastExpanded = clickedView;
		}
		else
		{
			clickedView.setViewExpanded(true, endAnimationListener);
			view_lastExpanded = clickedView;
		}
	}

	/**
	 * The dialog gets the presenter's full list, and the choice returns as an index into that list
	 * through onOtherNetBankingOptionSelected.
	 */
	@Override
	public void openOtherBanksDialog()
	{
		FragmentManager fm = getSupportFragmentManager();
		Fragment prev = fm.findFragmentByTag(BANK_DIALOG);

		if (prev == null)
		{
			DialogFragment bankListFragment = NetBankingDialogFragment.createInstance(paymentPresenter.getNetbankingList());
			bankListFragment.show(fm, BANK_DIALOG);
		}
	}

	@Override
	public void onOtherNetBankingOptionSelected(int selectedNbPosition)
	{
		List<NetbankingOption> netbankingOptions = paymentPresenter.getNetbankingList();
		NetbankingOption selectedNbOption = netbankingOptions.get(selectedNbPosition);
		paymentPresenter.doTransaction("payment_type_netbanking", selectedNbOption);
	}

	/**
	 * The CVV is written onto the presenter's stored CardOption before the transaction starts.
	 */
	@Override
	public void onCvvConfirmed(int cardPosition, String cvvValue)
	{
		CardOption selectedCardOption = paymentPresenter.getSavedCardAtPosition(cardPosition);
		selectedCardOption.setCardCVV(cvvValue);
		paymentPresenter.doTransaction(PaymentHelper.getCardTypeForAnalytics(selectedCardOption), selectedCardOption);
	}

	/**
	 * Runs the runnable after the delay through the saved cards view's message queue.
	 */
	@Override
	public void postRunnableDelayed(long delay, Runnable runnable)
	{
		view_savedCards.postDelayed(runnable, delay);
	}
}
