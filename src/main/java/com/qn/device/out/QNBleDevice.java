/*
 * Describes one scale. buildFromBroadcast parses raw advertisement bytes, rejects anything the BLE
 * library doesn't accept as a scale, and fills the fields from the library's readings. init makes
 * a bare device from a MAC and a model id. Each capability getter tests one bit of flags.
 */
package com.qn.device.out;

import android.bluetooth.BluetoothDevice;

import com.qingniu.qnble.scanner.ScanRecord;
import com.qingniu.qnble.scanner.ScanResult;
import com.qingniu.scale.utils.ScaleBleUtils;

import qnsdk.internal.core.util.ScanResultFilter;

/**
 * A scale found by a scan, or known by its MAC and model. What it can do comes from the flags of
 * its advertisement.
 */
public class QNBleDevice {
    private String mac;
    private String bluetoothName;
    private String modeId;
    private int rssi;
    private int deviceType;
    private int flags;
    private int defaultAlgorithm;

    /** Null when the advertisement isn't a scale's. */
    public QNBleDevice buildFromBroadcast(BluetoothDevice device, int rssi, byte[] advertData) {
        // Wraps the raw bytes in a ScanResult so the library's scale checks and readers can work
        // on them.
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertData), rssi);
        // Both checks run before any field is set, so a rejected advertisement returns null and
        // leaves this object as it was.
        if (!ScaleBleUtils.isQNScale(result) || !ScanResultFilter.matches(result)) {
            return null;
        }
        mac = device.getAddress();
        bluetoothName = result.getScanRecord().getDeviceName();
        this.rssi = rssi;
        deviceType = ScaleBleUtils.checkScaleType(result);
        flags = ScaleBleUtils.getFlags(result);
        defaultAlgorithm = ScaleBleUtils.getDefaultAlgorithm(result);
        modeId = ScaleBleUtils.getModelId(result);
        // Returning this lets a new device be built and checked in one expression.
        return this;
    }

    /** A BLE scale (type 100) known only by its MAC and model id. */
    public QNBleDevice init(String mac, String modelId) {
        this.mac = mac;
        this.modeId = modelId;
        // The name stays null and flags and rssi stay 0, so every capability getter returns false
        // for such a device.
        deviceType = 100;
        return this;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return bluetoothName;
    }

    /**
     * Returns the same field as getName.
     */
    public String getBluetoothName() {
        return bluetoothName;
    }

    public String getModeId() {
        return modeId;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getDefaultAlgorithm() {
        return defaultAlgorithm;
    }

    /**
     * Each getter is true when its bit of flags is set; isBleEightElectro and
     * isSupportEightElectrodes test the same bit and always agree.
     */
    public boolean isSupportWifi() {
        return (flags & ScaleBleUtils.FLAG_WIFI) != 0;
    }

    public boolean isBleEightElectro() {
        return (flags & ScaleBleUtils.FLAG_EIGHT_ELECTRODES) != 0;
    }

    public boolean isSupportEightElectrodes() {
        return (flags & ScaleBleUtils.FLAG_EIGHT_ELECTRODES) != 0;
    }

    public boolean isBroadcastEnhanced() {
        return (flags & ScaleBleUtils.FLAG_BROADCAST_ENHANCED) != 0;
    }

    public boolean isSpecialBroadcast() {
        return (flags & ScaleBleUtils.FLAG_SPECIAL_BROADCAST) != 0;
    }

    public boolean isSupportBow() {
        return (flags & ScaleBleUtils.FLAG_BOW) != 0;
    }

    public boolean isSupportReadDeviceInfo() {
        return (flags & ScaleBleUtils.FLAG_READ_DEVICE_INFO) != 0;
    }

    public boolean isLefuScale() {
        return (flags & ScaleBleUtils.FLAG_LEFU) != 0;
    }

    @Override
    public String toString() {
        return "QNBleDevice{mac='" + mac + "', bluetoothName='" + bluetoothName + "', modeId='" + modeId
                + "', deviceType=" + deviceType + ", rssi=" + rssi + "}";
    }
}
