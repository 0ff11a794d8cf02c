/*
 * Declares a form lookup task whose result reaches its caller through Callback.
 */
package co.welraro.sdk.widget.form.interactor;

import co.welraro.sdk.base.Interactor;
import co.welraro.sdk.model.Form;

public interface GetFormByIdInteractor extends Interactor {

    interface Callback {

        void onFormFound(Form form);
    }
}
