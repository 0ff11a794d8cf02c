/*
 * Ties the generic smart-action model to TabbedListData as its data type and adds nothing else.
 */
package co.welraro.sdk.model.tabbedList;

import co.welraro.sdk.model.BaseSmartActionModel;

public class TabbedListModel extends BaseSmartActionModel<TabbedListData> {
  public TabbedListModel() {
  }
}
