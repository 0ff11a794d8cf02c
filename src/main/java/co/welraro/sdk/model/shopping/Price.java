/*
 * Read-only price values that cross screens as a Parcelable. The class itself sets them only when
 * reading a Parcel.
 */
package co.welraro.sdk.model.shopping;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Price of a product: the final price, the original price before discount, and the discount in
 * percent.
 */
public class Price implements Parcelable {
  private float final_price;
  private float original_price;
  private float discount;

  public Price() {
  }

  /**
   * Reads final, original and discount in exactly the order writeToParcel writes them. All three
   * are floats, so a change to one order alone would swap values without any error.
   */
  protected Price(Parcel in) {
    this.final_price = in.readFloat();
    this.original_price = in.readFloat();
    this.discount = in.readFloat();
  }

  public float getFinalPrice() {
    return final_price;
  }

  public float getOriginalPrice() {
    return original_price;
  }

  public float getDiscount() {
    return discount;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeFloat(this.final_price);
    dest.writeFloat(this.original_price);
    dest.writeFloat(this.discount);
  }

  public static final Parcelable.Creator<Price> CREATOR = new Parcelable.Creator<Price>() {
    @Override
    public Price createFromParcel(Parcel source) {
      return new Price(source);
    }

    @Override
    public Price[] newArray(int size) {
      return new Price[size];
    }
  };
}
