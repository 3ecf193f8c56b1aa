/*
 * Receives, for one kitchen scale, weights as doubles and connection states and errors as ints;
 * KitchenEventReceiver feeds all three from the BLE library's broadcasts.
 */
package com.qn.device.listener;

import com.qn.device.out.QNBleKitchenDevice;

/**
 * What a connected kitchen scale weighs and how its connection goes.
 */
public interface QNBleKitchenDataListener {
    void onGetBleKitchenWeight(QNBleKitchenDevice device, double weight);

    void onBleKitchenConnectionState(QNBleKitchenDevice device, int state);

    void onBleKitchenError(QNBleKitchenDevice device, int errorCode);
}
