package qnsdk.internal.core.util;

import android.bluetooth.BluetoothAdapter;

import com.qingniu.qnble.scanner.ScanResult;

public class ScanResultFilter {
    /** A result with a device of a valid address and a parsed advertisement. */
    public static boolean matches(ScanResult result) {
        // The checks short-circuit in order, so none touches a null. checkBluetoothAddress accepts
        // only the upper-case colon form such as "AA:BB:CC:DD:EE:FF".
        return result != null && result.getDevice() != null
                && BluetoothAdapter.checkBluetoothAddress(result.getDevice().getAddress())
                && result.getScanRecord() != null;
    }
}
