/*
 * Filters the BLE library's broadcasts by the MAC of the kitchen device it holds and sends weight,
 * connection-state and error broadcasts to one listener call each; other actions are ignored.
 */
package com.qn.device.out;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qingniu.scale.constant.BroadcastConst;
import com.qn.device.listener.QNBleKitchenDataListener;

/**
 * Hands the connected kitchen scale's weights, connection states and errors to the kitchen
 * listener.
 */
public class KitchenEventReceiver extends BroadcastReceiver {
    private final QNBleKitchenDataListener listener;
    /**
     * Null until setDevice is called; while it is null every broadcast is dropped.
     */
    private QNBleKitchenDevice device;

    public KitchenEventReceiver(QNBleKitchenDataListener listener) {
        this.listener = listener;
    }

    public void setDevice(QNBleKitchenDevice device) {
        this.device = device;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without a MAC extra never matches, so the connection-state action, which
        // DataEventReceiver also handles, reaches each receiver only for its own device.
        if (device == null || !device.getMac().equals(intent.getStringExtra(BroadcastConst.EXTRA_MAC))) {
            return;
        }
        String action = intent.getAction();
        if (BroadcastConst.ACTION_FOOD_SCALE_DATA.equals(action)) {
            // Missing extras read as 0, here and in the two branches below.
            listener.onGetBleKitchenWeight(device, intent.getDoubleExtra(BroadcastConst.EXTRA_WEIGHT, 0));
        } else if (BroadcastConst.ACTION_CONNECTION_STATE.equals(action)) {
            listener.onBleKitchenConnectionState(device, intent.getIntExtra(BroadcastConst.EXTRA_STATE, 0));
        } else if (BroadcastConst.ACTION_ERROR.equals(action)) {
            listener.onBleKitchenError(device, intent.getIntExtra(BroadcastConst.EXTRA_ERROR_CODE, 0));
        }
    }
}
