package com.qingniu.scale.wsp.ble;

import android.content.Context;

import com.qingniu.scale.measure.ble.ScaleBleLink;
import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;

/**
 * Stand-in for the scale maker's BLE library: the connection to a WSP (Wi-Fi) scale, through the
 * shared ScaleBleLink, which also writes the scale's user deletions and Wi-Fi settings.
 */
public class ScaleWspBleService {
    private static final ScaleBleLink.Slot SLOT = new ScaleBleLink.Slot();

    public static void start(Context context, BleScale scale, BleUser user) {
        SLOT.start(context, scale, true);
    }

    public static void stop(Context context) {
        SLOT.stop();
    }
}
