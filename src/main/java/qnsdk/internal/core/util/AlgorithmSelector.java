/*
 * select maps a shape and a goal to an algorithm number, and toWspAlgorithm folds that number,
 * together with an athlete flag, into WSP's three-way numbering.
 */
package qnsdk.internal.core.util;

import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;

/**
 * Picks the measuring algorithm for a user's shape and goal.
 */
public class AlgorithmSelector {
    /**
     * 0 with neither shape nor goal, 10 with a fat or health goal alone (both: the device's own
     * default); 1 to 4 for a shape (slim, normal, strong, plim) with no goal or one of those goals;
     * 5 for a power goal without a shape. A shape with a power goal matches nothing: -1.
     */
    public static int select(UserShape shape, UserGoal goal) {
        boolean power = goal == UserGoal.POWER_OFTEN_EXERCISE || goal == UserGoal.POWER_LITTLE_EXERCISE
                || goal == UserGoal.POWER_OFTEN_RUN;
        if (shape == UserShape.SHAPE_NONE) {
            // For example, no shape with POWER_OFTEN_RUN gives 5, which toWspAlgorithm turns into
            // 1. No shape and no goal gives 0, and a result of 10 or -1 also becomes 0 there.
            return power ? 5 : goal == UserGoal.GOAL_NONE ? 0 : 10;
        }
        return power ? -1 : shape.getCode();
    }

    /**
     * WSP scales number their algorithms apart: 2 for an athlete, 1 for a power or shape
     * algorithm, 0 for the general one.
     */
    public static int toWspAlgorithm(int athleteType, int algorithm) {
        // The athlete check comes first, so it wins over any algorithm value.
        if (athleteType == 1) {
            return 2;
        }
        return algorithm >= 1 && algorithm <= 5 ? 1 : 0;
    }
}
