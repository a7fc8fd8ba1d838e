/*
 * Builds strings of random decimal digits.
 */
package com.brivitra.client.applets.util;

import java.util.concurrent.ThreadLocalRandom;

public class RandomDigital {

    /**
     * n 位随机数字
     */
    public static String randomNumber(int n) {
        // Each position is drawn separately from 0 to 9, so leading zeros stay; n = 4 may give
        // 0371. n = 0 gives an empty string, and a negative n throws from the StringBuilder
        // capacity.
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) {
            sb.append(ThreadLocalRandom.current().nextInt(10));
        }
        return sb.toString();
    }
}
