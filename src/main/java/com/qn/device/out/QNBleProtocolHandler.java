/*
 * Bridges a scale link the caller runs itself to the BLE library's decoder: prepare writes the
 * unit frame through the delegate, and onGetBleData decodes incoming bytes for this scale's MAC.
 */
package com.qn.device.out;

import android.content.Context;

import com.qingniu.scale.config.ScaleConfigManager;
import com.qingniu.scale.measure.ble.ScaleBleLink;
import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;
import com.qn.device.listener.QNBleProtocolDelegate;

/**
 * For a caller that runs its own BLE stack: the bytes the scale sends go to onGetBleData, which
 * decodes them into the same broadcasts a connection of the SDK gives, and what the scale is to
 * be told goes out through the delegate.
 */
public class QNBleProtocolHandler {
    private final BleScale bleScale;
    private final QNBleProtocolDelegate delegate;
    private final Context context;

    public QNBleProtocolHandler(BleScale bleScale, BleUser bleUser, QNBleDevice device, QNBleProtocolDelegate delegate, Context context) {
        this.bleScale = bleScale;
        this.delegate = delegate;
        this.context = context;
    }

    /** To call once the scale is connected: tells it the unit to show. */
    public void prepare() {
        // The unit is read from ScaleConfigManager when prepare runs, so set the unit there first;
        // a later change needs another prepare.
        delegate.writeCharacteristicValue(ScaleBleLink.SERVICE_UUID, ScaleBleLink.WRITE_UUID,
                ScaleBleLink.unitFrame(ScaleConfigManager.getInstance().getScaleConfig().getScaleUnit()));
    }

    /** Returns false for bytes that are no frame of the scale. */
    public boolean onGetBleData(byte[] data) {
        // The scale's MAC tells the decoder which scale the bytes came from.
        return ScaleBleLink.decode(context, bleScale.getMac(), data);
    }
}
