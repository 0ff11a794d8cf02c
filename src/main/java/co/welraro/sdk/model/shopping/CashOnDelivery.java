/*
 * Holds one string, the cash-on-delivery post link, and carries it across Android Parcels.
 * writeToParcel and the Parcel constructor each handle only that string, so they must stay in
 * step. It is null after the no-argument constructor, and a null string survives the Parcel round
 * trip.
 */
package co.welraro.sdk.model.shopping;

import android.os.Parcel;
import android.os.Parcelable;

public class CashOnDelivery implements Parcelable {
  private String post_link;

  public String getPostLink() {
    return post_link;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.post_link);
  }

  public CashOnDelivery() {
  }

  protected CashOnDelivery(Parcel in) {
    this.post_link = in.readString();
  }

  public static final Parcelable.Creator<CashOnDelivery> CREATOR = new Parcelable.Creator<CashOnDelivery>() {
    @Override
    public CashOnDelivery createFromParcel(Parcel source) {
      return new CashOnDelivery(source);
    }

    @Override
    public CashOnDelivery[] newArray(int size) {
      return new CashOnDelivery[size];
    }
  };
}
