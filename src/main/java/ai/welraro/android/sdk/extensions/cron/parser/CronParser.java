/*
 * Turns cron text into a CronExpression, one BitSet of allowed values per field. parse splits the
 * text on whitespace and checks the field count against the settings. parseField expands each
 * comma-separated part into its values and range-checks them. parse then folds Sunday written as 7
 * into 0 and marks which day fields were restricted.
 */
package ai.welraro.android.sdk.extensions.cron.parser;

import ai.welraro.android.sdk.extensions.cron.model.CronExpression;
import ai.welraro.android.sdk.extensions.cron.model.settings.CronSettings;

import java.util.BitSet;

/**
 * Parses cron expressions laid out as the settings say. Each field takes "*" (or "?"), a value,
 * a range "a-b", any of these with a step "/n", or a comma-separated list of them.
 */
public class CronParser {

    private final CronSettings settings;

    public CronParser(CronSettings settings) {
        this.settings = settings;
    }

    /**
     * @throws IllegalArgumentException when the expression does not fit the settings
     */
    public CronExpression parse(String expression) {
        if (expression == null) {
            throw new IllegalArgumentException("Cron expression is null");
        }
        // Trimming first keeps leading spaces from making an empty first field; an empty or blank
        // string becomes one empty field and fails the count check.
        String[] fields = expression.trim().split("\\s+");
        if (fields.length != settings.getFieldCount()) {
            throw new IllegalArgumentException("Cron expression needs " + settings.getFieldCount()
                    + " fields: " + expression);
        }
        BitSet[] values = new BitSet[fields.length];
        for (int i = 0; i < fields.length; i++) {
            values[i] = parseField(fields[i], i);
        }
        // Sunday may be written as 7.
        if (values[4].get(7)) {
            values[4].clear(7);
            values[4].set(0);
        }
        return new CronExpression(values[0], values[1], values[2], values[3], values[4],
                !isWildcard(fields[2]), !isWildcard(fields[4]));
    }

    private static boolean isWildcard(String field) {
        return field.equals("*") || field.equals("?");
    }

    private BitSet parseField(String field, int index) {
        int min = settings.getMinimum(index);
        int max = settings.getMaximum(index);
        BitSet bits = new BitSet(max + 1);
        for (String part : field.split(",")) {
            int step = 1;
            int slash = part.indexOf('/');
            if (slash >= 0) {
                step = parseNumber(part.substring(slash + 1), index);
                if (step < 1) {
                    throw new IllegalArgumentException("Bad step in " + settings.getFieldName(index) + ": " + field);
                }
                part = part.substring(0, slash);
            }
            int from;
            int to;
            if (isWildcard(part)) {
                from = min;
                to = max;
            } else {
                int dash = part.indexOf('-');
                // dash > 0 leaves a leading minus to parseNumber, so -5 parses as a negative value
                // and fails the range check.
                if (dash > 0) {
                    from = parseNumber(part.substring(0, dash), index);
                    to = parseNumber(part.substring(dash + 1), index);
                } else {
                    from = parseNumber(part, index);
                    // "5/15" runs from 5 to the field's end.
                    to = slash >= 0 ? max : from;
                }
            }
            if (from < min || to > max || from > to) {
                throw new IllegalArgumentException("Value out of range in " + settings.getFieldName(index) + ": " + field);
            }
            for (int value = from; value <= to; value += step) {
                bits.set(value);
            }
        }
        return bits;
    }

    private int parseNumber(String text, int index) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Bad number in " + settings.getFieldName(index) + ": " + text, e);
        }
    }
}
