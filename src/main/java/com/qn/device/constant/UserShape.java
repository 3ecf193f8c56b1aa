/*
 * Lists the shapes with codes 0 to 4, which match their ordinals; SHAPE_NONE, code 0, is QNUser's
 * default.
 */
package com.qn.device.constant;

/**
 * The body shape a user picks, which selects the measuring algorithm together with UserGoal.
 */
public enum UserShape {
    SHAPE_NONE(0),
    SHAPE_SLIM(1),
    SHAPE_NORMAL(2),
    SHAPE_STRONG(3),
    SHAPE_PLIM(4);

    private final int code;

    UserShape(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
