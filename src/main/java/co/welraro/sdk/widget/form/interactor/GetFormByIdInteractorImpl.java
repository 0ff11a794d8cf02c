/*
 * When run, looks up one form by id in the forms table and posts the result to the callback
 * through the main thread. The constructor fixes every input, so each instance serves a single
 * lookup.
 */
package co.welraro.sdk.widget.form.interactor;

import co.welraro.sdk.base.AbstractInteractor;
import co.welraro.sdk.database.table.FormsTable;
import co.welraro.sdk.domain.Executor;
import co.welraro.sdk.domain.MainThread;
import co.welraro.sdk.model.Form;

public class GetFormByIdInteractorImpl extends AbstractInteractor implements GetFormByIdInteractor {

    private int formId;
    private boolean onlyActiveForms;
    private GetFormByIdInteractor.Callback callback;

    public GetFormByIdInteractorImpl(Executor executor, MainThread mainThread, int formId, boolean onlyActiveForms, Callback callback) {
        super(executor, mainThread);
        this.formId = formId;
        this.onlyActiveForms = onlyActiveForms;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The result is final so the posted Runnable can capture it, and onlyActiveForms goes
        // straight to the table query as given.
        final Form form = FormsTable.getFormById(formId, onlyActiveForms);
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                callback.onFormFound(form);
            }
        });
    }

    @Override
    public void cancel(Object tag, boolean mayInterruptIfRunning) {
        //No cancelling impl required at this point, since it would just do a DB lookup
    }
}
