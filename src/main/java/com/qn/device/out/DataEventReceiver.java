/*
 * Filters the BLE library's broadcasts by the MAC of the device it holds and turns each kind of
 * broadcast into one listener call. Measurements, live or stored, pass through toStoreData so they
 * carry the current device and user. A live one becomes a QNScaleData only if that user converts
 * to a BleUser. The device and user can be swapped with the setters while the receiver stays
 * registered.
 */
package com.qn.device.out;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qingniu.scale.constant.BroadcastConst;
import com.qingniu.scale.model.BleScaleData;
import com.qn.device.listener.QNScaleDataListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands what the connected scale sends to the data listener: its state, unsteady weights,
 * measurements for the current user, stored records and battery. Broadcasts of other scales are
 * left alone.
 */
public class DataEventReceiver extends BroadcastReceiver {
    /**
     * Null until given; while it is null every broadcast is ignored.
     */
    protected QNBleDevice device;
    protected QNUser user;
    protected final QNScaleDataListener listener;

    public DataEventReceiver(QNBleDevice device, QNUser user, QNScaleDataListener listener) {
        this.device = device;
        this.user = user;
        this.listener = listener;
    }

    public void setDevice(QNBleDevice device) {
        this.device = device;
    }

    public void setUser(QNUser user) {
        this.user = user;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The device's MAC is the receiver of equals, so a broadcast with no MAC extra (null)
        // never matches.
        if (device != null && device.getMac().equals(intent.getStringExtra(BroadcastConst.EXTRA_MAC))) {
            handle(intent);
        }
    }

    protected void handle(Intent intent) {
        String action = intent.getAction();
        if (BroadcastConst.ACTION_CONNECTION_STATE.equals(action)) {
            // A missing extra reads as 0, here and in the battery branch.
            listener.onScaleStateChange(device, intent.getIntExtra(BroadcastConst.EXTRA_STATE, 0));
        } else if (BroadcastConst.ACTION_REAL_TIME_WEIGHT.equals(action)) {
            listener.onGetUnsteadyWeight(device, intent.getDoubleExtra(BroadcastConst.EXTRA_WEIGHT, 0));
        } else if (BroadcastConst.ACTION_REAL_TIME_DATA.equals(action)) {
            // Live data goes through a store record so it is calculated for the attached user the
            // same way stored data is; generateScaleData returns null without a valid user, and
            // then no call is made.
            QNScaleData data = toStoreData((BleScaleData) intent.getSerializableExtra(BroadcastConst.EXTRA_DATA)).generateScaleData();
            if (data != null) {
                listener.onGetScaleData(device, data);
            }
        } else if (BroadcastConst.ACTION_STORE_DATA.equals(action)) {
            List<QNScaleStoreData> storedList = new ArrayList<>();
            // Each list element must be a BleScaleData; the records go out as one list, even when
            // it is empty.
            for (Object stored : (List<?>) intent.getSerializableExtra(BroadcastConst.EXTRA_STORE_LIST)) {
                storedList.add(toStoreData((BleScaleData) stored));
            }
            listener.onGetStoredScale(device, storedList);
        } else if (BroadcastConst.ACTION_BATTERY_DATA.equals(action)) {
            listener.onGetElectric(device, intent.getIntExtra(BroadcastConst.EXTRA_BATTERY, 0));
        }
    }

    /**
     * Copies weight, time, both resistances and heart rate, and attaches the device and user held
     * right now, so a later setUser leaves records already built unchanged.
     */
    private QNScaleStoreData toStoreData(BleScaleData data) {
        QNScaleStoreData storeData = new QNScaleStoreData();
        storeData.setWeight(data.getWeight());
        storeData.setMeasureTime(data.getMeasureTime());
        storeData.setResistance50(data.getResistance50());
        storeData.setResistance500(data.getResistance500());
        storeData.setHeartRate(data.getHeartRate());
        storeData.setDevice(device);
        storeData.setUser(user);
        return storeData;
    }
}
