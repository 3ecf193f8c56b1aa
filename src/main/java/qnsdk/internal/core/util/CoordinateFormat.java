/*
 * isValid checks the text's shape and range, and normalize rescales text to six decimals.
 * normalize doesn't validate, and throws NumberFormatException on text BigDecimal can't parse.
 */
package qnsdk.internal.core.util;

import java.math.BigDecimal;
import java.util.regex.Pattern;

/**
 * Longitude and latitude as decimal-degree text, such as "120.1552" or "-30.27".
 */
public class CoordinateFormat {
    private static final Pattern DECIMAL_DEGREES = Pattern.compile("[-+]?\\d{1,3}(\\.\\d+)?");

    /** Decimal degrees within -180 to 180. */
    public static boolean isValid(String text) {
        // The pattern allows three integer digits, so "190" or "999" pass it and are then rejected
        // by the range check; surrounding spaces are trimmed first.
        return text != null && DECIMAL_DEGREES.matcher(text.trim()).matches()
                && Math.abs(Double.parseDouble(text.trim())) <= 180;
    }

    /** Six decimals, rounded half up, no plus sign: "+120.5" gives "120.500000". */
    public static String normalize(String text) {
        return new BigDecimal(text.trim()).setScale(6, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
