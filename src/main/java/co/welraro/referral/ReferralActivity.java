/*
 * Screen that shows the user's referral code and message, offers share targets, and lets a user
 * who has not yet redeemed a code enter one. It acts as the View for a ReferralPresenter. The
 * presenter fetches the code from the server and calls back here to toggle the progress bar, the
 * share section and the enter-code row. Code, message, share text and referral link are cached in
 * Preferences. Sharing reuses the cached link when it ends with the current code; otherwise a new
 * link is created through ShareLinkHelper. Applying a coupon records in Preferences that a code
 * was used, which hides the enter-code row on later visits.
 */
package co.welraro.referral;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.welraro.R;
import co.welraro.share.ShareLinkHelper;
import co.welraro.referral.model.ReferralCodeResponse;
import co.welraro.sdk.base.WelraroActivity;
import co.welraro.sdk.common.Functions;
import co.welraro.sdk.common.ShareAdapter;
import co.welraro.sdk.emoji.PlaceHolderTextLoader;
import co.welraro.sdk.payment.CouponCodeDialog;
import co.welraro.sdk.preferences.Preferences;
import co.welraro.sdk.utils.AnalyticsUtils;
import co.welraro.sdk.utils.App;
import co.welraro.sdk.widget.ShareLayout;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

public class ReferralActivity extends WelraroActivity implements View.OnClickListener, ReferralPresenter.View, CouponCodeDialog.CouponCodeDialogListener, ShareLayout.ClickListener {
    private static final String SCREEN_NAME = "Referral_Screen";

    private TextView tv_referralCode;
    private TextView tv_referralText;
    private TextView tv_referralShareViaText;
    private TextView tv_referralShareSubText;
    private ProgressBar pb_loadingReferralInfo;
    LinearLayout ll_enterCodeContainer;
    private ShareLayout shareLayout;

    private ReferralPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, this);
        setContentView(R.layout.activity_referral);
        Toolbar toolbar = (Toolbar) findViewById(R.id.referral_toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle(getString(R.string.referral_activity_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The presenter is created first, but getReferralCode is only called at the end of
        // onCreate, after every view field is bound, because it calls showProgressBar and
        // hideShareLayout at once.
        presenter = new ReferralPresenterImpl(this);

        tv_referralCode = (TextView) findViewById(R.id.referral_code);
        tv_referralText = (TextView) findViewById(R.id.referral_text);
        tv_referralShareViaText = (TextView) findViewById(R.id.referral_share_text);
        tv_referralShareSubText = (TextView) findViewById(R.id.referral_share_subtext);
        pb_loadingReferralInfo = (ProgressBar) findViewById(R.id.referral_progress_bar);

        ll_enterCodeContainer = (LinearLayout) findViewById(R.id.enter_code_container);
        ll_enterCodeContainer.setOnClickListener(this);
        // The saved used-code flag decides the row's visibility; INVISIBLE keeps its space in the
        // layout.
        if(presenter.hasUserUsedCode())
            ll_enterCodeContainer.setVisibility(View.INVISIBLE);
        else
            ll_enterCodeContainer.setVisibility(View.VISIBLE);
        shareLayout = (ShareLayout) findViewById(R.id.referral_share_layout);
        shareLayout.setShareApps();
        shareLayout.setClickListener(this);
        presenter.getReferralCode();
        AnalyticsUtils.logReferralActivity("Referral_Page_Entered", SCREEN_NAME);
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.stop();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.enter_code_container:
                presenter.onClickShowDialog();
                AnalyticsUtils.logReferralActivity("Enter_Referral_Code_Tapped", SCREEN_NAME);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // After going back, the call still falls through to the superclass handler with
                // the same item.
                super.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showReferralTextAndCode(String referralText, String referralCode) {
        // Empty values leave the current text in place, so an empty code from the presenter keeps
        // whatever code the view already showed.
        if(!TextUtils.isEmpty(referralText))
            tv_referralText.setText(referralText);
        if(!TextUtils.isEmpty(referralCode))
            tv_referralCode.setText(referralCode);
    }

    @Override
    public void showProgressBar() {
        pb_loadingReferralInfo.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressBar() {
        pb_loadingReferralInfo.setVisibility(View.GONE);
    }

    @Override
    public void onClickEvent(final App app) {
        // A null app means the generic share option, handled by Functions.shareApp; any other app
        // gets text built from the cached share text, code and link.
        if (app != null) {
            final String sharingText = Preferences.getSharingText();
            final String storedUrl = Preferences.getReferralUrl();
            final String referralCode = Preferences.getReferralCode();
            final String finalReferralText = PlaceHolderTextLoader.getFormattedUserReferralText(sharingText, referralCode, storedUrl);
            // A cached link is reused only when it ends with the current code, so a link made for
            // an older code is replaced by a new one.
            if(!TextUtils.isEmpty(storedUrl) && storedUrl.endsWith(referralCode))
                ShareAdapter.shareToApp(ReferralActivity.this, app, finalReferralText);
            else
                ShareLinkHelper.createShareLink(this, app.getLabel(), sharingText, new Branch.BranchLinkCreateListener() {
                            @Override
                            public void onLinkCreate(String url, BranchError error) {
                                // A new link is cached after sharing, so the next share can skip
                                // link creation.
                                if(url != null) {
                                    String finalSharableText = PlaceHolderTextLoader.getFormattedUserReferralText(sharingText, referralCode, url);
                                    ShareAdapter.shareToApp(ReferralActivity.this, app, finalSharableText);
                                    Preferences.storeReferralUrl(url);
                                }
                                else if(error.getErrorCode()==-105 && !TextUtils.isEmpty(storedUrl))
                                ShareAdapter.shareToApp(ReferralActivity.this, app, PlaceHolderTextLoader.getFormattedUserReferralText(sharingText, referralCode, storedUrl));
                                else if(error.getErrorCode()==-105 && TextUtils.isEmpty(storedUrl))
                                ShareLinkHelper.createShareLink(ReferralActivity.this, app.getLabel(), sharingText, this, true);
                            }
                        }, false);
        } else {
            Functions.shareApp(this, SCREEN_NAME, this);
        }
        // The share tap is logged whether sharing went straight to the app or waits for link
        // creation.
        AnalyticsUtils.logReferralActivity("Share_Tapped", SCREEN_NAME);
    }

    @Override
    public void onCouponCodeApplied(final String couponCode, final boolean applied, final float discountValue, final String message, final String linkUrl) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_congrats, null);
        ((TextView) dialogView.findViewById(R.id.congrats_message)).setText(message);
        dialogView.requestLayout();

        final androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(this)
                .setView(dialogView)
                .setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(true)
                .show();

        // The button colour can only be set after show(), because the dialog creates its buttons
        // when shown.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.color_primary));
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        if (params != null) {
            params.horizontalMargin = 40.0F;
        }
        Preferences.userUsedCode(true);
        findViewById(R.id.enter_code_container).setVisibility(View.INVISIBLE);
        AnalyticsUtils.logReferralActivity("Referral_Code_Applied", SCREEN_NAME);
    }

    @Override
    public void showCouponDialog() {
        // The dialog is shown through the fragment manager with the screen name as its tag; the
        // strings supply its prompt and its invalid-code message.
        CouponCodeDialog.getInstance(1, getString(R.string.enter_referral_code_text), getString(R.string.invalid_referral_code))
                .show(getSupportFragmentManager(), SCREEN_NAME);
    }

    @Override
    public void hideShareLayout() {
        tv_referralShareViaText.setVisibility(View.GONE);
        tv_referralShareSubText.setVisibility(View.GONE);
        shareLayout.setVisibility(View.GONE);
    }

    @Override
    public void storeReferralCodeResponse(ReferralCodeResponse referralCodeResponse) {
        // Caches the server response so that showDefaultTextAndCode and the share flow can use it
        // when a later fetch fails.
        Preferences.storeSharingText(referralCodeResponse.getShareText());
        Preferences.storeReferralCode(referralCodeResponse.getReferralCode());
        Preferences.storeReferralText(referralCodeResponse.getMessage());
    }

    @Override
    public void showDefaultTextAndCode() {
        // Falls back to the cached code and message; without a cached code a toast names the
        // likely cause, using a network check, and the share section is hidden.
        if (!TextUtils.isEmpty(Preferences.getReferralCode())) {
            tv_referralCode.setText(Preferences.getReferralCode());
            tv_referralText.setText(Preferences.getReferralText());
        } else {
            if(!Functions.isNetworkAvailable(this))
                Functions.showShortToast(this, getString(R.string.error_internet_unavailable));
            else
                Functions.showShortToast(this, getString(R.string.oops_something_went_wrong));
            hideShareLayout();
        }
    }

    @Override
    public void showShareLayout() {
        tv_referralShareViaText.setVisibility(View.VISIBLE);
        tv_referralShareSubText.setVisibility(View.VISIBLE);
        shareLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEnterCodeLayout() {
        // INVISIBLE rather than GONE, so the rest of the layout does not shift.
        ll_enterCodeContainer.setVisibility(View.INVISIBLE);
    }
}
