/*
 * Bundles two payment choices into one Parcelable: a cash-on-delivery entry and a pay-now smart
 * action. writeToParcel writes cod first and pay_now second, and the Parcel constructor reads them
 * back in that order. Each read passes its own class's loader so the nested Creator can be found.
 */
package co.welraro.sdk.model.shopping;

import android.os.Parcel;
import android.os.Parcelable;

import co.welraro.sdk.model.payment.PaymentSmartAction;

public class PaymentOptions implements Parcelable {
  private CashOnDelivery cod;
  private PaymentSmartAction pay_now;

  public PaymentOptions() {
  }

  protected PaymentOptions(Parcel in) {
    // The reads must mirror the write order; swapping them would hand cod's bytes to
    // PaymentSmartAction.
    this.cod = in.readParcelable(CashOnDelivery.class.getClassLoader());
    this.pay_now = in.readParcelable(PaymentSmartAction.class.getClassLoader());
  }

  public CashOnDelivery getCod() {
    return cod;
  }

  public PaymentSmartAction getPayNow() {
    return pay_now;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(this.cod, flags);
    dest.writeParcelable(this.pay_now, flags);
  }

  public static final Parcelable.Creator<PaymentOptions> CREATOR = new Parcelable.Creator<PaymentOptions>() {
    @Override
    public PaymentOptions createFromParcel(Parcel source) {
      return new PaymentOptions(source);
    }

    @Override
    public PaymentOptions[] newArray(int size) {
      return new PaymentOptions[size];
    }
  };
}
