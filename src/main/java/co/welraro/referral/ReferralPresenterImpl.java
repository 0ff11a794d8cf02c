/*
 * Presenter that fetches the user's referral code with an asynchronous Retrofit call and turns the
 * result into View calls. While the request runs, the progress bar is shown and the share section
 * is hidden. On success the response is cached and displayed. On a server-side failure only the
 * message is shown and sharing and code entry are hidden. On a network error the View falls back
 * to its cached values. The lifecycle methods do nothing.
 */
package co.welraro.referral;

import co.welraro.referral.model.ReferralCodeResponse;
import co.welraro.sdk.common.API;
import co.welraro.sdk.common.Constants;
import co.welraro.sdk.common.SDKValues;
import co.welraro.sdk.preferences.Preferences;
import co.welraro.sdk.utils.StringUtils;
import co.welraro.service.retrofit.GenericService;

import com.google.gson.JsonObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ReferralPresenterImpl implements ReferralPresenter, Callback<ReferralCodeResponse> {
    private ReferralPresenter.View view;

    public ReferralPresenterImpl(ReferralPresenter.View view) {
        this.view = view;
    }

    @Override
    public void getReferralCode() {
        // The share section stays hidden until one of the callbacks decides whether it can be
        // shown.
        view.showProgressBar();
        view.hideShareLayout();

        String userId = Preferences.getUserId();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("user_id", userId);
        // The request carries the user id plus a hash of the username produced by
        // StringUtils.getHashString.
        jsonObject.addProperty("hash", StringUtils.getHashString(Preferences.getUsername()));
        RestAdapter restAdapter = Constants.getRestAdapter(SDKValues.getApiBase());
        GenericService genericService = restAdapter.create(GenericService.class);
        // The presenter passes itself as the callback, so success or failure below receives the
        // result.
        genericService.getReferralCodeByUserId(API.AUTHORIZATION, jsonObject, this);
    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void onClickShowDialog() {
        view.showCouponDialog();
    }

    @Override
    public boolean hasUserUsedCode() {
        return Preferences.hasUserUsedCode();
    }

    @Override
    public void failure(RetrofitError error) {
        view.hideProgressBar();
        // The cached code is shown first; the share layout is then made visible again.
        view.showDefaultTextAndCode();
        view.showShareLayout();
    }

    @Override
    public void success(ReferralCodeResponse referralCodeResponse, Response response) {
        view.hideProgressBar();
        if (referralCodeResponse.isSuccess()) {
            view.storeReferralCodeResponse(referralCodeResponse);
            view.showReferralTextAndCode(referralCodeResponse.getMessage(), referralCodeResponse.getReferralCode());
            view.showShareLayout();
        }else {
            // An empty code leaves the code view's current text, while the server message replaces
            // the referral text.
            view.showReferralTextAndCode(referralCodeResponse.getMessage(),"");
            view.hideShareLayout();
            view.hideEnterCodeLayout();
        }
    }
}
