/*
 * Callback that receives a Form once it is loaded.
 */
package ai.welraro.android.sdk.form;

import ai.welraro.android.sdk.data.local.models.Form;

public interface FormCallback {

    void onFormLoaded(Form form);

}
