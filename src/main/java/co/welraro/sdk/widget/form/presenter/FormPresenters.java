/*
 * Declares presenter operations for loading a form by id and a url's default data, with View
 * receiving each result or failure.
 */
package co.welraro.sdk.widget.form.presenter;

import co.welraro.sdk.model.Form;
import co.welraro.sdk.search.model.QueryResults;

import java.util.ArrayList;

public interface FormPresenters {

    interface View {
        void onFormAvailed(Form form);

        void onDataReceived(String url, ArrayList<QueryResults> queryResults);

        void onDataFetchFailed(String url);
    }

    void getFormById(int formId, boolean onlyActiveForms);

    void getDefaultData(String url);
}
