/*
 * Data for a tabbed-list smart action: tabs, a selection mode, an expiry, text-only actionables
 * and analytics, exposed through getters only. SELECT_ALL and SELECT_ONE are the two selection
 * values the class names.
 */
package co.welraro.sdk.model.tabbedList;

import co.welraro.sdk.model.BaseSmartActionData;
import ai.welraro.android.sdk.data.api.model.tabbedList.Tab;

public class TabbedListData implements BaseSmartActionData {
  public static final String SELECT_ALL = "SELECT_ALL";
  public static final String SELECT_ONE = "SELECT_ONE";

  private Tab[] tabs;
  /**
   * A free string; nothing in this class checks it against SELECT_ALL or SELECT_ONE.
   */
  private String selection;
  private int expiry;
  private TabbedListTextOnlyActionable[] actionables;
  private TabbedAnalytics analytics;

  public TabbedListData() {
  }

  public Tab[] getTabs() {
    return tabs;
  }

  public String getSelection() {
    return selection;
  }

  public int getExpiry() {
    return expiry;
  }

  public TabbedListTextOnlyActionable[] getActionables() {
    return actionables;
  }

  public TabbedAnalytics getAnalytics() {
    return analytics;
  }
}
