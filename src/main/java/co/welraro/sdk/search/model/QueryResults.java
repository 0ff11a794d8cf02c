/*
 * Defines the search result item that Gson fills from JSON and that Android can pass between
 * components as a Parcelable. A response is read into QueryResultsWrapper, which holds the list of
 * results and a caching flag. Each result carries display strings and an optional QueryPayload
 * that adds a url and uri to the fields of IdBasedPayload. Both Parcelable classes write their
 * fields in a fixed order, and their Parcel constructors must read them back in that same order.
 */
package co.welraro.sdk.search.model;

import android.os.Parcel;
import android.os.Parcelable;

import co.welraro.sdk.model.IdBasedPayload;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class QueryResults implements Parcelable {
  public static final String DEFAULT     = "DEFAULT";
  public static final String CAROUSEL_URL = "CAROUSEL_URL";
  public static final String FORM_AUTO_SENT = "FORM_AUTO_SENT";

  private          String       title;
  private          String       caption;
  private          String       meta;
  private          String       code;
  private          String       action;

  /**
   * Gson reads this field from the JSON key image_url; the other fields use their own names as
   * keys.
   */
  @SerializedName(value = "image_url")
  private          String       imageUrl;

  private          QueryPayload payload;

  /**
   * Top-level response shape: the result list plus a flag whose JSON key is the field name
   * should_cache itself.
   */
  public static class QueryResultsWrapper {
    /**
     * Starts as an empty list, so callers get an empty list rather than null when nothing fills
     * it.
     */
    private ArrayList<QueryResults> data = new ArrayList<>();
    private boolean                 should_cache;

    public boolean isShouldCache() {
      return should_cache;
    }

    public ArrayList<QueryResults> getData() {
      return data;
    }
  }

  public static class QueryPayload extends IdBasedPayload {

    public static final String ZOMATO_VIEW          = "ZOMATO_VIEW";
    public static final String CAROUSEL_DETAIL      = "CAROUSEL_DETAIL";
    public static final String CAROUSEL_URL_DETAIL = "CAROUSEL_URL_DETAIL";

    private String url;
    private String uri;

    /**
     * The base class reads its own fields first, then url and uri follow, matching the order in
     * writeToParcel below.
     */
    protected QueryPayload(final Parcel in) {
      super(in);
      url = in.readString();
      uri = in.readString();
    }

    public String getUrl() {
      return url;
    }

    public String getUri() {
      return uri;
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
      // The superclass must write first so the constructor above finds the base fields at the
      // front of the parcel.
      super.writeToParcel(dest, flags);
      dest.writeString(url);
      dest.writeString(uri);
    }

    public static final Parcelable.Creator<QueryPayload> CREATOR = new Parcelable.Creator<QueryPayload>() {
      @Override
      public QueryPayload createFromParcel(Parcel in) {
        return new QueryPayload(in);
      }

      @Override
      public QueryPayload[] newArray(int size) {
        return new QueryPayload[size];
      }
    };
  }

  /**
   * No-argument constructor so Gson can create an instance before setting fields by reflection.
   */
  public QueryResults() {
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them; swapping any two would shift
   * every later value into the wrong field.
   */
  protected QueryResults(final Parcel in) {
    title = in.readString();
    caption = in.readString();
    meta = in.readString();
    code = in.readString();
    action = in.readString();
    imageUrl = in.readString();
    // Passing QueryPayload's class loader lets the parcel find the nested CREATOR; a null payload
    // written by writeParcelable comes back as null.
    payload = in.readParcelable(QueryPayload.class.getClassLoader());
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(final String title) {
    this.title = title;
  }

  public String getCaption() {
    return caption;
  }

  public String getMeta() {
    return meta;
  }

  public String getCode() {
    return code;
  }

  public String getAction() {
    return action;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public QueryPayload getPayload() {
    return payload;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(final Parcel dest, final int flags) {
    dest.writeString(title);
    dest.writeString(caption);
    dest.writeString(meta);
    dest.writeString(code);
    dest.writeString(action);
    dest.writeString(imageUrl);
    dest.writeParcelable(payload, flags);
  }

  public static final Parcelable.Creator<QueryResults> CREATOR = new Parcelable.Creator<QueryResults>() {
    @Override
    public QueryResults createFromParcel(Parcel in) {
      return new QueryResults(in);
    }

    @Override
    public QueryResults[] newArray(int size) {
      return new QueryResults[size];
    }
  };
}
