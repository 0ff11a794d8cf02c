/*
 * Pairs a language-picker view with the presenter that drives it. The presenter loads the options
 * and changes the language preference, then calls back into View to switch states, show the list
 * and report the result.
 */
package ai.welraro.android.sdk.messaging.language;

import ai.welraro.android.sdk.data.api.hsl.BasePayload;
import ai.welraro.android.sdk.data.local.models.Business;

import java.util.List;

public interface LanguageContract
{
    interface View
    {
        // 1001 = language list, 1002 = progress, 1003 = error
        void showState(int type);

        void showLanguages(List<Business> businesses);

        void onLanguageSelected(Business business, BasePayload payload);

        void onLanguageUpdated();
    }

    void fetchLanguages(String languageBotId);

    void changeLanguage(Business business, BasePayload payload);
}
