/*
 * Holds one immutable item; the package-private constructor means only code in com.qn.device.out
 * creates items, as QNScaleData does.
 */
package com.qn.device.out;

/**
 * One measured value: its type, name and value.
 */
public class QNScaleItemData {
    private final int type;
    private final String name;
    private final double value;

    QNScaleItemData(int type, String name, double value) {
        this.type = type;
        this.name = name;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public double getValue() {
        return value;
    }
}
