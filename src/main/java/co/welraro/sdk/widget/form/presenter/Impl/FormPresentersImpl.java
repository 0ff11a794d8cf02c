/*
 * Presents form data to a View by starting one interactor per request and acting as the callback
 * for both interactor types. Each callback forwards to the view only when one is set. The most
 * recent search interactor is kept so its running state can be queried.
 */
package co.welraro.sdk.widget.form.presenter.Impl;

import co.welraro.sdk.domain.Executor;
import co.welraro.sdk.domain.MainThread;
import co.welraro.sdk.model.Form;
import co.welraro.sdk.search.model.QueryResults;
import co.welraro.sdk.widget.form.interactor.GetFormByIdInteractor;
import co.welraro.sdk.widget.form.interactor.GetFormByIdInteractorImpl;
import co.welraro.sdk.widget.form.interactor.GetFormSearchData;
import co.welraro.sdk.widget.form.interactor.GetFormSearchDataImpl;
import co.welraro.sdk.widget.form.presenter.AbstractPresenter;
import co.welraro.sdk.widget.form.presenter.FormPresenters;

import java.util.ArrayList;

public class FormPresentersImpl extends AbstractPresenter implements GetFormByIdInteractor.Callback, GetFormSearchData.Callback, FormPresenters {

    private View view;
    /**
     * Each getDefaultData call replaces this, and earlier fetches keep running without being
     * tracked.
     */
    private GetFormSearchData interactor;

    public FormPresentersImpl(Executor executor, MainThread mainThread, View view) {
        super(executor, mainThread);
        this.view = view;
    }

    @Override
    public void getFormById(int formId, boolean onlyActiveForms) {
        // The lookup interactor is not stored, so it cannot be queried or cancelled from here.
        new GetFormByIdInteractorImpl(executor, mainThread, formId, onlyActiveForms, this).execute();
    }

    @Override
    public void onFormFound(Form form) {
        if (view != null) {
            view.onFormAvailed(form);
        }
    }

    @Override
    public void getDefaultData(String url) {
        interactor = new GetFormSearchDataImpl(executor, mainThread, url, this);
        interactor.execute();
    }

    @Override
    public void onDataSuccess(String url, ArrayList<QueryResults> data) {
        if (view != null) {
            view.onDataReceived(url, data);
        }
    }

    @Override
    public void onDataFetchFailed(String url) {
        if (view != null) {
            view.onDataFetchFailed(url);
        }
    }

    public boolean isDefaultDataRunning() {
        // Reports only on the latest getDefaultData request, and needs getDefaultData to have been
        // called first because interactor starts null.
        return ((GetFormSearchDataImpl)interactor).isRunning();
    }
}
