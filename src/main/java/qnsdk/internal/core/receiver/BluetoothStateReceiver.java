/*
 * Listens for ACTION_STATE_CHANGED and translates the adapter's state into QNBLEState for the
 * listener setListener installed last. Without a listener, broadcasts are dropped.
 */
package qnsdk.internal.core.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qn.device.constant.QNBLEState;
import com.qn.device.listener.QNBleStateListener;

/**
 * Hands the adapter's state changes to the state listener: on, off, or Unknown while it turns.
 */
public class BluetoothStateReceiver extends BroadcastReceiver {
    private QNBleStateListener listener;

    public void setListener(QNBleStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null || !BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        // A missing extra defaults to ERROR, and ERROR, STATE_TURNING_ON and STATE_TURNING_OFF all
        // map to Unknown.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        listener.onBleSystemState(state == BluetoothAdapter.STATE_ON ? QNBLEState.PoweredOn
                : state == BluetoothAdapter.STATE_OFF ? QNBLEState.PoweredOff : QNBLEState.Unknown);
    }
}
