/*
 * Binds the generic smart-action model to button data, adding nothing else.
 */
package co.welraro.sdk.model.button;

import co.welraro.sdk.model.BaseSmartActionModel;

public class ButtonModel extends BaseSmartActionModel<ButtonData> {
}
