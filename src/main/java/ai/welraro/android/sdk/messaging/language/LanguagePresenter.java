/*
 * Carries out the language contract for one view. It loads the language options from BusinessCache
 * by via name and updates the user's language preference through WelraroLib. Each outcome becomes
 * a call back to the view: a list, a state code or completion.
 */
package ai.welraro.android.sdk.messaging.language;

import ai.welraro.android.sdk.Callback;
import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.WelraroSingleton;
import ai.welraro.android.sdk.data.api.hsl.BasePayload;
import ai.welraro.android.sdk.data.local.cache.BusinessCache;
import ai.welraro.android.sdk.data.local.models.Business;
import ai.welraro.android.sdk.sync.AsyncListener;
import ai.welraro.android.sdk.sync.WelraroAsync;

import java.util.List;
import java.util.concurrent.Callable;

public class LanguagePresenter implements LanguageContract
{
    private LanguageContract.View view;

    public LanguagePresenter(LanguageContract.View view)
    {
        this.view = view;
    }

    @Override
    public void fetchLanguages(final String viaName)
    {
        // The cache lookup runs through WelraroAsync; the list it returns goes straight to the
        // view.
        WelraroAsync.get(new Callable<List<Business>>()
        {
            @Override
            public List<Business> call() throws Exception
            {
                return BusinessCache.getInstance().getBusinessesByViaName(viaName);
            }
        }, new AsyncListener<List<Business>>()
        {
            @Override
            public void onResponse(List<Business> businesses)
            {
                view.showLanguages(businesses);
            }
        });
    }

    @Override
    public void changeLanguage(final Business business, final BasePayload payload)
    {
        // progress state
        view.showState(1002);
        // Progress is shown before the request starts, so the dialog stays non-cancellable until
        // one of the callbacks runs.
        WelraroLib.updateUserLanguagePreference(business.getLanguageCode(), new Callback<String>()
        {
            @Override
            public void success(String message)
            {
                // Both caches are cleared before the view is told, so the business and banner
                // caches hold nothing from before the change when the host reacts.
                BusinessCache.getInstance().clearCache();
                WelraroSingleton.INSTANCE.getExtensionApi().clearBannersCache();
                // The dialog is dismissed first, and then the selection is passed on to the host
                // listener.
                view.onLanguageUpdated();
                view.onLanguageSelected(business, payload);
            }

            @Override
            public void failure(WelraroException e)
            {
                // error state
                view.showState(1003);
            }
        });
    }
}
