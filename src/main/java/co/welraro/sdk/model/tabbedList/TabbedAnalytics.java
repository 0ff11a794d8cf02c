/*
 * Read-only analytics bundle for a tabbed list: a category, arrays of titles, prices and per-tab
 * element counts, and a tab count. The getters return the stored arrays themselves, not copies.
 */
package co.welraro.sdk.model.tabbedList;

public class TabbedAnalytics {
  private String Category;
  private Integer[] Price;
  private String[] Titles;
  private int Number_Of_Tabs;
  private Integer[] Number_Of_List_Elements;

  public TabbedAnalytics() {
  }

  public String getCategory() {
    return Category;
  }

  public Integer[] getPrice() {
    return Price;
  }

  public String[] getTitles() {
    return Titles;
  }

  public int getNumber_Of_Tabs() {
    return Number_Of_Tabs;
  }

  public Integer[] getNumber_Of_List_Elements() {
    return Number_Of_List_Elements;
  }
}
