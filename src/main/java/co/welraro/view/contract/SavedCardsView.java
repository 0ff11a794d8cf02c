package co.welraro.view.contract;

import android.content.Context;

import com.citrus.sdk.payment.CardOption;

import java.util.List;

/**
 * Screen showing the user's saved cards.
 */
public interface SavedCardsView {

    Context getContext();

    void showCards(List<CardOption> cardOptions);

    void showError();

    /** The payment account is not signed in, so no cards can be read. */
    void showLoginError();
}
