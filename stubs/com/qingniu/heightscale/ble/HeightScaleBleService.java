package com.qingniu.heightscale.ble;

import android.content.Context;

import com.qingniu.scale.measure.ble.ScaleBleLink;
import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;

/**
 * Stand-in for the scale maker's BLE library: the connection to a height-and-weight scale,
 * through the shared ScaleBleLink.
 */
public class HeightScaleBleService {
    private static final ScaleBleLink.Slot SLOT = new ScaleBleLink.Slot();

    public static void start(Context context, BleScale scale, BleUser user) {
        SLOT.start(context, scale, false);
    }

    public static void stop(Context context) {
        SLOT.stop();
    }
}
