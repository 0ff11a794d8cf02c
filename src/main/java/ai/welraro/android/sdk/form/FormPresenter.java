/*
 * Presenter contract whose single step attaches a FormView.
 */
package ai.welraro.android.sdk.form;

public interface FormPresenter {

    void attachView(FormView view);
}
