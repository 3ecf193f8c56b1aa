package com.qingniu.qnble.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qingniu.qnble.utils.BleUtils;
import com.qingniu.scale.constant.BroadcastConst;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the scale maker's BLE library: scans through the adapter's BluetoothLeScanner,
 * one scan per id, with the ScanConfig in force when it starts, and broadcasts its start, each
 * result (device, rssi, record bytes), its stop and its failure.
 */
public class BleScanService {
    private static final Map<String, Scan> SCANS = new HashMap<>();

    public static void startScan(Context context, String id) {
        startScan(context, id, false);
    }

    public static void startScan(Context context, String id, boolean notCheckLocation) {
        Context app = context.getApplicationContext();
        Scan old = SCANS.remove(id);
        if (old != null) {
            old.end();
        }
        BluetoothAdapter adapter = BleUtils.getBluetoothAdapter(app);
        BluetoothLeScanner scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        if (!notCheckLocation && !BleUtils.hasLocationPermission(app)) {
            fail(app, id, BroadcastConst.ERROR_NO_LOCATION_PERMISSION);
        } else if (scanner == null) {
            fail(app, id, BroadcastConst.ERROR_SCANNER_UNAVAILABLE);
        } else {
            Scan scan = new Scan(app, id, scanner, ScanConfigManager.getInstance().getConfig());
            SCANS.put(id, scan);
            scanner.startScan(null, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), scan);
            send(app, new Intent(BroadcastConst.ACTION_START_SCAN).putExtra(BroadcastConst.EXTRA_SCAN_ID, id));
            if (scan.config.getDuration() > 0) {
                scan.handler.postDelayed(scan.timeUp, scan.config.getDuration());
            }
        }
    }

    /** Stops the scan of this id, if one runs, and broadcasts its stop. */
    public static void stopScan(Context context, String id) {
        Scan scan = SCANS.remove(id);
        if (scan != null) {
            scan.end();
            send(scan.context, new Intent(BroadcastConst.ACTION_STOP_SCAN).putExtra(BroadcastConst.EXTRA_SCAN_ID, id));
        }
    }

    private static void fail(Context context, String id, int code) {
        send(context, new Intent(BroadcastConst.ACTION_SCAN_FAIL)
                .putExtra(BroadcastConst.EXTRA_SCAN_ID, id)
                .putExtra(BroadcastConst.EXTRA_ERROR_CODE, code));
    }

    private static void send(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private static class Scan extends ScanCallback {
        final Context context;
        final String id;
        final BluetoothLeScanner scanner;
        final ScanConfig config;
        final Handler handler = new Handler(Looper.getMainLooper());
        final Set<String> seen = new HashSet<>();
        final Runnable timeUp = new Runnable() {
            @Override
            public void run() {
                stopScan(context, id);
            }
        };

        Scan(Context context, String id, BluetoothLeScanner scanner, ScanConfig config) {
            this.context = context;
            this.id = id;
            this.scanner = scanner;
            this.config = config;
        }

        void end() {
            handler.removeCallbacks(timeUp);
            scanner.stopScan(this);
        }

        @Override
        public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {
            PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (config.isOnlyScreenOn() && !power.isInteractive()) {
                return;
            }
            if (!config.isAllowDuplicates() && !seen.add(result.getDevice().getAddress())) {
                return;
            }
            send(context, new Intent(BroadcastConst.ACTION_DEVICE_APPEAR)
                    .putExtra(BroadcastConst.EXTRA_SCAN_ID, id)
                    .putExtra(BroadcastConst.EXTRA_DEVICE, result.getDevice())
                    .putExtra(BroadcastConst.EXTRA_RSSI, result.getRssi())
                    .putExtra(BroadcastConst.EXTRA_SCAN_RECORD,
                            result.getScanRecord() == null ? null : result.getScanRecord().getBytes()));
        }

        @Override
        public void onScanFailed(int errorCode) {
            if (SCANS.remove(id) == this) {
                handler.removeCallbacks(timeUp);
                fail(context, id, errorCode);
            }
        }
    }
}
