package com.qingniu.scale.model;

/**
 * Stand-in for the scale maker's BLE library: the unit a connected scale shows, and how long a
 * connection may take to come up (0: no limit).
 */
public class BleScaleConfig {
    private int scaleUnit;
    private long connectOutTime;

    public int getScaleUnit() {
        return scaleUnit;
    }

    public void setScaleUnit(int scaleUnit) {
        this.scaleUnit = scaleUnit;
    }

    public long getConnectOutTime() {
        return connectOutTime;
    }

    public void setConnectOutTime(long connectOutTime) {
        this.connectOutTime = connectOutTime;
    }
}
