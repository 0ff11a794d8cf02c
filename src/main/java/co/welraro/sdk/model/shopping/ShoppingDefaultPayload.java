/*
 * Extends the carousel payload with price, call-to-action and message strings. Both Parcel
 * directions call the superclass first, so the three extra strings always come after whatever
 * CarouselPayload writes.
 */
package co.welraro.sdk.model.shopping;

import android.os.Parcel;
import android.os.Parcelable;

import co.welraro.sdk.model.carousel.CarouselPayload;

public class ShoppingDefaultPayload extends CarouselPayload implements Parcelable {

  private String price;
  private String cta; // call to action
  private String message;

  /**
   * This constructor is the one CREATOR uses. super(in) must consume the parent's fields before
   * the three strings are read. The strings are then read in the order writeToParcel writes them:
   * price, cta, message.
   */
  protected ShoppingDefaultPayload(Parcel in) {
    super(in);
    price = in.readString();
    cta = in.readString();
    message = in.readString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeString(price);
    dest.writeString(cta);
    dest.writeString(message);
  }

  public String getPrice() {
    return price;
  }

  public String getCta() {
    return cta;
  }

  public String getMessage() {
    return message;
  }

  public static final Parcelable.Creator<ShoppingDefaultPayload> CREATOR = new Parcelable.Creator<ShoppingDefaultPayload>() {
    @Override
    public ShoppingDefaultPayload createFromParcel(Parcel source) {
      return new ShoppingDefaultPayload(source);
    }

    @Override
    public ShoppingDefaultPayload[] newArray(int size) {
      return new ShoppingDefaultPayload[size];
    }
  };

}
