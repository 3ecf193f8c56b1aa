/*
 * Passes the lb, jin and st codes through unchanged, and maps kg and every other value, for
 * example 99, to kg.
 */
package qnsdk.internal.core.config;

import com.qn.device.constant.QNUnit;

/**
 * SDK unit codes to the units a scale shows (kg, lb, jin, st, in the same numbering).
 */
public class UnitConverter {
    /** A code the scale doesn't know shows as kg. */
    public static int toScaleUnit(int unit) {
        switch (unit) {
            case QNUnit.WEIGHT_UNIT_LB:
            case QNUnit.WEIGHT_UNIT_JIN:
            case QNUnit.WEIGHT_UNIT_ST:
                return unit;
            default:
                return QNUnit.WEIGHT_UNIT_KG;
        }
    }
}
