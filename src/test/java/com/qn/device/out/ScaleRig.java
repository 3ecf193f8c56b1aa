/*
 * Sets up the phone and scale for QNBleApiTest under Robolectric. The constructor resets the SDK's
 * static singletons and configs through reflection, switches BLE on, grants permissions and makes
 * AsyncTask run inline, so every test starts from the same state. Tests then use advert to build
 * scale advertisements, appear to hand one to every running scan, connect to answer the GATT the
 * SDK opened, and frame to notify bytes. Each of these ends by idling the main looper, so posted
 * SDK callbacks have run when they return. connect and frame need a GATT the SDK has already
 * opened.
 */
package com.qn.device.out;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qingniu.heightscale.ble.HeightScaleBleService;
import com.qingniu.qnble.scanner.BleScanService;
import com.qingniu.qnble.scanner.ScanConfig;
import com.qingniu.qnble.scanner.ScanConfigManager;
import com.qingniu.scale.config.ScaleConfigManager;
import com.qingniu.scale.measure.ble.ScaleBleLink;
import com.qingniu.scale.measure.ble.ScaleBleService;
import com.qingniu.scale.measure.ble.ScaleFoodietManager;
import com.qingniu.scale.measure.broadcast.ScaleBroadcastService;
import com.qingniu.scale.model.BleScaleConfig;
import com.qingniu.scale.wsp.ble.ScaleWspBleService;
import com.qn.device.bean.FileData;
import com.qn.device.constant.CheckStatus;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import qnsdk.internal.core.util.AppConfig;

/**
 * Robolectric plays the phone and the scale: BLE on, permissions granted, the SDK's singletons
 * new for each test, scale advertisements, connections and frames.
 */
public class ScaleRig {
    public static final String MAC = "C4:DD:57:00:00:01";
    public static final String OTHER_MAC = "C4:DD:57:00:00:02";
    public final Application app = RuntimeEnvironment.getApplication();
    public final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    public ScaleRig() {
        // Clears the holder's instance so the next getInstance builds a QNBleApi bound to this
        // test's application.
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClass().getClassLoader(),
                "com.qn.device.out.QNBleApi$InstanceHolder"), "instance", null);
        // LocalBroadcastManager would otherwise keep receivers registered against an earlier
        // application.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(ScaleFoodietManager.class, "instance", null);
        QNBleApi.sdkInitialized = false;
        QNBleApi.lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
        // Empty file data withdraws features such as physique that an earlier test applied.
        AppConfig.applyFileData(new FileData());
        // Defaults replace configs an earlier test saved, such as a scan duration or duplicate
        // setting.
        ScanConfigManager.getInstance().setConfig(ScanConfig.builder().build());
        ScaleConfigManager.getInstance().setScaleConfig(new BleScaleConfig());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.ACCESS_FINE_LOCATION);
        // AsyncTask work runs on the calling thread, so its results are there without idling a
        // background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Tests begin behind the licence check. */
    public static void passLicence() {
        // Only the flag is set; lastStatus keeps what the constructor gave it.
        QNBleApi.sdkInitialized = true;
    }

    /** Ends what a test left running while its context still lives. */
    public void stopAll() {
        ScaleBleService.stop(app);
        ScaleWspBleService.stop(app);
        HeightScaleBleService.stop(app);
        ScaleBroadcastService.stop(app);
        // Services, the kitchen manager and the SDK's scan are each stopped, then idle runs the
        // stop work they post.
        ScaleFoodietManager.getInstance(app).stopConnect();
        BleScanService.stopScan(app, QNBleApi.SCAN_ID);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A scale's advertisement: name, then the manufacturer record of ScaleBleUtils. */
    public static byte[] advert(int type, int flags, int... frame) {
        // Two advertising records, each a length byte counting its type byte and data: the
        // complete name, then the manufacturer record.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] name = "QN-Scale".getBytes(StandardCharsets.US_ASCII);
        out.write(name.length + 1);
        out.write(0x09);
        out.write(name, 0, name.length);
        // Length of 0xFF plus 5 fixed bytes plus 4 mode-id bytes plus the frame: 10 for an empty
        // frame, 13 for three frame bytes.
        out.write(10 + frame.length);
        out.write(0xFF);
        // Two 0xFF bytes, then type, flags and 3, each cut to its low 8 bits.
        out.write(new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) type, (byte) flags, 3}, 0, 5);
        out.write("0001".getBytes(StandardCharsets.US_ASCII), 0, 4);
        out.write(bytes(frame), 0, frame.length);
        return out.toByteArray();
    }

    public List<ScanCallback> scans() {
        // A copy, so callbacks can start or stop scans while appear walks the list.
        return new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks());
    }

    /** The scale with this MAC advertises once, to every scan running. */
    public void appear(String mac, byte[] advert) {
        // Every sighting has RSSI -60 and timestamp 0.
        ScanResult result = new ScanResult(adapter.getRemoteDevice(mac), ScanRecord.parseFromBytes(advert), -60, 0);
        for (ScanCallback scan : scans()) {
            scan.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        idle();
    }

    /** The latest connection to the scale with this MAC, or null. */
    public BluetoothGatt gatt(String mac) {
        List<BluetoothGatt> gatts = shadowOf(adapter.getRemoteDevice(mac)).getBluetoothGatts();
        // The latest, because the SDK may open several connections to one MAC in a test.
        return gatts.isEmpty() ? null : gatts.get(gatts.size() - 1);
    }

    /** The scale accepts the connection and shows its services. */
    public void connect(String mac) {
        // A primary service with the notify and write characteristics ScaleBleLink looks for.
        BluetoothGattService service = new BluetoothGattService(ScaleBleLink.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(ScaleBleLink.NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ));
        service.addCharacteristic(new BluetoothGattCharacteristic(ScaleBleLink.WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        // The service is added before the connection is reported, so discovery that follows the
        // connection finds it.
        shadowOf(gatt(mac)).addDiscoverableService(service);
        shadowOf(gatt(mac)).notifyConnection(mac);
        idle();
    }

    /** The scale notifies one frame. */
    public void frame(String mac, int... frame) {
        BluetoothGatt gatt = gatt(mac);
        // The frame arrives through the SDK's GATT callback as a change of the notify
        // characteristic.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt,
                gatt.getService(ScaleBleLink.SERVICE_UUID).getCharacteristic(ScaleBleLink.NOTIFY_UUID), bytes(frame));
        idle();
    }

    private static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // Keeps the low 8 bits, so values above 127 become negative bytes.
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }
}
