package com.qingniu.scale.measure.ble;

import android.content.Context;

import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;
import com.qingniu.scale.model.WSPWiFIInfo;

/**
 * Stand-in for the scale maker's BLE library: the connection to a BLE body scale, through the
 * shared ScaleBleLink.
 */
public class ScaleBleService {
    private static final ScaleBleLink.Slot SLOT = new ScaleBleLink.Slot();

    public static void start(Context context, BleScale scale, BleUser user) {
        SLOT.start(context, scale, false);
    }

    public static void stop(Context context) {
        SLOT.stop();
    }

    /** Hands Wi-Fi settings to the running connection, if there is one. */
    public static void setWiFi(Context context, WSPWiFIInfo info) {
        if (SLOT.get() != null) {
            SLOT.get().setWiFi(info);
        }
    }
}
