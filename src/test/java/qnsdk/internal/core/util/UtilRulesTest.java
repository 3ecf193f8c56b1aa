/*
 * Checks the SDK's static helpers against fixed inputs with JUnit assertions: algorithm selection
 * from shape and goal, coordinate checks and formatting, weight formatting and unit fallback, date
 * comparison with the current time, and init-file parsing. Each test calls the helpers directly
 * and keeps no state, so the tests can run in any order.
 */
package qnsdk.internal.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.qn.device.bean.FileData;
import com.qn.device.constant.QNUnit;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;

import org.junit.Test;

import java.util.Date;

import qnsdk.internal.core.config.UnitConverter;

/**
 * The rules the SDK's calls rest on.
 */
public class UtilRulesTest {
    @Test
    public void algorithmFollowsShapeAndGoal() {
        assertEquals(0, AlgorithmSelector.select(UserShape.SHAPE_NONE, UserGoal.GOAL_NONE));
        assertEquals(10, AlgorithmSelector.select(UserShape.SHAPE_NONE, UserGoal.GOAL_LOSE_FAT));
        assertEquals(5, AlgorithmSelector.select(UserShape.SHAPE_NONE, UserGoal.POWER_LITTLE_EXERCISE));
        assertEquals(3, AlgorithmSelector.select(UserShape.SHAPE_STRONG, UserGoal.GOAL_GAIN_MUSCLE));
        // This pair is expected to give -1, so a result of select is not always zero or positive.
        assertEquals(-1, AlgorithmSelector.select(UserShape.SHAPE_PLIM, UserGoal.POWER_OFTEN_EXERCISE));
        assertEquals(2, AlgorithmSelector.toWspAlgorithm(1, 3));
        // With the same second argument, changing the first from 1 to 0 moves the result from 2 to
        // 1, so both arguments count.
        assertEquals(1, AlgorithmSelector.toWspAlgorithm(0, 3));
        assertEquals(0, AlgorithmSelector.toWspAlgorithm(0, 7));
    }

    @Test
    public void coordinatesAreDecimalDegreesWithinRange() {
        assertTrue(CoordinateFormat.isValid("-30.27"));
        // 180.5 lies outside the allowed range, and 30°16' is in degrees and minutes, not decimal
        // degrees, so both are rejected.
        assertFalse(CoordinateFormat.isValid("180.5"));
        assertFalse(CoordinateFormat.isValid("30°16'"));
        // Surrounding spaces are trimmed, and the value is padded to six decimal places.
        assertEquals("-30.270000", CoordinateFormat.normalize(" -30.27 "));
        // 0.0000005 is expected to round up to 0.000001 at the sixth decimal, not down to zero.
        assertEquals("0.000001", CoordinateFormat.normalize("0.0000005"));
    }

    @Test
    public void weightsFormatInEachUnitAndUnknownUnitsAreKg() {
        assertEquals("65.5kg", WeightFormatter.format(65.5, QNUnit.WEIGHT_UNIT_KG));
        // 65.5 kg gives 131.0 jin, two jin to the kilogram, shown with one decimal.
        assertEquals("131.0斤", WeightFormatter.format(65.5, QNUnit.WEIGHT_UNIT_JIN));
        // 65.5 kg is about 144.4 lb, which is 10 stone (140 lb) and 4.4 lb.
        assertEquals("10st4.4lb", WeightFormatter.format(65.5, QNUnit.WEIGHT_UNIT_ST));
        assertEquals(QNUnit.WEIGHT_UNIT_ST, UnitConverter.toScaleUnit(QNUnit.WEIGHT_UNIT_ST));
        // Code 9 is not a known unit, so toScaleUnit falls back to kg.
        assertEquals(QNUnit.WEIGHT_UNIT_KG, UnitConverter.toScaleUnit(9));
    }

    @Test
    public void datesCompareWithNow() {
        // The one-minute margin keeps the sign stable while the clock moves during the call; a
        // future date gives a negative result and the epoch a positive one.
        assertTrue(DateUtils.compareWithNow(new Date(System.currentTimeMillis() + 60000)) < 0);
        assertTrue(DateUtils.compareWithNow(new Date(0)) > 0);
    }

    @Test
    public void initFileTextParsesOnlyWithAnAppId() {
        assertNull(FileDataParser.parse(null));
        assertNull(FileDataParser.parse("garbage"));
        // Valid JSON without an appId is refused just like null or non-JSON text.
        assertNull(FileDataParser.parse("{\"serverType\":1}"));
        FileData data = FileDataParser.parse("{\"appId\":\"123\",\"packageNameArray\":\"a.b,c.d\",\"updateTimeStamp\":42,\"physique\":true}");
        assertEquals("123", data.getAppId());
        // The package list stays one comma-separated string; it is not split.
        assertEquals("a.b,c.d", data.getPackageNameArray());
        assertEquals(42, data.getUpdateTimeStamp());
        // serverType is absent from the input, so it defaults to 0.
        assertEquals(0, data.getServerType());
        assertTrue(data.isPhysique());
    }
}
