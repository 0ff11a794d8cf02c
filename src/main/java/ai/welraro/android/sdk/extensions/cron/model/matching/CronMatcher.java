/*
 * Steps from a start time to the next minute that a parsed cron expression allows. nextMatch tests
 * month, day, hour and minute in that order and, at the first test that fails, jumps to the start
 * of the next such unit, so months and days that don't match are skipped whole.
 */
package ai.welraro.android.sdk.extensions.cron.model.matching;

import ai.welraro.android.sdk.extensions.cron.model.CronExpression;

import java.util.Calendar;

/**
 * Finds the times a cron expression matches, to the minute, in the calendar's time zone.
 */
public class CronMatcher {

    /**
     * Searching stops after this many years without a match (e.g. "0 0 31 2 *").
     */
    private static final int MAX_YEARS = 5;

    private final CronExpression expression;

    private CronMatcher(CronExpression expression) {
        this.expression = expression;
    }

    public static CronMatcher forExpression(CronExpression expression) {
        return new CronMatcher(expression);
    }

    /**
     * The first matching minute strictly after start, or null when there is none within
     * MAX_YEARS. start is not changed.
     */
    public Calendar nextMatch(Calendar start) {
        // Works on a copy, cut to the whole minute and moved one minute on, so a start that falls
        // exactly on a match yields the following match.
        Calendar time = (Calendar) start.clone();
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        time.add(Calendar.MINUTE, 1);
        int lastYear = time.get(Calendar.YEAR) + MAX_YEARS;

        while (time.get(Calendar.YEAR) <= lastYear) {
            // Calendar.MONTH counts from 0, but the month BitSet counts from 1.
            if (!expression.months.get(time.get(Calendar.MONTH) + 1)) {
                time.add(Calendar.MONTH, 1);
                time.set(Calendar.DAY_OF_MONTH, 1);
                startOfDay(time);
            } else if (!dayMatches(time)) {
                time.add(Calendar.DAY_OF_MONTH, 1);
                startOfDay(time);
            } else if (!expression.hours.get(time.get(Calendar.HOUR_OF_DAY))) {
                time.add(Calendar.HOUR_OF_DAY, 1);
                time.set(Calendar.MINUTE, 0);
            } else if (!expression.minutes.get(time.get(Calendar.MINUTE))) {
                time.add(Calendar.MINUTE, 1);
            } else {
                return time;
            }
        }
        return null;
    }

    private boolean dayMatches(Calendar time) {
        boolean dayOfMonth = expression.daysOfMonth.get(time.get(Calendar.DAY_OF_MONTH));
        // DAY_OF_WEEK runs from 1 (Sunday) to 7; subtracting one gives the parser's 0 to 6.
        boolean dayOfWeek = expression.daysOfWeek.get(time.get(Calendar.DAY_OF_WEEK) - 1);
        if (expression.dayOfMonthRestricted && expression.dayOfWeekRestricted) {
            return dayOfMonth || dayOfWeek;
        }
        // An unrestricted day field has every day set, so AND then reduces to the other field.
        return dayOfMonth && dayOfWeek;
    }

    private static void startOfDay(Calendar time) {
        time.set(Calendar.HOUR_OF_DAY, 0);
        time.set(Calendar.MINUTE, 0);
    }
}
