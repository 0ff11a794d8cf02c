/*
 * An Actionable with four extra display strings: an emoji, a text for the expired state, and texts
 * for the selected and unselected option states. TabbedActionDeserializer fills these through the
 * setters after initActionable sets the shared fields. For Parcel transport, writeToParcel and the
 * Parcel constructor handle the parent's fields first. The four strings follow in one fixed order:
 * emoji, expired, selected, unselected.
 */
package co.welraro.sdk.model.tabbedList;

import android.os.Parcel;
import android.os.Parcelable;

import co.welraro.sdk.model.Actionable;

public class TabbedListTextOnlyActionable extends Actionable {

  private String emoji;
  private String expired_text;
  private String option_selected_text;
  private String option_unselected_text;

  public TabbedListTextOnlyActionable() {
  }

  /**
   * super(in) must consume exactly what super.writeToParcel wrote before these four reads begin.
   * The reads keep the same order as the writes at the end of writeToParcel.
   */
  protected TabbedListTextOnlyActionable(Parcel in) {
    super(in);
    emoji = in.readString();
    expired_text = in.readString();
    option_selected_text = in.readString();
    option_unselected_text = in.readString();
  }

  public String getEmoji() {
    return emoji;
  }

  public void setEmoji(String emoji) {
    this.emoji = emoji;
  }

  public String getExpiredText() {
    return expired_text;
  }

  public void setExpiredText(String expired_text) {
    this.expired_text = expired_text;
  }

  public String getOptionSelectedText() {
    return option_selected_text;
  }

  public void setOptionSelectedText(String option_selected_text) {
    this.option_selected_text = option_selected_text;
  }

  public String getOptionUnselectedText() {
    return option_unselected_text;
  }

  public void setOptionUnselectedText(String option_unselected_text) {
    this.option_unselected_text = option_unselected_text;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Calling the parent first keeps the shared fields at the head of the parcel, where the Parcel
    // constructor's super(in) expects them.
    super.writeToParcel(dest, flags);
    dest.writeString(this.emoji);
    dest.writeString(this.expired_text);
    dest.writeString(this.option_selected_text);
    dest.writeString(this.option_unselected_text);
  }

  /**
   * To get this subclass back with its four strings, a reader must use this CREATOR, for example
   * createTypedArrayList(TabbedListTextOnlyActionable.CREATOR).
   */
  public static final Parcelable.Creator<TabbedListTextOnlyActionable> CREATOR = new Parcelable.Creator<TabbedListTextOnlyActionable>() {
    @Override
    public TabbedListTextOnlyActionable createFromParcel(Parcel source) {
      return new TabbedListTextOnlyActionable(source);
    }

    @Override
    public TabbedListTextOnlyActionable[] newArray(int size) {
      return new TabbedListTextOnlyActionable[size];
    }
  };
}
