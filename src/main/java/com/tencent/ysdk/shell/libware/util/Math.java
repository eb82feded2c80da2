package com.tencent.ysdk.shell.libware.util;

import java.util.Random;

public class Math {
    private static final Random RANDOM = new Random();

    /** A random whole number from min to max, both included; min when max is not above it. */
    public static int getRandNumByLimit(int min, int max) {
        if (max <= min) {
            return min;
        }
        return min + RANDOM.nextInt(max - min + 1);
    }
}
