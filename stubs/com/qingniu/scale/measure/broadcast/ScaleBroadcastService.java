package com.qingniu.scale.measure.broadcast;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qingniu.qnble.scanner.ScanRecord;
import com.qingniu.qnble.scanner.ScanResult;
import com.qingniu.qnble.utils.BleUtils;
import com.qingniu.scale.constant.BroadcastConst;
import com.qingniu.scale.measure.ble.ScaleBleLink;
import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;
import com.qingniu.scale.utils.ScaleBleUtils;

import java.util.Arrays;
import java.util.Collections;

/**
 * Stand-in for the scale maker's BLE library: follows a broadcast scale, which never connects, by
 * scanning for its advertisements. The first one heard counts as connected; each new frame in
 * them (ScaleBleUtils, ScaleBleLink) is decoded once into the same broadcasts a connected scale
 * gives.
 */
public class ScaleBroadcastService {
    private static Reader reader;

    public static void start(Context context, BleScale scale, BleUser user, boolean notCheckLocation) {
        stop(context);
        Context app = context.getApplicationContext();
        BluetoothAdapter adapter = BleUtils.getBluetoothAdapter(app);
        BluetoothLeScanner scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        int error = !notCheckLocation && !BleUtils.hasLocationPermission(app) ? BroadcastConst.ERROR_NO_LOCATION_PERMISSION
                : scanner == null ? BroadcastConst.ERROR_SCANNER_UNAVAILABLE : 0;
        if (error != 0) {
            LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(BroadcastConst.ACTION_ERROR)
                    .putExtra(BroadcastConst.EXTRA_MAC, scale.getMac())
                    .putExtra(BroadcastConst.EXTRA_ERROR_CODE, error));
            return;
        }
        reader = new Reader(app, scale.getMac(), scanner);
        scanner.startScan(Collections.singletonList(new ScanFilter.Builder().setDeviceAddress(scale.getMac()).build()),
                new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), reader);
    }

    public static void stop(Context context) {
        if (reader != null) {
            reader.scanner.stopScan(reader);
            if (reader.heard) {
                reader.sendState(BroadcastConst.STATE_DISCONNECTED);
            }
            reader = null;
        }
    }

    private static class Reader extends ScanCallback {
        final Context context;
        final String mac;
        final BluetoothLeScanner scanner;
        boolean heard;
        byte[] lastFrame;

        Reader(Context context, String mac, BluetoothLeScanner scanner) {
            this.context = context;
            this.mac = mac;
            this.scanner = scanner;
        }

        @Override
        public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {
            if (!mac.equals(result.getDevice().getAddress()) || result.getScanRecord() == null) {
                return;
            }
            ScanResult scanResult = new ScanResult(result.getDevice(),
                    ScanRecord.parseFromBytes(result.getScanRecord().getBytes()), result.getRssi());
            if (!ScaleBleUtils.isQNScale(scanResult)) {
                return;
            }
            if (!heard) {
                heard = true;
                sendState(BroadcastConst.STATE_CONNECTED);
            }
            byte[] frame = ScaleBleUtils.getFrame(scanResult);
            if (frame != null && !Arrays.equals(frame, lastFrame)) {
                lastFrame = frame;
                ScaleBleLink.decode(context, mac, frame);
            }
        }

        void sendState(int state) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BroadcastConst.ACTION_CONNECTION_STATE)
                    .putExtra(BroadcastConst.EXTRA_MAC, mac)
                    .putExtra(BroadcastConst.EXTRA_STATE, state));
        }
    }
}
