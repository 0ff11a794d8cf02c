/*
 * Describes one product for a shopping view: title, price, a note, a titled list of Sku options,
 * description, actionables and image links. It also carries a product id and an API key, which
 * have getters but no setters. The setters store the given lists by reference. writeToParcel and
 * the Parcel constructor walk all ten fields in one fixed order. Typed lists are rebuilt through
 * their element types' CREATORs, and images through the string-list helpers.
 */
package co.welraro.sdk.model.shopping;

import android.os.Parcel;
import android.os.Parcelable;

import co.welraro.sdk.model.Actionable;

import java.util.List;

public class ShoppingDetail implements Parcelable {
  private String title;
  private Price price;
  private String note_message;
  private String options_title;
  private List<Sku> options;
  private String description;
  private List<Actionable> actionables;
  private List<String> images;
  /**
   * product_id and api_key get values in this class only from the Parcel constructor.
   */
  private String product_id;
  private String api_key;

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public Price getPrice() {
    return price;
  }

  public void setPrice(Price price) {
    this.price = price;
  }

  public String getNoteMessage() {
    return note_message;
  }

  public void setNoteMessage(String note_message) {
    this.note_message = note_message;
  }

  public String getOptionsTitle() {
    return options_title;
  }

  public void setOptionsTitle(String options_title) {
    this.options_title = options_title;
  }

  public List<Sku> getOptions() {
    return options;
  }

  public void setOptions(List<Sku> options) {
    this.options = options;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public List<Actionable> getActionables() {
    return actionables;
  }

  public void setActionables(List<Actionable> actionables) {
    this.actionables = actionables;
  }

  public List<String> getImages() {
    return images;
  }

  public void setImages(List<String> images) {
    this.images = images;
  }

  public String getProductId() {
    return product_id;
  }

  public String getApiKey() {
    return api_key;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.title);
    dest.writeParcelable(this.price, flags);
    dest.writeString(this.note_message);
    dest.writeString(this.options_title);
    // For a null list, writeTypedList writes a length of -1, and createTypedArrayList then returns
    // null. So a null options list comes back null, not empty; the same holds for actionables.
    dest.writeTypedList(this.options);
    dest.writeString(this.description);
    dest.writeTypedList(this.actionables);
    // writeStringList and createStringArrayList keep null the same way, through a -1 length.
    dest.writeStringList(this.images);
    dest.writeString(this.product_id);
    dest.writeString(this.api_key);
  }

  public ShoppingDetail() {
  }

  protected ShoppingDetail(Parcel in) {
    // Every read must match writeToParcel field by field. Adding or moving a field on only one
    // side shifts every later read onto the wrong data.
    this.title = in.readString();
    this.price = in.readParcelable(Price.class.getClassLoader());
    this.note_message = in.readString();
    this.options_title = in.readString();
    this.options = in.createTypedArrayList(Sku.CREATOR);
    this.description = in.readString();
    // Every element read back here is created by Actionable.CREATOR.
    this.actionables = in.createTypedArrayList(Actionable.CREATOR);
    this.images = in.createStringArrayList();
    this.product_id = in.readString();
    this.api_key = in.readString();
  }

  public static final Parcelable.Creator<ShoppingDetail> CREATOR = new Parcelable.Creator<ShoppingDetail>() {
    @Override
    public ShoppingDetail createFromParcel(Parcel source) {
      return new ShoppingDetail(source);
    }

    @Override
    public ShoppingDetail[] newArray(int size) {
      return new ShoppingDetail[size];
    }
  };
}
