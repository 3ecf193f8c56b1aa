package com.qingniu.scale.measure.ble;

import android.content.Context;

import com.qingniu.scale.model.BleScale;

/**
 * Stand-in for the scale maker's BLE library: the connection to a BLE kitchen scale, through the
 * shared ScaleBleLink (food weights come as 0x07 frames).
 */
public class ScaleFoodietManager {
    private static ScaleFoodietManager instance;
    private final Context context;
    private final ScaleBleLink.Slot slot = new ScaleBleLink.Slot();

    private ScaleFoodietManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ScaleFoodietManager getInstance(Context context) {
        if (instance == null) {
            instance = new ScaleFoodietManager(context);
        }
        return instance;
    }

    public void startConnect(BleScale scale) {
        slot.start(context, scale, false);
    }

    public void stopConnect() {
        slot.stop();
    }
}
