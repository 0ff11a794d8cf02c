/*
 * Binds the generic smart-action model to TextSmartActionData, giving it a concrete type.
 */
package co.welraro.sdk.model;

import co.welraro.sdk.model.tabbedList.TextSmartActionData;

public class TextModel extends BaseSmartActionModel<TextSmartActionData> {
}
