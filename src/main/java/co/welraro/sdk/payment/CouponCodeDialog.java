/*
 * Shows a dialog where the user types a coupon or referral code, or picks one from a list of
 * offered coupons, and returns the applied code to the host activity once a presenter has
 * validated it. The static factories pack every setting into the fragment arguments, and
 * onCreateDialog reads them back, hands the validation settings to the presenter and builds the
 * dialog. For a coupon dialog with no coupons given, input stays hidden behind a spinner until
 * updateCoupons or a 2-second timeout unlocks it, whichever comes first. The apply button is
 * rewired in onStart to call the presenter, which reports back through showProgress, hideProgress,
 * showError and applyCouponAndDismissDialog, the last of which notifies the listener.
 */
package co.welraro.sdk.payment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import co.welraro.sdk.R;
import co.welraro.sdk.model.payment.CouponDetail;
import co.welraro.sdk.model.payment.PaymentSmartAction;
import co.welraro.sdk.utils.BaseTextWatcher;
import co.welraro.sdk.utils.UIUtils;

import in.raveesh.customtype.TextView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponCodeDialog extends DialogFragment implements CouponCodeDialogPresenter.View {
    /**
     * SOURCE retention drops the annotation after compilation, so only the int values 1 and 2
     * travel through the arguments bundle and the presenter.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CouponType {
        int REFERRAL = 1;
        int COUPON = 2;
    }

    private static final String BUNDLE_KEY_EXTRA_COUPONS = "bundle_key_coupons";
    private static final String BUNDLE_KEY_AMOUNT = "bundle_key_amount";
    private static final String BUNDLE_KEY_COUPON_TYPE = "bundle_args_key_coupon_type";
    private static final String BUNDLE_KEY_INVALID_CODE_TEXT = "bundle_args_invalid_code_text";
    private static final String BUNDLE_KEY_BUSINESS_ID = "bundle_key_business_id";
    private static final String BUNDLE_KEY_HINT_TEXT = "hint_text";
    private static final String BUNDLE_KEY_PAYMENT_SMART_ACTION = "bundle_payment_smart_action";

    /**
     * Delay before the dialog stops waiting for coupons and unlocks the text input without a list.
     */
    private static final int MAX_WAITING_IN_MILLIS = 2000;

    private int couponType;

    /**
     * Makes the switch from loading to input happen once: whichever of updateCoupons or the
     * timeout runs first wins, and any later call is ignored.
     */
    private boolean areCouponsFetchedOrTimedOut = false;

    TextInputLayout inputLayout_addCoupon;
    TextInputEditText et_addCoupon;
    List<CouponDetail> coupons;
    ProgressBar pb_couponLoading;
    ProgressBar pb_couponValidating;
    TextView tv_pickCouponLabel;
    LinearLayout ll_couponContainer;
    /**
     * Keyed by each coupon's exact code, so typing a listed code checks its item and the listener
     * can be told whether the applied code was listed; with duplicate codes the later item
     * replaces the earlier one.
     */
    Map<String, SingleCouponListItem> codeToViewMap;
    /**
     * Currently checked list item, or null while no list has been built.
     */
    SingleCouponListItem selectedCoupon;
    private String hintText;
    CouponCodeDialogListener listener;

    /**
     * Posted only when a coupon dialog starts with no coupons, and removed in onDismiss so it
     * cannot fire after the dialog is gone.
     */
    private Runnable updateCouponRunnable;
    CouponCodeDialogPresenter presenter;
    private PaymentSmartAction paymentSmartAction;

    /**
     * Shorter factory for a dialog with no business, amount or coupon list, passing -1, -1f and
     * null for them.
     */
    public static CouponCodeDialog getInstance(@CouponType int couponType,
                                               String hintText,
                                               String invalidCodeMessage) {
        return getInstance(couponType, hintText, invalidCodeMessage, -1, -1f, null);
    }

    public static CouponCodeDialog getInstance(@CouponType int couponType,
                                               String hintText,
                                               String invalidCodeMessage,
                                               int businessId,
                                               float amount,
                                               List<CouponDetail> couponList) {
        return getInstance(couponType, hintText, invalidCodeMessage, businessId, amount, couponList, null);
    }

    /**
     * Settings go into the arguments bundle so they survive the fragment being re-created; the
     * list is copied into an ArrayList because the bundle stores that type. The coupons,
     * invalid-code message and smart action are only put when non-null, so later reads return null
     * for absent ones, while the hint is always put.
     */
    public static CouponCodeDialog getInstance(@CouponType int couponType,
                                               String hintText,
                                               String invalidCodeMessage,
                                               int businessId,
                                               float amount,
                                               List<CouponDetail> couponList,
                                               PaymentSmartAction paymentSmartAction) {
        CouponCodeDialog fragment = new CouponCodeDialog();

        Bundle bundle = new Bundle();
        if (couponList != null) {
            bundle.putParcelableArrayList(BUNDLE_KEY_EXTRA_COUPONS, new ArrayList<>(couponList));
        }
        bundle.putFloat(BUNDLE_KEY_AMOUNT, amount);
        bundle.putInt(BUNDLE_KEY_COUPON_TYPE, couponType);
        bundle.putString(BUNDLE_KEY_HINT_TEXT, hintText);
        bundle.putInt(BUNDLE_KEY_BUSINESS_ID, businessId);

        if (invalidCodeMessage != null) {
            bundle.putString(BUNDLE_KEY_INVALID_CODE_TEXT, invalidCodeMessage);
        }

        if (paymentSmartAction != null) {
            bundle.putParcelable(BUNDLE_KEY_PAYMENT_SMART_ACTION, paymentSmartAction);
        }

        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Runs on every edit: clears the error shown by the last validation, unchecks the previous
     * item and checks the item whose code equals the whole text. If the text matches nothing, the
     * old item stays unchecked but remains in selectedCoupon; for example typing SAVE1 after
     * SAVE10 was selected leaves nothing checked.
     */
    private TextWatcher textWatcher = new BaseTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (inputLayout_addCoupon.isEnabled()) {
                inputLayout_addCoupon.setErrorEnabled(false);
            }
            SingleCouponListItem couponViewFromText = codeToViewMap.get(s.toString());
            if (selectedCoupon != null) {
                selectedCoupon.setRadioChecked(false);
            }
            if (couponViewFromText != null) {
                couponViewFromText.setRadioChecked(true);
                selectedCoupon = couponViewFromText;
            }
        }
    };

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException at attach time when the host does not implement
        // CouponCodeDialogListener.
        listener = (CouponCodeDialogListener) context;
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        // A new presenter is made each time the dialog is built and is filled from the arguments
        // below before any click can reach it.
        presenter = new CouponCodeDialogPresenterImpl(this);

        Bundle args = getArguments();

        // Default used when the fragment has no arguments at all.
        couponType = CouponType.COUPON;

        if (args != null) {
            coupons = args.getParcelableArrayList(BUNDLE_KEY_EXTRA_COUPONS);
            presenter.setAmount(args.getFloat(BUNDLE_KEY_AMOUNT));
            couponType = args.getInt(BUNDLE_KEY_COUPON_TYPE, CouponType.COUPON);
            presenter.setCouponType(couponType);
            String invalidMessage = args.getString(BUNDLE_KEY_INVALID_CODE_TEXT);
            // The factories always put this, so -1 arrives when the short factory was used.
            int businessId = args.getInt(BUNDLE_KEY_BUSINESS_ID);
            presenter.setBusinessId(businessId);
            presenter.setInvalidMessage(invalidMessage);
            hintText = args.getString(BUNDLE_KEY_HINT_TEXT);
            paymentSmartAction = args.getParcelable(BUNDLE_KEY_PAYMENT_SMART_ACTION);
        }

        // Only passed on when present, so the presenter keeps a null smart action otherwise.
        if (paymentSmartAction != null) {
            presenter.setPaymentSmartAction(paymentSmartAction);
        }

        // Must exist before setupCouponContainer or the text watcher looks codes up in it.
        codeToViewMap = new HashMap<>();
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity(), R.style.WelraroCouponsDialog);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        @SuppressLint("InflateParams") View innerView = inflater.inflate(R.layout.dialog_gift_card, null);
        inputLayout_addCoupon = (TextInputLayout) innerView
                .findViewById(R.id.coupon_code_layout);
        et_addCoupon = (TextInputEditText) innerView.findViewById(R.id.coupon_code);
        // Typed letters are converted to upper case as they are entered.
        et_addCoupon.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        tv_pickCouponLabel = (TextView) innerView.findViewById(R.id.coupon_code_pick_one_label);
        ll_couponContainer = (LinearLayout) innerView.findViewById(R.id.coupons_container);
        pb_couponLoading = (ProgressBar) innerView.findViewById(R.id.progress_coupon_loading);
        pb_couponValidating = (ProgressBar) innerView.findViewById(R.id.progress_validating);

        et_addCoupon.addTextChangedListener(textWatcher);

        builder.setView(innerView)
                .setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Left empty: the positive button's click is replaced in onStart so that
                        // the dialog is dismissed only after the presenter has validated the code.
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The keyboard is hidden before cancelling so it does not stay open over
                        // the host screen.
                        UIUtils.hideKeyBoard(et_addCoupon);
                        getDialog().cancel();
                    }
                });
        if (!TextUtils.isEmpty(hintText)) {
            inputLayout_addCoupon.setHint(hintText);
        }
        // Only the coupon type offers a list; a referral dialog shows just the text input.
        if (couponType == CouponType.COUPON) {
            // INVISIBLE keeps the input's space in the layout while the spinner shows; the posted
            // timeout runs on the main thread after 2000 ms unless removed or beaten by
            // updateCoupons.
            if (coupons == null || coupons.isEmpty()) {
                inputLayout_addCoupon.setVisibility(View.INVISIBLE);
                pb_couponLoading.setVisibility(View.VISIBLE);
                updateCouponRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // we haven't received any coupons yet
                        onFetchCouponsFailed();
                    }
                };
                inputLayout_addCoupon.postDelayed(updateCouponRunnable, MAX_WAITING_IN_MILLIS);
            } else {
                // Coupons passed in the arguments are shown at once, with no waiting and no
                // timeout.
                setupCouponContainer();
            }
        }
        // Forces the soft keyboard open as the dialog is built.
        showKeyboard();
        return builder.create();
    }

    /**
     * Inflates one item per coupon, registers it in codeToViewMap and adds it to the container.
     * The first coupon is preselected: setting its code as text also triggers the text watcher,
     * which finds the item just registered and checks it.
     */
    private void setupCouponContainer() {
        tv_pickCouponLabel.setVisibility(View.VISIBLE);
        ll_couponContainer.setVisibility(View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (CouponDetail coupon : coupons) {
            SingleCouponListItem couponListItem = (SingleCouponListItem) inflater.inflate(R.layout.list_item_single_coupon, ll_couponContainer, false);
            codeToViewMap.put(coupon.getCouponCode(), couponListItem);
            couponListItem.update(coupon);
            if (selectedCoupon == null) {
                // Pre select the first coupon in the list
                selectedCoupon = couponListItem;
                et_addCoupon.setText(coupon.getCouponCode());
                selectedCoupon.setRadioChecked(true);
            }
            // Tapping an item unchecks the previous one and writes the item's code into the field,
            // which runs the text watcher again; selectedCoupon is never null here because the
            // first item was preselected.
            couponListItem.setOnCheckedChangeListener(new SingleCouponListItem.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(SingleCouponListItem selectedCouponListItem) {
                    selectedCoupon.setRadioChecked(false);
                    selectedCoupon = selectedCouponListItem;

                    et_addCoupon.setText(selectedCoupon.getCouponCode());

                    // This should clear focus from previously selected text box
                    et_addCoupon.clearFocus();
                }
            });
            ll_couponContainer.addView(couponListItem);
        }
    }

    /**
     * Removing the pending timeout stops onFetchCouponsFailed from touching the views after
     * dismissal.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (updateCouponRunnable != null) {
            inputLayout_addCoupon.removeCallbacks(updateCouponRunnable);
        }
    }

    /**
     * Entry point for the host to deliver fetched coupons; a null or empty list still unlocks the
     * input, just without a list.
     */
    public void updateCoupons(List<CouponDetail> coupons) {
        if (!areCouponsFetchedOrTimedOut) {
            areCouponsFetchedOrTimedOut = true;
            toggleUI();
            if (coupons != null && !coupons.isEmpty()) {
                this.coupons = coupons;
                setupCouponContainer();
            }
        }
    }

    /**
     * Undoes the loading state: hides the spinner, shows the input and re-enables the apply button
     * disabled in onStart.
     */
    private void toggleUI() {
        pb_couponLoading.setVisibility(View.GONE);
        inputLayout_addCoupon.setVisibility(View.VISIBLE);
        Button positiveButton = getPositiveButton();
        if (positiveButton != null) {
            positiveButton.setEnabled(true);
        }
    }

    /**
     * Called by the timeout runnable; unlocks the input with no list.
     */
    public void onFetchCouponsFailed() {
        if (!areCouponsFetchedOrTimedOut) {
            areCouponsFetchedOrTimedOut = true;
            toggleUI();
        }
    }

    /**
     * DialogFragment shows the dialog in super.onStart, so the AlertDialog's buttons exist only
     * after that call.
     */
    @Override
    public void onStart() {
        super.onStart();
        et_addCoupon.requestFocus();
        Button positiveButton = getPositiveButton();
        if (positiveButton != null) {
            // Replacing the button's own listener stops AlertDialog from dismissing on click;
            // validation results decide instead.
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Overriding positive button here will enable us to dismiss/cancel our dialog only if our presenter allows
                    inputLayout_addCoupon.setErrorEnabled(false);
                    presenter.onPositiveButtonClicked(et_addCoupon.getText().toString());
                }
            });
            // Same condition as the spinner in onCreateDialog: apply stays disabled until coupons
            // arrive or the wait times out.
            if ((couponType == CouponType.COUPON) && (coupons == null || coupons.isEmpty())) {
                positiveButton.setEnabled(false);
            }
        }
    }

    @Override
    public void showProgress() {
        pb_couponValidating.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        pb_couponValidating.setVisibility(View.GONE);
    }

    @Override
    public void showError(String errorMsg) {
        inputLayout_addCoupon.setErrorEnabled(true);
        inputLayout_addCoupon.setError(errorMsg);
    }

    private Button getPositiveButton() {
        // Returns null while the fragment has no dialog
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            return dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        }
        return null;
    }

    /**
     * The code is read before dismissing, and the dismissal and listener call happen only while
     * the activity is alive and not finishing; otherwise the result is dropped. The isListed flag
     * is true only when the code exactly matches a listed coupon.
     */
    @Override
    public void applyCouponAndDismissDialog(float amount, String message, String subText) {
        String appliedCoupon = et_addCoupon.getText().toString();
        UIUtils.hideKeyBoard(et_addCoupon);
        if (getActivity() != null && !getActivity().isFinishing()) {
            dismiss();
            listener.onCouponCodeApplied(appliedCoupon, codeToViewMap.containsKey(appliedCoupon), amount, message, subText);
        }
    }

    /**
     * Delegates with a null subText.
     */
    @Override
    public void applyCouponAndDismissDialog(float amount, String message) {
        applyCouponAndDismissDialog(amount, message, null);
    }

    /**
     * SHOW_FORCED keeps the keyboard open until it is hidden explicitly, as the cancel and apply
     * paths do.
     */
    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) et_addCoupon.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Implemented by the host activity, which onAttach casts to this type.
     */
    public interface CouponCodeDialogListener {
        void onCouponCodeApplied(String couponCode, boolean isListed, float amount, String message, String subText);
    }
}
