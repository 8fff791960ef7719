/*
 * Returns an absolute expiry time in epoch milliseconds, the current time plus the given span. For
 * example, inHours(2) is now + 7,200,000, and the 1000L literal keeps the product in long
 * arithmetic.
 */
package com.alrenor.alrenor.helper;

public class Expiration {

    public static Long inDays(int number) {
        return System.currentTimeMillis() + (1000L * 60 * 60 * 24 * number);
    }

    public static Long inHours(int number) {
        return System.currentTimeMillis() + (1000L * 60 * 60 * number);
    }

    public static Long inMins(int number) {
        return System.currentTimeMillis() + (1000L * 60 * number);
    }
}
