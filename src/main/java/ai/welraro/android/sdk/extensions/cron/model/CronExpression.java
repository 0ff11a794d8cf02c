package ai.welraro.android.sdk.extensions.cron.model;

import java.util.BitSet;

/**
 * A parsed Unix cron expression: the allowed values of each field. Days of week run 0 (Sunday)
 * to 6. When both day fields are restricted, a day matching either of them matches.
 */
public class CronExpression {

    public final BitSet minutes;
    public final BitSet hours;
    public final BitSet daysOfMonth;
    public final BitSet months;
    public final BitSet daysOfWeek;
    public final boolean dayOfMonthRestricted;
    public final boolean dayOfWeekRestricted;

    public CronExpression(BitSet minutes, BitSet hours, BitSet daysOfMonth, BitSet months, BitSet daysOfWeek,
                          boolean dayOfMonthRestricted, boolean dayOfWeekRestricted) {
        this.minutes = minutes;
        this.hours = hours;
        this.daysOfMonth = daysOfMonth;
        this.months = months;
        this.daysOfWeek = daysOfWeek;
        this.dayOfMonthRestricted = dayOfMonthRestricted;
        this.dayOfWeekRestricted = dayOfWeekRestricted;
    }
}
