/*
 * Holds the labels and stored values for a seven-day multi-select picker, plus a map from keys to
 * joined day-value text. FormPresenterImpl reads getDayValues and getValueMap to turn a field's
 * stored text into checkboxes and back. updateDays swaps the labels for a copy in which today's
 * label carries an extra tag, and leaves dayValues unchanged.
 */
package ai.welraro.android.sdk.form;

import ai.welraro.android.sdk.util.ValidationUtils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

class DayPickerHelper {

    private String[] days;
    private String[] dayValues;
    private String[] keys;
    private String[] values;

    private Map<String, String> valueMap;

    DayPickerHelper(String[] days, String[] dayValues, String[] keys, String[] values) {
        this.days = days;
        this.dayValues = dayValues;
        this.keys = keys;
        this.values = values;
        initValueMap();
    }

    /**
     * The map is built only for exactly seven labels and seven values and three key/value pairs;
     * with any other sizes valueMap stays null.
     */
    private void initValueMap() {
        if (days.length == 7 && dayValues.length == 7 && keys.length == 3 && values.length == keys.length) {
            valueMap = new HashMap<>();

            for (int i = 0; i < keys.length; i++) {
                valueMap.put(keys[i], values[i]);
            }
        }
    }

    /**
     * Each call tags the current labels again, so calling it twice leaves today's label with the
     * tag twice.
     */
    public void updateDays(String tag) {
        days = appendToDay(Calendar.getInstance(), days, tag);
    }

    String[] getDayValues() {
        return dayValues;
    }

    Map<String, String> getValueMap() {
        return valueMap;
    }

    int getDayCount() {
        return days.length;
    }

    String[] getDays() {
        return days;
    }

    // Days are ordered Monday first; the tag is appended to today's entry
    String[] appendToDay(Calendar calendar, String[] currentDays, String tag) {
        String[] newDays = Arrays.copyOf(currentDays, currentDays.length);

        if (newDays.length == 7 && ValidationUtils.notNullNonEmpty(tag) && calendar != null) {
            int pos = 0;
            // Calendar numbers Sunday first, so the switch moves Sunday to 6 and Wednesday to 2;
            // on a Wednesday, tag "x" turns entry 2 "Wed" into "Wed x". A wrong length, a blank
            // tag or a null calendar returns the unchanged copy.
            switch (calendar.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.SUNDAY:
                    pos = 6;
                    break;
                default:
                case Calendar.MONDAY:
                    pos = 0;
                    break;
                case Calendar.TUESDAY:
                    pos = 1;
                    break;
                case Calendar.WEDNESDAY:
                    pos = 2;
                    break;
                case Calendar.THURSDAY:
                    pos = 3;
                    break;
                case Calendar.FRIDAY:
                    pos = 4;
                    break;
                case Calendar.SATURDAY:
                    pos = 5;
                    break;
            }

            newDays[pos] = newDays[pos] + " " + tag;
        }
        return newDays;
    }
}
