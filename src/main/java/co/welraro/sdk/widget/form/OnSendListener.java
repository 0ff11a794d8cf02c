package co.welraro.sdk.widget.form;

import co.welraro.sdk.model.Form;

/**
 * Receives the whole Form, with the fields' current values, when send is clicked.
 */
public interface OnSendListener {

    void onSendClick(Form form);
}
