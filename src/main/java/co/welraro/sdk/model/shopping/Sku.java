/*
 * A product option that crosses screens as a Parcelable. selected is the only field that can
 * change after construction, through setSelected. The rest stay as built or unparcelled.
 */
package co.welraro.sdk.model.shopping;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One option (size, colour, ...) of a product: its title, whether the server marks it selected,
 * whether it is in stock, and how it can be paid for.
 */
public class Sku implements Parcelable {
  private String title;
  private boolean selected;
  private boolean availability;
  private PaymentOptions payment_options;

  public Sku() {
  }

  protected Sku(Parcel in) {
    this.title = in.readString();
    // Each boolean travels as one byte, 1 for true and 0 for false; any non-zero byte reads back
    // as true.
    this.selected = in.readByte() != 0;
    this.availability = in.readByte() != 0;
    // PaymentOptions is unparcelled with its own class loader. The read order title, selected,
    // availability, payment_options must match writeToParcel.
    this.payment_options = in.readParcelable(PaymentOptions.class.getClassLoader());
  }

  public String getTitle() {
    return title;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  public boolean isAvailability() {
    return availability;
  }

  public PaymentOptions getPaymentOptions() {
    return payment_options;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.title);
    dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    dest.writeByte(this.availability ? (byte) 1 : (byte) 0);
    dest.writeParcelable(this.payment_options, flags);
  }

  public static final Parcelable.Creator<Sku> CREATOR = new Parcelable.Creator<Sku>() {
    @Override
    public Sku createFromParcel(Parcel source) {
      return new Sku(source);
    }

    @Override
    public Sku[] newArray(int size) {
      return new Sku[size];
    }
  };
}
