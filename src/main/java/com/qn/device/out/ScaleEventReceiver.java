/*
 * A DataEventReceiver subclass whose handle method forwards only the actions listed in
 * BroadcastConst.EVENT_ACTIONS, with the device and listener passed up to the superclass.
 */
package com.qn.device.out;

import android.content.Intent;

import com.qingniu.scale.constant.BroadcastConst;
import com.qn.device.listener.QNScaleDataListener;

import java.util.Arrays;

/**
 * Hands the connected scale's events (user registered, deleted, visiting, synced, bow location
 * and SN) to the data listener as event codes.
 */
public class ScaleEventReceiver extends DataEventReceiver {
    public ScaleEventReceiver(QNBleDevice device, QNUser user, QNScaleDataListener listener) {
        super(device, user, listener);
    }

    @Override
    protected void handle(Intent intent) {
        // Any other action, or a null one, is dropped; a missing event extra reaches the listener
        // as 0.
        if (Arrays.asList(BroadcastConst.EVENT_ACTIONS).contains(intent.getAction())) {
            listener.onScaleEventChange(device, intent.getIntExtra(BroadcastConst.EXTRA_EVENT, 0));
        }
    }
}
