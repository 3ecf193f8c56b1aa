/*
 * Collects settings through setters and, on save, hands this object to ConfigManager and passes
 * the scan and connect-time settings on to the BLE library. Duration, duplicates and screen-on go
 * into a new ScanConfig, and the connect time-out goes into the library's existing scale config.
 * Unit, enhanced broadcast and the GPS check reach only ConfigManager.
 */
package com.qn.device.out;

import com.qingniu.qnble.scanner.ScanConfig;
import com.qingniu.qnble.scanner.ScanConfigManager;
import com.qingniu.scale.config.ScaleConfigManager;
import com.qingniu.scale.model.BleScaleConfig;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNUnit;
import com.qn.device.listener.QNResultCallback;

import qnsdk.internal.core.config.ConfigManager;

/**
 * The SDK's settings. They take effect with save. Times are in milliseconds; a scan duration of 0
 * scans until stopped, and a connect time-out of 0 waits as long as the connection takes.
 */
public class QNConfig {
    private boolean allowDuplicates;
    private long duration;
    private long connectOutTime;
    /**
     * Starts at kilograms, code 0.
     */
    private int unit = QNUnit.WEIGHT_UNIT_KG;
    private boolean onlyScreenOn;
    private boolean enhanceBleBroadcast;
    private boolean notCheckGPS;

    /**
     * Makes these the SDK's settings and hands the scan and connection ones to the BLE library.
     */
    public void save(QNResultCallback callback) {
        ConfigManager.getInstance().setConfig(this);
        // A fresh ScanConfig replaces the previous one whole on each save, so every scan setting
        // is sent again.
        ScanConfigManager.getInstance().setConfig(ScanConfig.builder()
                .setDuration(duration)
                .setAllowDuplicates(allowDuplicates)
                .setOnlyScreenOn(onlyScreenOn)
                .build());
        // Read, change, write back: only the connect time-out changes, and the library's other
        // scale settings stay as they were.
        BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
        scaleConfig.setConnectOutTime(connectOutTime);
        ScaleConfigManager.getInstance().setScaleConfig(scaleConfig);
        // The callback is optional; when one is given, save always reports CheckStatus.OK (0,
        // "success").
        if (callback != null) {
            callback.onResult(CheckStatus.OK.getCode(), CheckStatus.OK.getMsg());
        }
    }

    public void setAllowDuplicates(boolean allowDuplicates) {
        this.allowDuplicates = allowDuplicates;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setConnectOutTime(long connectOutTime) {
        this.connectOutTime = connectOutTime;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public void setOnlyScreenOn(boolean onlyScreenOn) {
        this.onlyScreenOn = onlyScreenOn;
    }

    public boolean isEnhanceBleBroadcast() {
        return enhanceBleBroadcast;
    }

    public void setEnhanceBleBroadcast(boolean enhanceBleBroadcast) {
        this.enhanceBleBroadcast = enhanceBleBroadcast;
    }

    public boolean isNotCheckGPS() {
        return notCheckGPS;
    }

    public void setNotCheckGPS(boolean notCheckGPS) {
        this.notCheckGPS = notCheckGPS;
    }
}
