package com.qingniu.scale.measure.broadcast;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;

import com.qingniu.qnble.utils.BleUtils;
import com.qingniu.scale.decoder.AdvertiseStatusCallback;
import com.qingniu.scale.utils.ScaleBleUtils;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the scale maker's BLE library: the phone's own advertisement to broadcast scales
 * (enhanced broadcast), through the adapter's BluetoothLeAdvertiser. Its manufacturer data of
 * ScaleBleUtils.COMPANY_ID: the unit bit (1), the model id (4 ASCII), the MAC (6).
 */
public class QNAdvertiseManager {
    private static final QNAdvertiseManager INSTANCE = new QNAdvertiseManager();
    private AdvertiseStatusCallback statusCallback;
    private final AdvertiseCallback advertiseCallback = new AdvertiseCallback() {
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            statusCallback.onStartSuccess();
        }

        @Override
        public void onStartFailure(int errorCode) {
            statusCallback.onStartFailure();
        }
    };

    public static QNAdvertiseManager getInstance(AdvertiseStatusCallback callback) {
        INSTANCE.statusCallback = callback;
        return INSTANCE;
    }

    public void advertise(Context context, String mac, String modelId, int unit) {
        BluetoothLeAdvertiser advertiser = advertiser(context);
        if (advertiser == null) {
            statusCallback.onStartFailure();
            return;
        }
        byte[] model = modelId.getBytes(StandardCharsets.US_ASCII);
        String[] macParts = mac.split(":");
        byte[] data = new byte[1 + model.length + macParts.length];
        data[0] = (byte) unit;
        System.arraycopy(model, 0, data, 1, model.length);
        for (int i = 0; i < macParts.length; i++) {
            data[1 + model.length + i] = (byte) Integer.parseInt(macParts[i], 16);
        }
        advertiser.startAdvertising(new AdvertiseSettings.Builder().setConnectable(false).build(),
                new AdvertiseData.Builder().addManufacturerData(ScaleBleUtils.COMPANY_ID, data).build(), advertiseCallback);
    }

    public void stop(Context context) {
        BluetoothLeAdvertiser advertiser = advertiser(context);
        if (advertiser != null) {
            advertiser.stopAdvertising(advertiseCallback);
        }
    }

    private static BluetoothLeAdvertiser advertiser(Context context) {
        BluetoothAdapter adapter = BleUtils.getBluetoothAdapter(context);
        return adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeAdvertiser();
    }
}
