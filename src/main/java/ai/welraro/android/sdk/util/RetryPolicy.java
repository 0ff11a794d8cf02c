/*
 * Randomized Fibonacci back-off delays in milliseconds.
 */
package ai.welraro.android.sdk.util;

public class RetryPolicy {

    public static final int MAXIMUM_ATTEMPTS = 7;
    private static final int[] FIBONACCI_FACTORS = {1, 2, 3, 5, 8, 13, 21};

    public static long getDelay(int attemptsMade) {
        double r = Math.random();
        // Example: attempt 3 uses factor 3, giving 1000 to 3999 ms; attemptsMade must be 1 to 7,
        // or the array lookup throws.
        return ((int) (r * 1000 * FIBONACCI_FACTORS[attemptsMade - 1])) + 1000;
    }
}
