/*
 * Captures the MAC, name, model id and signal strength of one scan result; the readings themselves
 * are not kept here.
 */
package com.qn.device.out;

import android.content.Context;

import com.qingniu.qnble.scanner.ScanResult;
import com.qingniu.scale.utils.ScaleBleUtils;

/**
 * A broadcast scale (type 121) found by a scan: it never connects and sends its readings in its
 * advertisements.
 */
public class QNBleBroadcastDevice {
    private String mac;
    private String name;
    private String modeId;
    private int rssi;

    /**
     * All fields come from this one result; before the call they are null and rssi is 0.
     */
    public void buildData(Context context, ScanResult scanResult) {
        mac = scanResult.getDevice().getAddress();
        name = scanResult.getScanRecord().getDeviceName();
        modeId = ScaleBleUtils.getModelId(scanResult);
        rssi = scanResult.getRssi();
    }

    public String getMac() {
        return mac;
    }

    @Override
    public String toString() {
        return "QNBleBroadcastDevice{mac='" + mac + "', name='" + name + "', modeId='" + modeId + "', rssi=" + rssi + "}";
    }
}
