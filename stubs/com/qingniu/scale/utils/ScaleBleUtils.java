package com.qingniu.scale.utils;

import com.qingniu.qnble.scanner.ScanRecord;
import com.qingniu.qnble.scanner.ScanResult;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stand-in for the scale maker's BLE library: reads a scale's advertisement. The maker's format is
 * unknown, so this stand-in defines its own: a manufacturer-specific data record of COMPANY_ID
 * holding
 * <pre>
 * byte 0     device type (100, 101, 120, 121, 123, 140, 160, ...)
 * byte 1     flag bits, the FLAG_ constants below
 * byte 2     the device's default algorithm
 * bytes 3-6  the model id, 4 ASCII characters
 * bytes 7-   optional: a frame as ScaleBleLink describes (what a broadcast scale measured)
 * </pre>
 */
public class ScaleBleUtils {
    public static final int COMPANY_ID = 0xFFFF;
    public static final int FLAG_WIFI = 1;
    public static final int FLAG_EIGHT_ELECTRODES = 2;
    public static final int FLAG_BROADCAST_ENHANCED = 4;
    public static final int FLAG_SPECIAL_BROADCAST = 8;
    public static final int FLAG_BOW = 16;
    public static final int FLAG_READ_DEVICE_INFO = 32;
    public static final int FLAG_LEFU = 64;

    private static byte[] data(ScanResult result) {
        ScanRecord record = result == null ? null : result.getScanRecord();
        byte[] data = record == null ? null : record.getManufacturerSpecificData(COMPANY_ID);
        return data != null && data.length >= 7 ? data : null;
    }

    public static boolean isQNScale(ScanResult result) {
        return data(result) != null;
    }

    /** The device type, or -1 for an advertisement that isn't a scale's. */
    public static int checkScaleType(ScanResult result) {
        byte[] data = data(result);
        return data == null ? -1 : data[0] & 0xff;
    }

    public static int getFlags(ScanResult result) {
        return data(result)[1] & 0xff;
    }

    public static int getDefaultAlgorithm(ScanResult result) {
        return data(result)[2] & 0xff;
    }

    public static String getModelId(ScanResult result) {
        return new String(data(result), 3, 4, StandardCharsets.US_ASCII);
    }

    /** The frame a broadcast scale sends, or null when there is none. */
    public static byte[] getFrame(ScanResult result) {
        byte[] data = data(result);
        return data.length > 7 ? Arrays.copyOfRange(data, 7, data.length) : null;
    }
}
