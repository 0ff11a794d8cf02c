/*
 * fetchCards first asks the Citrus client whether the user is signed in. Only on a true answer
 * does it chain a wallet request through loadWallet. While a view is attached, each fetch ends in
 * at most one of showLoginError, showError or showCards. attachView must come before fetchCards
 * for any result to reach a view.
 */
package co.welraro.controller;

import android.content.Context;

import com.citrus.sdk.Callback;
import com.citrus.sdk.payment.CardOption;
import com.citrus.sdk.payment.PaymentOption;
import com.citrus.sdk.response.CitrusError;

import java.util.ArrayList;
import java.util.List;

import co.welraro.sdk.Welraro;
import co.welraro.view.contract.SavedCardsView;

/**
 * Reads the saved cards from the payment account's wallet. Answers that arrive after the view
 * was detached are dropped.
 */
public class CitrusCardPresenter {

    /**
     * Null while detached. Every callback checks it before use, because the client answers later
     * and the answer may arrive after detachView().
     */
    private SavedCardsView view;

    public void attachView(SavedCardsView view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    public void fetchCards(final Context context) {
        Welraro.getCitrusClient(context).isUserSignedIn(new Callback<Boolean>() {
            @Override
            public void success(Boolean signedIn) {
                if (view == null) return;
                // A null answer counts as false, so the login error is shown and no wallet request
                // is made.
                if (signedIn == null || !signedIn) {
                    view.showLoginError();
                } else {
                    loadWallet(context);
                }
            }

            @Override
            public void error(CitrusError error) {
                if (view != null) view.showError();
            }
        });
    }

    private void loadWallet(Context context) {
        Welraro.getCitrusClient(context).getWallet(new Callback<List<PaymentOption>>() {
            @Override
            public void success(List<PaymentOption> paymentOptions) {
                if (view == null) return;
                // Only CardOption entries are kept. A null list gives an empty list, so showCards
                // always receives a non-null list.
                List<CardOption> cards = new ArrayList<>();
                if (paymentOptions != null) {
                    for (PaymentOption option : paymentOptions) {
                        if (option instanceof CardOption) {
                            cards.add((CardOption) option);
                        }
                    }
                }
                view.showCards(cards);
            }

            @Override
            public void error(CitrusError error) {
                if (view != null) view.showError();
            }
        });
    }
}
