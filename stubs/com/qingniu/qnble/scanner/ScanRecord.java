package com.qingniu.qnble.scanner;

/**
 * Stand-in for the scale maker's BLE library: an advertisement, parsed by Android's own parser.
 */
public class ScanRecord {
    private final android.bluetooth.le.ScanRecord record;

    private ScanRecord(android.bluetooth.le.ScanRecord record) {
        this.record = record;
    }

    /** Null for null or unparsable bytes. */
    public static ScanRecord parseFromBytes(byte[] scanRecord) {
        android.bluetooth.le.ScanRecord record = scanRecord == null ? null
                : android.bluetooth.le.ScanRecord.parseFromBytes(scanRecord);
        return record == null ? null : new ScanRecord(record);
    }

    public byte[] getManufacturerSpecificData(int manufacturerId) {
        return record.getManufacturerSpecificData(manufacturerId);
    }

    public String getDeviceName() {
        return record.getDeviceName();
    }
}
