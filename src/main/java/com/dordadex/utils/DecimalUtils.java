package com.dordadex.utils;

public class DecimalUtils {
    /**
     * Drops a zero fraction: 6.0 gives "6", 4.5 stays "4.5".
     */
    public static String deleteDecimalPoint(float value) {
        // String.valueOf(6.0f) would give "6.0", so whole values are printed through long instead.
        return value == (long) value ? String.valueOf((long) value) : String.valueOf(value);
    }
}
