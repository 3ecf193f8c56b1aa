/*
 * Converts kilograms to the chosen unit and rounds each figure to one decimal, half up; unknown
 * unit codes print as kg.
 */
package qnsdk.internal.core.util;

import com.qn.device.constant.QNUnit;

import java.math.BigDecimal;

/**
 * A weight in kg as text in a scale unit: "65.5kg", "144.4lb", "131.0斤", "10st4.4lb".
 */
public class WeightFormatter {
    private static final double LB_PER_KG = 2.20462262;

    public static String format(double weight, int scaleUnit) {
        switch (scaleUnit) {
            case QNUnit.WEIGHT_UNIT_LB:
                return round(weight * LB_PER_KG) + "lb";
            case QNUnit.WEIGHT_UNIT_JIN:
                return round(weight * 2) + "斤";
            case QNUnit.WEIGHT_UNIT_ST:
                double pounds = round(weight * LB_PER_KG);
                int stones = (int) (pounds / 14);
                // Pounds are rounded before splitting, so 63.5 kg gives 140.0 lb and "10st0.0lb",
                // never 9 stones and 14 lb.
                return stones + "st" + round(pounds - stones * 14) + "lb";
            default:
                return round(weight) + "kg";
        }
    }

    private static double round(double value) {
        // Going through String.valueOf makes the half-up rounding work on the printed decimal,
        // such as 144.40277, not on the double's exact binary value.
        return new BigDecimal(String.valueOf(value)).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
