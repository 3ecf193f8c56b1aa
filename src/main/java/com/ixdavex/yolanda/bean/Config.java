/*
 * Holds the scan and connection settings a page sends as plain fields with a few accessors;
 * anything never set keeps Java's default of false or 0.
 */
package com.ixdavex.yolanda.bean;

import com.qn.device.constant.QNUnit;

/**
 * The scan and connection settings a page syncs, in milliseconds.
 */
public class Config {
    private boolean allowDuplicates;
    private int duration;
    private int scanOutTime;
    /**
     * Both time-outs are ints here, while QNConfig takes longs.
     */
    private int connectOutTime;
    /**
     * Starts at QNUnit.WEIGHT_UNIT_KG (0), so an instance whose unit is never set reads as
     * kilograms.
     */
    private int unit = QNUnit.WEIGHT_UNIT_KG;
    private boolean onlyScreenOn;
    private boolean enhanceBleBroadcast;

    public boolean isAllowDuplicates() {
        return allowDuplicates;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setScanOutTime(int scanOutTime) {
        this.scanOutTime = scanOutTime;
    }

    public int getConnectOutTime() {
        return connectOutTime;
    }

    public void setConnectOutTime(int connectOutTime) {
        this.connectOutTime = connectOutTime;
    }

    public int getUnit() {
        return unit;
    }

    public boolean isOnlyScreenOn() {
        return onlyScreenOn;
    }

    public boolean isEnhanceBleBroadcast() {
        return enhanceBleBroadcast;
    }
}
