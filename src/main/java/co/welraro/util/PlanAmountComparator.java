/*
 * Sorts Plans by their integer amount, lowest first, for example 10, 99, 149.
 */
package co.welraro.util;

import co.welraro.sdk.model.payment.Plans;

import java.util.Comparator;

/**
 * Orders plans by amount, lowest first.
 */
public class PlanAmountComparator implements Comparator<Plans> {

    @Override
    public int compare(Plans lhs, Plans rhs) {
        // Integer.compare cannot overflow the way lhs minus rhs could.
        return Integer.compare(lhs.getAmount(), rhs.getAmount());
    }
}
