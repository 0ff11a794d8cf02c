/*
 * Action item parsed from JSON by BaseDeserializer, which sets the package-visible fields
 * directly, and also Parcelable. Enums travel in a Parcel as ordinals, with -1 for null, and the
 * payload keeps its concrete subclass through writeParcelable.
 */
package ai.welraro.android.sdk.data.api.hsl;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class Actionable implements Parcelable {

    /**
     * Stored as an int; isDefault is true only for exactly 1, so 0 or 2 both read as not default.
     */
    int          is_default;
    ActionType   type;
    Uri          uri;
    String       actionable_text;
    BasePayload  payload;
    boolean      location_required;

    /**
     * Used by the deserializer, which then fills the fields.
     */
    protected Actionable() {}

    public String getActionableText() {
        return actionable_text;
    }

    public BasePayload getPayload() {
        return payload;
    }

    public ActionType getType() {
        return type;
    }

    public Uri getUri() {
        return uri;
    }

    public boolean isDefault() {
        return 1 == is_default;
    }

    public boolean isLocationRequired() {
        return location_required;
    }

    /**
     * Reads in the order writeToParcel writes: default flag, uri, type, payload, text, then the
     * location flag.
     */
    protected Actionable(Parcel in) {
        is_default = in.readInt();
        int tmpUri = in.readInt();
        // An ordinal indexes values(), so reordering or removing enum constants breaks reading,
        // while appending keeps existing ordinals.
        uri = tmpUri == -1 ? null : Uri.values()[tmpUri];
        int tmpType = in.readInt();
        type = tmpType == -1 ? null : ActionType.values()[tmpType];
        // Reading uses BasePayload's class loader to resolve the subclass name stored with the
        // payload.
        payload = in.readParcelable(BasePayload.class.getClassLoader());
        actionable_text = in.readString();
        location_required = in.readByte() != 0;
    }

    @Keep
    public enum ActionType {
        APP_ACTION,
        MESSAGE_BAR,
        TEXT_ONLY,
        FORM_SHOW,
        SHARE_RECEIPT,
        TAB_LIST_TEXT_ONLY,
        APP_FEEDBACK,
        SHARE;
    }

    @Keep
    public enum Uri {
        CAROUSEL_DETAIL,
        GALLERY_PICKER,
        SHOPPING_DETAIL,
        SEND_LOCATION,
        SHOPPING_CHECKOUT,
        LAUNCH_CHANNEL,
        CAROUSEL_DEFAULT,
        PROFILE,
        SAVED_ADDRESSES,
        CALL,
        LINK,
        AUTO_LAUNCH,
        SEND_MULTIPLE_LOCATIONS,
        ANDROID_SETTINGS,
        AUTO_START_SETTINGS,
        SELF_SERVE_WEB,
        APP_SETTINGS,
        BATTERY_OPTIMIZATION_PERMISSION,
        LAUNCH_CHANNEL_WITH_BOT,
        VERIFY_NUMBER,
        WALLET,
        WALLET_HISTORY,
        TRANSACTION_HISTORY,
        DTH,
        ELECTRICITY,
        RECHARGE,
        SELF_SERVE_RECHARGE,
        OFFERS
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(is_default);
        dest.writeInt(uri == null ? -1 : uri.ordinal());
        dest.writeInt(type != null ? type.ordinal() : -1);
        dest.writeParcelable(payload, flags);
        dest.writeString(actionable_text);
        // The flag goes out as one byte, and any non-zero byte reads back as true.
        dest.writeByte(location_required ? (byte) 1 : (byte) 0);
    }

    public static final Creator<Actionable> CREATOR = new Creator<Actionable>() {
        @Override
        public Actionable createFromParcel(Parcel in) {
            return new Actionable(in);
        }

        @Override
        public Actionable[] newArray(int size) {
            return new Actionable[size];
        }
    };
}
