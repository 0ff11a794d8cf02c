/*
 * Runs the base business-message bind, then parses the raw message string with HslUtils and always
 * shows the parsed text in the body.
 */
package co.welraro.sdk.messaging.viewholder;

import android.view.View;

import co.welraro.sdk.database.Chat;
import co.welraro.sdk.model.BaseSmartActionModel;
import co.welraro.sdk.utils.HslUtils;

/**
 * Holder that shows the text of a smart action message.
 */
public class HslTextViewHolder extends BusinessMessageHolder {

    public HslTextViewHolder(View v) {
        super(v);
    }

    @Override
    public void setMessage(Chat message) {
        super.setMessage(message);
        // When the parser returns null, getText throws a NullPointerException.
        BaseSmartActionModel smartActionModel = HslUtils.getSmartActionModel(message.getMessage());
        body.setText(smartActionModel.getText());
        body.setVisibility(View.VISIBLE);
    }
}
