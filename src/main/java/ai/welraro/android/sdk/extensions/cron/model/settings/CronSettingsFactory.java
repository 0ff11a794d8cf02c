package ai.welraro.android.sdk.extensions.cron.model.settings;

/**
 * Settings of the Unix cron format the reminder server sends: minute, hour, day of month, month
 * and day of week (0 to 7, both 0 and 7 being Sunday).
 */
public class CronSettingsFactory {

    public static CronSettings createSettings() {
        return new CronSettings(
                new String[]{"minute", "hour", "day of month", "month", "day of week"},
                new int[]{0, 0, 1, 1, 0},
                new int[]{59, 23, 31, 12, 7});
    }
}
