/*
 * Extends the message-based payload with an expired message and a price-enabled flag. Both are
 * parcelled after the parent's fields: the string first, then the flag as one byte.
 */
package co.welraro.sdk.model.tabbedList;

import android.os.Parcel;
import android.os.Parcelable;

import co.welraro.sdk.model.MessageBasedPayload;

public class TabbedListTextOnlyPayload extends MessageBasedPayload {
  /**
   * The true initializer runs after super(in) but before the reads below. The value read from the
   * parcel then replaces it.
   */
  private boolean price_enabled = true;
  private String expired_message;

  protected TabbedListTextOnlyPayload(Parcel in) {
    super(in);
    expired_message = in.readString();
    // A 1 byte means true and a 0 byte false; any nonzero byte reads back as true.
    price_enabled = in.readByte() != 0;
  }

  public String getExpiredMessage() {
    return this.expired_message;
  }

  public boolean isPriceEnabled() {
    return this.price_enabled;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeString(this.expired_message);
    dest.writeByte(this.price_enabled ? (byte) 1 : (byte) 0);
  }

  public static final Parcelable.Creator<TabbedListTextOnlyPayload> CREATOR = new Parcelable.Creator<TabbedListTextOnlyPayload>() {
    @Override
    public TabbedListTextOnlyPayload createFromParcel(Parcel source) {
      return new TabbedListTextOnlyPayload(source);
    }

    @Override
    public TabbedListTextOnlyPayload[] newArray(int size) {
      return new TabbedListTextOnlyPayload[size];
    }
  };
}
