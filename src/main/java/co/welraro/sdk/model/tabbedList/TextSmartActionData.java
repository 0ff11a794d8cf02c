/*
 * Quick-reply smart-action data with no fields or behaviour beyond its parent's.
 */
package co.welraro.sdk.model.tabbedList;

import co.welraro.sdk.model.BaseQuickReplySmartActionData;

public class TextSmartActionData extends BaseQuickReplySmartActionData {
  public TextSmartActionData() {
  }
}
