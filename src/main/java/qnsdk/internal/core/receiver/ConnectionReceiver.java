/*
 * Matches each broadcast by MAC to the one device set through setDevice, then does two independent
 * things. On device-ready it builds a WSPWiFIInfo from the stored QNWiFiConfig and hands it to
 * ScaleBleService.setWiFi. It also translates connection, service-discovery and error broadcasts
 * into listener calls. Device, listener and Wi-Fi config are set separately and may change between
 * broadcasts.
 */
package qnsdk.internal.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qingniu.scale.constant.BroadcastConst;
import com.qingniu.scale.measure.ble.ScaleBleService;
import com.qingniu.scale.model.WSPWiFIInfo;
import com.qn.device.listener.QNBleConnectionChangeListener;
import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNWiFiConfig;

/**
 * Hands the connection broadcasts of the device it was given to the connection listener, and
 * once that device is ready, the Wi-Fi settings stored by connectDeviceSetWiFi to its scale
 * service.
 */
public class ConnectionReceiver extends BroadcastReceiver {
    private QNBleConnectionChangeListener listener;
    private QNBleDevice device;
    private QNWiFiConfig wifiConfig;

    public void setListener(QNBleConnectionChangeListener listener) {
        this.listener = listener;
    }

    public void setDevice(QNBleDevice device) {
        this.device = device;
    }

    public QNWiFiConfig getWifiConfig() {
        return wifiConfig;
    }

    public void setWifiConfig(QNWiFiConfig wifiConfig) {
        this.wifiConfig = wifiConfig;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no device, or a broadcast lacking the MAC extra, nothing happens; the comparison is
        // exact string equality, so letter case must match.
        if (device == null || !device.getMac().equals(intent.getStringExtra(BroadcastConst.EXTRA_MAC))) {
            return;
        }
        String action = intent.getAction();
        // A WSP scale (type 140) took its Wi-Fi settings when its service started.
        if (BroadcastConst.ACTION_DEVICE_READY.equals(action) && wifiConfig != null && device.getDeviceType() != 140) {
            WSPWiFIInfo info = new WSPWiFIInfo();
            info.setWifiName(wifiConfig.getSsid());
            info.setWifiPassword(wifiConfig.getPwd());
            info.setServerUrl(wifiConfig.getServeUrl());
            ScaleBleService.setWiFi(context, info);
        }
        if (listener == null) {
            return;
        }
        if (BroadcastConst.ACTION_CONNECTION_STATE.equals(action)) {
            // A missing state extra reads as disconnected. Link loss is reported the same as a
            // plain disconnect, and any other state value is ignored.
            int state = intent.getIntExtra(BroadcastConst.EXTRA_STATE, BroadcastConst.STATE_DISCONNECTED);
            if (state == BroadcastConst.STATE_CONNECTING) {
                listener.onConnecting(device);
            } else if (state == BroadcastConst.STATE_CONNECTED) {
                listener.onConnected(device);
            } else if (state == BroadcastConst.STATE_DISCONNECTING) {
                listener.onDisconnecting(device);
            } else if (state == BroadcastConst.STATE_DISCONNECTED || state == BroadcastConst.STATE_LINK_LOSS) {
                listener.onDisconnected(device);
            }
        } else if (BroadcastConst.ACTION_SERVICES_DISCOVERED.equals(action)) {
            listener.onServiceSearchComplete(device);
        } else if (BroadcastConst.ACTION_ERROR.equals(action) || BroadcastConst.ACTION_CONNECT_OUTTIME.equals(action)) {
            // A connect timeout and a general error both arrive as onConnectError; a missing code
            // reads as 0.
            listener.onConnectError(device, intent.getIntExtra(BroadcastConst.EXTRA_ERROR_CODE, 0));
        }
    }
}
