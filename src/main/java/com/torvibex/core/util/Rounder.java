/*
 * Rounds a double to two decimal places, with halves rounded away from zero.
 */
package com.torvibex.core.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class Rounder {

    public static double round(double number) {
        return new BigDecimal(number).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

}
