/*
 * Declares a url-keyed search-data fetch; both callbacks echo the url so one listener can tell
 * requests apart.
 */
package co.welraro.sdk.widget.form.interactor;

import co.welraro.sdk.base.Interactor;
import co.welraro.sdk.search.model.QueryResults;

import java.util.ArrayList;

public interface GetFormSearchData extends Interactor {

    interface Callback {

        void onDataSuccess(String url, ArrayList<QueryResults> data);

        void onDataFetchFailed(String url);

    }

}
