/*
 * Package-private helpers that turn wallet transaction date strings into display dates,
 * millisecond gaps until expiry, and expiry labels. Dates arrive as month/day/year joined by
 * slashes. The history list first calls getDaysDiffIfPromoOrRefundEligible to get a gap, or -1. It
 * then passes that gap to getExpiryText, which converts it to whole days.
 */
package co.welraro.sdk.payment.wallet;

import co.welraro.sdk.model.payment.WalletTransaction;
import co.welraro.sdk.utils.StringUtils;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

class WalletHelper {

    static final String DATE_DELIMITER = "/";
    /**
     * The format takes its arguments as day, short month name and year, in that order.
     */
    static final String WALLET_TRANSACTION_DATE = "%1$s %2$s %3$s";
    static final String EXPIRY_TEXT_TODAY = "Expires today";
    static final String EXPIRY_TEXT_TOMORROW = "Expires tommorrow";
    static final String EXPIRY_TEXT_AFTER_FEW_DAYS = "Expires in %d days";
    static final String EXPIRY_AMOUNT_TEXT_TODAY = "₹%d Expires today";
    static final String EXPIRY_AMOUNT_TEXT_TOMORROW = "₹%d Expires tomorrow";
    static final String EXPIRY_AMOUNT_AFTER_FEW_DAYS = "₹%1$d Expires in %2$d days";

    static final String EXPIRED = "Expired";

    /**
     * Reorders month/day/year into day, month name and year, so "3/07/2021" becomes "7 Mar 2021"
     * in an English locale. Parsing the day drops its leading zero, and a month outside 1 to 12
     * throws.
     */
    static String formatDate(String transactionDate) {
        String[] transactionDateArray = transactionDate.split(DATE_DELIMITER, -1);

        String month = new DateFormatSymbols().getShortMonths()[Integer.valueOf(transactionDateArray[0]) - 1];
        return StringUtils.format(WALLET_TRANSACTION_DATE,
                Integer.valueOf(transactionDateArray[1]).toString(),
                month,
                transactionDateArray[2]
        );
    }

    private static boolean isExpired(String date) {
        return StringUtils.isEmpty(date) || EXPIRED.equals(date);
    }

    /**
     * Despite its name, this returns milliseconds: the gap from now to the given date, taken at
     * the current time of day. Empty or "Expired" input gives -1, and any past date also gives a
     * negative value.
     */
    static long getTimeDiffFromTodayInDays(String date) {
        long daysDiff;
        if(isExpired(date)) {
            daysDiff = -1;
        } else {
            Calendar calendar = GregorianCalendar.getInstance();

            String[] transactionDateArray = date.split(DATE_DELIMITER, -1);
            int day = Integer.valueOf(transactionDateArray[1]);
            int month = Integer.valueOf(transactionDateArray[0]);
            int year = Integer.valueOf(transactionDateArray[2]);

            calendar.set(year, month - 1, day);

            Calendar today = (Calendar) calendar.clone();
            today.setTimeInMillis(System.currentTimeMillis());

            long timeDiff = calendar.getTimeInMillis() - today.getTimeInMillis();
            daysDiff = timeDiff;
        }

        return daysDiff;
    }

    /**
     * Returns the gap only for credit records that still have money left and whose expiry is not
     * in the past. Anything else returns -1, which callers treat as not eligible.
     */
    static long getDaysDiffIfPromoOrRefundEligible(WalletTransaction transaction) {
        long daysDiff = WalletHelper.getTimeDiffFromTodayInDays(transaction.getExpiryDate());
        return (daysDiff >= 0 && RECORD_TYPE_CREDIT.equals(transaction.getRecordType())
                && transaction.getRemainingAmount() > 0)
                ? daysDiff
                : -1;
    }

    static String getExpiryText(long timeDiff, float remainingAmount, float amount) {
        String expiryStatus = null;

        // Days are truncated to whole days, so a gap of 3 days and 5 hours gives 3 and reads
        // "Expires in 3 days".
        long days = TimeUnit.DAYS.convert(timeDiff, TimeUnit.MILLISECONDS);
        // An untouched credit gets the plain label. A partly used one is prefixed with the
        // remaining amount cast to int, so 49.9 shows as 49. If the remaining amount exceeds the
        // amount, null is returned.
        if (remainingAmount == amount) {
            if (days == 0) {
                expiryStatus = EXPIRY_TEXT_TODAY;
            } else if (days == 1) {
                expiryStatus = EXPIRY_TEXT_TOMORROW;
            } else {
                expiryStatus = StringUtils.format(EXPIRY_TEXT_AFTER_FEW_DAYS, days);
            }
        } else if (remainingAmount < amount) {
            if (days == 0) {
                expiryStatus = StringUtils.format(EXPIRY_AMOUNT_TEXT_TODAY, (int) remainingAmount);
            } else if (days == 1) {
                expiryStatus = StringUtils.format(EXPIRY_AMOUNT_TEXT_TOMORROW, (int) remainingAmount);
            } else {
                expiryStatus = StringUtils.format(EXPIRY_AMOUNT_AFTER_FEW_DAYS, (int) remainingAmount, days);
            }
        }

        return expiryStatus;
    }

    static String getExpiryText(long timeDiff, WalletTransaction transaction) {
        return getExpiryText(timeDiff, transaction.getRemainingAmount(), transaction.getAmount());
    }

    /**
     * The record type code for credits, also used by the history list to choose a positive or
     * negative amount format.
     */
    static final String RECORD_TYPE_CREDIT = "C";
}
