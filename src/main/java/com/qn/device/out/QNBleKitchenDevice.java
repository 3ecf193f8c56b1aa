/*
 * Captures the MAC, name, model id and signal strength of one scan result, together with whether
 * it is a connecting BLE scale.
 */
package com.qn.device.out;

import com.qingniu.qnble.scanner.ScanResult;
import com.qingniu.scale.utils.ScaleBleUtils;

/**
 * A kitchen scale found by a scan: a BLE one (type 101) connects, a broadcast one (type 123)
 * doesn't.
 */
public class QNBleKitchenDevice {
    private String mac;
    private String name;
    private String modeId;
    private int rssi;
    private boolean bluetooth;

    /**
     * Before this call every field is null or 0, and isBluetooth returns false.
     */
    public void buildData(ScanResult scanResult, boolean isBluetooth) {
        mac = scanResult.getDevice().getAddress();
        name = scanResult.getScanRecord().getDeviceName();
        modeId = ScaleBleUtils.getModelId(scanResult);
        rssi = scanResult.getRssi();
        // Taken from the caller rather than read from the scan result; it is the only source
        // isBluetooth has.
        bluetooth = isBluetooth;
    }

    public String getMac() {
        return mac;
    }

    public boolean isBluetooth() {
        return bluetooth;
    }

    @Override
    public String toString() {
        return "QNBleKitchenDevice{mac='" + mac + "', name='" + name + "', modeId='" + modeId + "', rssi=" + rssi
                + ", bluetooth=" + bluetooth + "}";
    }
}
