/*
 * Receives each new Bluetooth state of the phone as a QNBLEState value.
 */
package com.qn.device.listener;

import com.qn.device.constant.QNBLEState;

/**
 * Changes of the phone's Bluetooth state.
 */
public interface QNBleStateListener {
    void onBleSystemState(QNBLEState state);
}
