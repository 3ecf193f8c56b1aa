/*
 * Keeps only broadcasts carrying QNBleApi.SCAN_ID and reposts each to the handler, so every
 * listener call runs on that handler's thread in arrival order. deliver turns the action into a
 * listener call. For an appearing device it rebuilds a ScanResult from the extras, drops anything
 * that isn't a QN scale with a usable address and record, and picks the device class from
 * checkScaleType. stop only asks BleScanService to end the scan; it doesn't unregister the
 * receiver.
 */
package qnsdk.internal.core.receiver;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.qingniu.qnble.scanner.BleScanService;
import com.qingniu.qnble.scanner.ScanRecord;
import com.qingniu.qnble.scanner.ScanResult;
import com.qingniu.scale.constant.BroadcastConst;
import com.qingniu.scale.utils.ScaleBleUtils;
import com.qn.device.listener.QNBleDeviceDiscoveryListener;
import com.qn.device.out.QNBleApi;
import com.qn.device.out.QNBleBroadcastDevice;
import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNBleKitchenDevice;

import qnsdk.internal.core.util.ScanResultFilter;

/**
 * Hands the SDK's scan to the discovery listener, on the handler's thread: its start, stop and
 * failure, and each scale that appears, built as a kitchen (types 123, 101), broadcast (121) or
 * other scale.
 */
public class DiscoveryReceiver extends BroadcastReceiver {
    private final QNBleDeviceDiscoveryListener listener;
    private final Handler handler;
    /**
     * The constructor's context, used to stop the scan and to build broadcast devices, rather than
     * the one each onReceive gets.
     */
    private final Context context;

    public DiscoveryReceiver(QNBleDeviceDiscoveryListener listener, Handler handler, Context context) {
        this.listener = listener;
        this.handler = handler;
        this.context = context;
    }

    public void stop() {
        BleScanService.stopScan(context, QNBleApi.SCAN_ID);
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        // Broadcasts from other scans, or without a scan id, are dropped before anything is
        // posted.
        if (!QNBleApi.SCAN_ID.equals(intent.getStringExtra(BroadcastConst.EXTRA_SCAN_ID))) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                deliver(intent);
            }
        });
    }

    private void deliver(Intent intent) {
        String action = intent.getAction();
        if (BroadcastConst.ACTION_START_SCAN.equals(action)) {
            listener.onStartScan();
        } else if (BroadcastConst.ACTION_STOP_SCAN.equals(action)) {
            listener.onStopScan();
        } else if (BroadcastConst.ACTION_SCAN_FAIL.equals(action)) {
            listener.onScanFail(intent.getIntExtra(BroadcastConst.EXTRA_ERROR_CODE, 0));
        } else if (BroadcastConst.ACTION_DEVICE_APPEAR.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BroadcastConst.EXTRA_DEVICE);
            int rssi = intent.getIntExtra(BroadcastConst.EXTRA_RSSI, 0);
            byte[] record = intent.getByteArrayExtra(BroadcastConst.EXTRA_SCAN_RECORD);
            ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record), rssi);
            // ScanResultFilter.matches rejects a missing device, an address BluetoothAdapter
            // doesn't accept, or an unparsed record. The builders below therefore get a complete
            // result.
            if (!ScaleBleUtils.isQNScale(result) || !ScanResultFilter.matches(result)) {
                return;
            }
            int type = ScaleBleUtils.checkScaleType(result);
            if (type == 123 || type == 101) {
                QNBleKitchenDevice kitchenDevice = new QNBleKitchenDevice();
                // The flag is true only for type 101; otherwise types 123 and 101 build the same
                // way.
                kitchenDevice.buildData(result, type == 101);
                listener.onKitchenDeviceDiscover(kitchenDevice);
            } else if (type == 121) {
                QNBleBroadcastDevice broadcastDevice = new QNBleBroadcastDevice();
                broadcastDevice.buildData(context, result);
                listener.onBroadcastDeviceDiscover(broadcastDevice);
            } else {
                // Every other type builds from the raw device, RSSI and record bytes rather than
                // from the parsed result; a missing RSSI extra reads as 0.
                listener.onDeviceDiscover(new QNBleDevice().buildFromBroadcast(device, rssi, record));
            }
        }
    }
}
