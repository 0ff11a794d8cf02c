package ai.welraro.android.sdk.extensions.cron.model.settings;

/**
 * The fields a cron expression is made of, in order, each with its lowest and highest value.
 */
public class CronSettings {

    private final String[] fieldNames;
    private final int[] minimums;
    private final int[] maximums;

    public CronSettings(String[] fieldNames, int[] minimums, int[] maximums) {
        this.fieldNames = fieldNames;
        this.minimums = minimums;
        this.maximums = maximums;
    }

    public int getFieldCount() {
        return fieldNames.length;
    }

    public String getFieldName(int field) {
        return fieldNames[field];
    }

    public int getMinimum(int field) {
        return minimums[field];
    }

    public int getMaximum(int field) {
        return maximums[field];
    }
}
