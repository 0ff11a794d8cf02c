/*
 * Models one actionable element: its display text, a default flag, an optional location
 * requirement, an Action target, an ActionType and a payload. The fields are package-private, so
 * the JSON deserializer in this package fills them directly. The Parcelable members let an
 * instance travel between Android components. writeToParcel and the Parcel constructor must keep
 * one field order, and both enums go through the parcel as ordinals, with -1 standing for null.
 */
package co.welraro.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Actionable implements Parcelable {

    /**
     * Package-private fields, set by BaseDeserializer.initActionable rather than by setters.
     */
    String actionable_text;
    boolean location_required;
    int is_default;
    Action uri;
    ActionType type;
    BasePayload payload;

    public boolean isDefault() {
        // Only the exact value 1 counts as default; 0, 2 or any other int gives false.
        return is_default == 1;
    }

    public Action getUri() {
        return uri;
    }

    public ActionType getType() {
        return type;
    }

    public BasePayload getPayload() {
        return payload;
    }

    public String getActionableText() {
        return actionable_text;
    }

    public boolean isLocationRequired() {
        return location_required;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.is_default);
        // Enums travel as ordinals; -1 marks null and is mapped back to null on read.
        dest.writeInt(this.uri == null ? -1 : this.uri.ordinal());
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        // writeParcelable records the concrete class, so a payload subclass is restored as that
        // subclass.
        dest.writeParcelable(this.payload, flags);
        dest.writeString(this.actionable_text);
        dest.writeByte(location_required ? (byte) 1 : (byte) 0);
    }

    protected Actionable() {
    }

    protected Actionable(Parcel in) {
        // Reads in exactly the order writeToParcel writes: is_default, uri, type, payload, text,
        // location flag.
        this.is_default = in.readInt();
        int tmpUri = in.readInt();
        // An ordinal of 3 maps back to SHOWTIME_DETAIL through values()[3].
        this.uri = tmpUri == -1 ? null : Action.values()[tmpUri];
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : ActionType.values()[tmpType];
        this.payload = in.readParcelable(BasePayload.class.getClassLoader());
        this.actionable_text = in.readString();
        this.location_required = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Actionable> CREATOR = new Parcelable.Creator<Actionable>() {
        @Override
        public Actionable createFromParcel(Parcel source) {
            return new Actionable(source);
        }

        @Override
        public Actionable[] newArray(int size) {
            return new Actionable[size];
        }
    };

    // Parcelled by ordinal, so the declaration order matters
    public enum Action {
        CAROUSEL_DETAIL,
        ZOMATO_VIEW,
        VIDEO_PLAYER,
        SHOWTIME_DETAIL,
        GALLERY_PICKER,
        ZOMATO_ORDER_STATUS,
        SHOPPING_DETAIL,
        SEND_LOCATION,
        SHOPPING_CHECKOUT,
        SELF_SERVE_RECHARGE,
        LAUNCH_CHANNEL,
        CAROUSEL_DEFAULT,
        APP_AUTHENTICATE,
        RECHARGE,
        ELECTRICITY,
        DTH,
        PROFILE,
        WALLET,
        WALLET_HISTORY,
        TRANSACTION_HISTORY,
        REFERRAL,
        SAVED_ADDRESSES,
        CALL,
        LINK,
    }

    /**
     * Parcelled by ordinal as well, so reordering or inserting entries changes what older parcels
     * decode to.
     */
    public enum ActionType {
        APP_ACTION,
        MESSAGE_BAR,
        TEXT_ONLY,
        FORM_SHOW,
        SHARE_RECEIPT,
        TAB_LIST_TEXT_ONLY,
        APP_FEEDBACK,
    }
}
