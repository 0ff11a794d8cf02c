/*
 * Holds one form field's definition with the user's answer, either as a text value or as a date
 * and time in a GregorianCalendar. The calendar is created on first access at the current time,
 * and the date and time setters change its fields one at a time, so any unset part keeps the value
 * of that moment. Option lists come from comma-separated strings in the model, and getValue can
 * fill itself from the first option for pickers. Parcels carry the model, the calendar as a
 * Serializable and the raw value.
 */
package ai.welraro.android.sdk.data.local.models;

import ai.welraro.android.sdk.util.ValidationUtils;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

@Keep
public class FormField implements Parcelable {

    private FormFieldModel formField;
    /**
     * Null until getDate first runs; a parcel keeps that null if no date accessor was called.
     */
    private GregorianCalendar date;
    private String value;

    public FormField(FormFieldModel formField) {
        this.formField = formField;
    }

    /**
     * Lazily creates the calendar at the current time in the default time zone, so it never
     * returns null and every date getter and setter shares one instance.
     */
    public GregorianCalendar getDate() {
        if (date == null)
            date = new GregorianCalendar();
        return date;
    }

    public int getDateOfMonth() {
        return getDate().get(Calendar.DATE);
    }

    public String getDateText() {
        if (getDate() == null) return null;

        // Uses the full English month name, an unpadded day and a four-digit year, whatever the
        // device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM d, yyyy", Locale.ENGLISH);
        return sdf.format(getDate().getTime());
    }

    public int getHour() {
        return getDate().get(Calendar.HOUR_OF_DAY);
    }

    public int getMinutes() {
        return getDate().get(Calendar.MINUTE);
    }

    public FormFieldModel getModel() {
        return formField;
    }

    /**
     * Zero-based as in Calendar, so January is 0; setMonth takes the same numbering.
     */
    public int getMonth() {
        return getDate().get(Calendar.MONTH);
    }

    /**
     * Splits on commas and trims each part, e.g. "Red, Green ,Blue" gives Red, Green and Blue;
     * null options give null, and an empty string gives one empty entry.
     */
    public String[] getOptions() {

        String options = formField.getOptions();
        if (options != null) {
            String[] strChoices = options.split(",");
            for (int i = 0; i < strChoices.length; i++) {
                strChoices[i] = strChoices[i].trim();
            }
            return strChoices;
        }
        return null;
    }

    public String[] getOptionsShorthand(){
        String optionsShorthand = formField.getOptionsShorthand();
        // Null or values rejected by ValidationUtils.notNullNonEmpty give null instead of an
        // array.
        if(ValidationUtils.notNullNonEmpty(optionsShorthand)){
            String[] shortHandOptions = optionsShorthand.split(",");
            for(int i=0;i<shortHandOptions.length;i++){
                shortHandOptions[i] = shortHandOptions[i].trim();
            }
            return shortHandOptions;
        }
        return null;
    }

    public String getTimeText() {
        if (getDate() == null) return null;

        // Twelve-hour English time, e.g. hour 14 and minute 5 give "2:05 PM".
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
        return sdf.format(getDate().getTime());
    }

    /**
     * With no stored value, only a field whose type is exactly "picker" and whose autoFill is
     * exactly "first_option" takes its first trimmed option, and keeps it as its value for later
     * calls; every other case returns null. A stored value that is only whitespace also returns
     * null.
     */
    public String getValue() {
        if (value == null) {
            String autoFill = formField.getAutoFill();
            if (formField.getType().matches("picker") && autoFill != null && autoFill.matches("first_option")) {
                String[] strChoices = this.getOptions();
                if (strChoices != null && !TextUtils.isEmpty(strChoices[0])) {
                    value = strChoices[0];
                } else return null;
            } else return null;
        }

        if (value.trim().equals("")) return null;
        return value;
    }

    public int getYear() {
        return getDate().get(GregorianCalendar.YEAR);
    }

    public boolean isShorthandsAvailable(){
        String[] shorthands = getOptionsShorthand();
        String[] options = getOptions();
        // True only when there are as many shorthands as options, e.g. "Yes, No" with "Y, N" gives
        // 2 and 2; null shorthands give false.
        return shorthands != null && shorthands.length == options.length;
    }

    public void setAutoFill(String autoFill) {
        this.formField.setAutoFill(autoFill);
    }

    /**
     * Sets year, then month, then day on the lenient calendar, so a day past the month's end rolls
     * into the next month when the date is next read.
     */
    public void setDate(int year, int month, int date) {
        setYear(year);
        setMonth(month);
        setDateOfMonth(date);
    }

    public void setDateOfMonth(int date) {
        getDate().set(GregorianCalendar.DATE, date);
    }

    public void setHour(int hours) {
        getDate().set(GregorianCalendar.HOUR_OF_DAY, hours);
    }

    public void setMinute(int minutes) {
        getDate().set(GregorianCalendar.MINUTE, minutes);
    }

    public void setMonth(int month) {
        getDate().set(GregorianCalendar.MONTH, month);
    }

    public void setTime(int hours, int minutes) {
        setHour(hours);
        setMinute(minutes);
    }

    public void setValue(String value) {
        // Whitespace-only input is stored as null, so getValue treats it as no answer and may
        // autofill.
        if (value != null && value.trim().equals("")) this.value = null;
        else this.value = value;
    }

    public void setYear(int year) {
        getDate().set(GregorianCalendar.YEAR, year);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order the Parcel constructor reads; the calendar goes through Java
        // serialization and may be null.
        dest.writeParcelable(this.formField, flags);
        dest.writeSerializable(this.date);
        dest.writeString(this.value);
    }

    protected FormField(Parcel in) {
        this.formField = in.readParcelable(FormFieldModel.class.getClassLoader());
        this.date = (GregorianCalendar) in.readSerializable();
        this.value = in.readString();
    }

    public static final Parcelable.Creator<FormField> CREATOR = new Parcelable.Creator<FormField>() {
        @Override
        public FormField createFromParcel(Parcel source) {
            return new FormField(source);
        }

        @Override
        public FormField[] newArray(int size) {
            return new FormField[size];
        }
    };
}
