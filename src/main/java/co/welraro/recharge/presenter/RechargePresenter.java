/*
 * Implements the recharge screen's data source with one RetrofitService built at construction.
 * Every request is asynchronous and answers through a Retrofit callback. load splits recent
 * transactions into three lists for the view. fetchOperators and fetchOperatorFields turn a
 * success or error reply into an OperatorsCallback call. selectOperator does no network work and
 * only forwards the pick to the view.
 */
package co.welraro.recharge.presenter;

import co.welraro.model.response.TransactionHistoryResponse;
import co.welraro.payment.Transaction;
import co.welraro.recharge.RechargeDataSource;
import co.welraro.recharge.model.OperatoFieldsResponse;
import co.welraro.recharge.model.OperatorField;
import co.welraro.recharge.model.Operators;
import co.welraro.recharge.model.OperatorsResponse;
import co.welraro.sdk.common.API;
import co.welraro.sdk.common.Constants;
import co.welraro.sdk.common.SDKValues;
import co.welraro.sdk.preferences.Preferences;
import co.welraro.service.retrofit.RetrofitService;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Loads the recharge screen's data over RetrofitService and hands it to the RechargeView.
 */
public class RechargePresenter implements RechargeDataSource {

    private final RechargeView view;
    private final RetrofitService service;

    public RechargePresenter(RechargeView view) {
        this.view = view;
        service = Constants.getRestAdapter(SDKValues.getApiBase()).create(RetrofitService.class);
    }

    /**
     * Fetches the user's successful (status 1) recharges and bill payments, the merchants
     * TransactionDetailActivity offers support for, and splits them by merchant as
     * RechargeIntentData picks a tab: DTH, electricity, else mobile.
     */
    @Override
    public void load() {
        service.fetchRecentRecharges(API.AUTHORIZATION, Preferences.getUserId(), "1", "smartapp,oxigen_dth,oxigen_electricity", new Callback<TransactionHistoryResponse>() {
            @Override
            public void success(TransactionHistoryResponse response, Response r) {
                List<Transaction> recharge = new ArrayList<>();
                List<Transaction> dth = new ArrayList<>();
                List<Transaction> electricity = new ArrayList<>();
                // A null object list still reaches the view, as three empty lists.
                if (response.getObjects() != null) {
                    for (Transaction transaction : response.getObjects()) {
                        // Matching is by substring on the lowercased merchant: for example
                        // "OXIGEN_DTH" goes to dth, and "smartapp" falls through to recharge.
                        String merchant = transaction.getMerchant().toLowerCase();
                        if (merchant.contains("oxigen_dth")) {
                            dth.add(transaction);
                        } else if (merchant.contains("oxigen_electricity")) {
                            electricity.add(transaction);
                        } else {
                            recharge.add(transaction);
                        }
                    }
                }
                view.onTransactionsLoaded(recharge, dth, electricity);
            }

            // Nothing reaches the view on failure; onTransactionsLoaded is called only after a
            // successful reply.
            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    @Override
    public void fetchOperators(int level, final OperatorsCallback<Operators> callback) {
        // The body is the JSON object {"type": level}, for example {"type": 1} for DTH.
        JsonObject json = new JsonObject();
        json.addProperty("type", level);
        service.getOperators(API.AUTHORIZATION, json, new Callback<OperatorsResponse>() {
            @Override
            public void success(OperatorsResponse response, Response r) {
                // success false sends the server's error text to onError; success true with no
                // operators field gives onSuccess a null list.
                if (response.isSuccess()) {
                    callback.onSuccess(response.getOperators());
                } else {
                    callback.onError(response.getError());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Transport and HTTP failures report the RetrofitError's message through the same
                // onError.
                callback.onError(error.getMessage());
            }
        });
    }

    @Override
    public void fetchOperatorFields(int level, Operators operator, final OperatorsCallback<OperatorField> callback) {
        JsonObject json = new JsonObject();
        json.addProperty("type", level);
        // Sends the operator's id beside the type, for example {"type": 2, "operator_id": 7} for
        // electricity operator 7.
        json.addProperty("operator_id", operator.getId());
        service.getOperatorFields(API.AUTHORIZATION, json, new Callback<OperatoFieldsResponse>() {
            @Override
            public void success(OperatoFieldsResponse response, Response r) {
                if (response.isSuccess()) {
                    callback.onSuccess(response.getFields());
                } else {
                    callback.onError(response.getError());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onError(error.getMessage());
            }
        });
    }

    @Override
    public void selectOperator(Operators operator, int level) {
        // OperatorsAdapter calls this on a tap; the level passes through to the view unchanged.
        view.onOperatorSelected(operator, level);
    }
}
