/*
 * Adds four display strings to Actionable: an emoji, expired text, and the texts for a selected
 * and an unselected option. TabbedActionDeserializer creates an empty instance and fills the
 * strings through the setters. For Parcel transport the base fields go first through super, then
 * the four strings in a fixed order that writeToParcel and the Parcel constructor must share.
 */
package ai.welraro.android.sdk.data.api.model.tabbedList;

import ai.welraro.android.sdk.data.api.hsl.Actionable;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class TabbedListTextOnlyActionable extends Actionable {
    private String emoji;
    private String expired_text;
    private String option_selected_text;
    private String option_unselected_text;

    /**
     * Package-private, so direct construction with no arguments is limited to this package, where
     * the deserializer uses it.
     */
    TabbedListTextOnlyActionable() {}

    public String getEmoji() {
        return emoji;
    }

    public String getExpiredText() {
        return expired_text;
    }

    public String getOptionSelectedText() {
        return option_selected_text;
    }

    public String getOptionUnselectedText() {
        return option_unselected_text;
    }


    /**
     * CREATOR is the static field Android looks up to rebuild instances from a Parcel; it forwards
     * to the Parcel constructor and sizes arrays for bulk reads.
     */
    public static final Parcelable.Creator<TabbedListTextOnlyActionable> CREATOR =
            new Parcelable.Creator<TabbedListTextOnlyActionable>() {
                public TabbedListTextOnlyActionable createFromParcel(Parcel in) {
                    return new TabbedListTextOnlyActionable(in);
                }

                public TabbedListTextOnlyActionable[] newArray(int size) {
                    return new TabbedListTextOnlyActionable[size];
                }
            };

    /**
     * Reads must mirror writeToParcel exactly: base fields through super, then emoji,
     * expired_text, option_selected_text and option_unselected_text; swapping two reads would
     * silently swap their values.
     */
    protected TabbedListTextOnlyActionable(Parcel parcel) {
        super(parcel);
        this.emoji = parcel.readString();
        this.expired_text = parcel.readString();
        this.option_selected_text = parcel.readString();
        this.option_unselected_text = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writing the base fields first keeps the layout in step with super(parcel) in the
        // constructor; a null string written here reads back as null.
        super.writeToParcel(out, flags);
        out.writeString(emoji);
        out.writeString(expired_text);
        out.writeString(option_selected_text);
        out.writeString(option_unselected_text);
    }

    public void setEmoji(String emoji) {
        this.emoji = emoji;
    }

    public void setExpiredText(String expired_text) {
        this.expired_text = expired_text;
    }

    public void setOptionSelectedText(String option_selected_text) {
        this.option_selected_text = option_selected_text;
    }

    public void setOptionUnselectedText(String option_unselected_text) {
        this.option_unselected_text = option_unselected_text;
    }
}
