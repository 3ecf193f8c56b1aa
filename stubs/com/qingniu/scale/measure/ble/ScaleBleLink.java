package com.qingniu.scale.measure.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qingniu.qnble.utils.BleUtils;
import com.qingniu.qnble.utils.QNLogUtils;
import com.qingniu.scale.config.ScaleConfigManager;
import com.qingniu.scale.config.WspUserDeleteConfig;
import com.qingniu.scale.constant.BroadcastConst;
import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleScaleData;
import com.qingniu.scale.model.WSPWiFIInfo;
import com.qingniu.scale.wsp.model.send.VisitUser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the scale maker's BLE library: the one link that its connecting services share
 * (connect, decode, broadcast). The maker's byte protocol is unknown, so this stand-in defines a
 * small one of its own.
 *
 * A scale serves SERVICE_UUID; it notifies frames on NOTIFY_UUID and takes frames on WRITE_UUID.
 * Numbers are unsigned and big-endian unless said otherwise. Frames from the scale (byte 0 is the
 * kind), each turned into the broadcast named:
 * <pre>
 * 0x01 weight x100 (2)                                       REAL_TIME_WEIGHT (kg)
 * 0x02 weight x100 (2), resistance 50 (2), 500 (2), heart (1) REAL_TIME_DATA, measured now
 * 0x03 as 0x02, then time (4, epoch seconds)                 STORE_DATA, a list of one
 * 0x04 battery percent (1)                                   BATTERY_DATA
 * 0x05 state (1, signed)                                     CONNECTION_STATE (5 to 9: measuring)
 * 0x06 event index (1, into EVENT_ACTIONS), event code (1)   that scale event
 * 0x07 food weight x10 (2, signed, grams)                    FOOD_SCALE_DATA
 * 0x08 Wi-Fi result (1: 1 joined, else failed)               CONNECTION_STATE 11 or 12
 * </pre>
 * Frames to the scale: 0x10 Wi-Fi settings (ssid, password, server url: each a length byte, then
 * UTF-8); 0x11 unit (1, the scale unit); 0x12 delete users (one byte a user index).
 * The link writes the unit once the scale's services are found, and a WSP link then also the
 * users to delete and its Wi-Fi settings.
 */
public class ScaleBleLink {
    public static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    private final BleScale scale;
    private final boolean wsp;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private boolean connected;
    private boolean stopping;
    private boolean finished;

    private final Runnable connectOutTime = new Runnable() {
        @Override
        public void run() {
            if (!connected && !finished) {
                finished = true;
                gatt.close();
                QNLogUtils.logAndWrite("ScaleBleLink", "连接超时:" + scale.getMac());
                send(new Intent(BroadcastConst.ACTION_CONNECT_OUTTIME)
                        .putExtra(BroadcastConst.EXTRA_ERROR_CODE, BroadcastConst.ERROR_CONNECT_OUTTIME));
            }
        }
    };

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            handler.removeCallbacks(connectOutTime);
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                connected = true;
                sendState(BroadcastConst.STATE_CONNECTED);
                gatt.discoverServices();
            } else {
                // A connection that fails while coming up is only reported as disconnected.
                if (status != BluetoothGatt.GATT_SUCCESS && connected && !stopping) {
                    send(new Intent(BroadcastConst.ACTION_ERROR).putExtra(BroadcastConst.EXTRA_ERROR_CODE, status));
                }
                finish(connected && !stopping ? BroadcastConst.STATE_LINK_LOSS : BroadcastConst.STATE_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            send(new Intent(BroadcastConst.ACTION_SERVICES_DISCOVERED));
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(NOTIFY_UUID);
            if (notify == null) {
                QNLogUtils.error("ScaleBleLink", "不是可连接的秤:" + scale.getMac());
                return;
            }
            gatt.setCharacteristicNotification(notify, true);
            BluetoothGattDescriptor cccd = notify.getDescriptor(CCCD_UUID);
            if (cccd != null) {
                gatt.writeDescriptor(cccd, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            write(unitFrame(ScaleConfigManager.getInstance().getScaleConfig().getScaleUnit()));
            if (wsp) {
                List<VisitUser> users = WspUserDeleteConfig.getInstance().getDeleteUser();
                if (!users.isEmpty()) {
                    byte[] frame = new byte[users.size() + 1];
                    frame[0] = 0x12;
                    for (int i = 0; i < users.size(); i++) {
                        frame[i + 1] = (byte) users.get(i).getUserIndex();
                    }
                    write(frame);
                    WspUserDeleteConfig.getInstance().setDeleteUser(new ArrayList<VisitUser>());
                }
                if (scale.getWspWiFIInfo() != null) {
                    setWiFi(scale.getWspWiFIInfo());
                }
            }
            send(new Intent(BroadcastConst.ACTION_DEVICE_READY));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            decode(context, scale.getMac(), value);
        }
    };

    public ScaleBleLink(Context context, BleScale scale, boolean wsp) {
        this.context = context.getApplicationContext();
        this.scale = scale;
        this.wsp = wsp;
    }

    public void connect() {
        sendState(BroadcastConst.STATE_CONNECTING);
        BluetoothAdapter adapter = BleUtils.getBluetoothAdapter(context);
        gatt = adapter.getRemoteDevice(scale.getMac()).connectGatt(context, false, callback);
        long outTime = ScaleConfigManager.getInstance().getScaleConfig().getConnectOutTime();
        if (outTime > 0) {
            handler.postDelayed(connectOutTime, outTime);
        }
    }

    public void disconnect() {
        if (finished) {
            return;
        }
        stopping = true;
        handler.removeCallbacks(connectOutTime);
        sendState(BroadcastConst.STATE_DISCONNECTING);
        gatt.disconnect();
        finish(BroadcastConst.STATE_DISCONNECTED);
    }

    /** Writes the Wi-Fi settings to the scale; the scale answers with a 0x08 frame. */
    public void setWiFi(WSPWiFIInfo info) {
        sendState(BroadcastConst.STATE_WIFI_START);
        if (!write(wifiFrame(info))) {
            sendState(BroadcastConst.STATE_WIFI_FAIL);
        }
    }

    private boolean write(byte[] frame) {
        BluetoothGattService service = gatt.getService(SERVICE_UUID);
        BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(WRITE_UUID);
        return characteristic != null && gatt.writeCharacteristic(characteristic, frame,
                BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT) == BluetoothGatt.GATT_SUCCESS;
    }

    private void finish(int state) {
        if (!finished) {
            finished = true;
            gatt.close();
            sendState(state);
        }
    }

    private void sendState(int state) {
        send(new Intent(BroadcastConst.ACTION_CONNECTION_STATE).putExtra(BroadcastConst.EXTRA_STATE, state));
    }

    private void send(Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent.putExtra(BroadcastConst.EXTRA_MAC, scale.getMac()));
    }

    public static byte[] unitFrame(int unit) {
        return new byte[]{0x11, (byte) unit};
    }

    public static byte[] wifiFrame(WSPWiFIInfo info) {
        byte[][] fields = {bytes(info.getWifiName()), bytes(info.getWifiPassword()), bytes(info.getServerUrl())};
        byte[] frame = new byte[1 + 3 + fields[0].length + fields[1].length + fields[2].length];
        frame[0] = 0x10;
        int at = 1;
        for (byte[] field : fields) {
            frame[at++] = (byte) field.length;
            System.arraycopy(field, 0, frame, at, field.length);
            at += field.length;
        }
        return frame;
    }

    private static byte[] bytes(String text) {
        return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Turns one frame from the scale with this MAC into its broadcast. Returns false for a frame
     * of an unknown kind or too short for its kind.
     */
    public static boolean decode(Context context, String mac, byte[] frame) {
        int[] lengths = {0, 3, 8, 12, 2, 2, 3, 3, 2};
        int kind = frame == null || frame.length == 0 ? 0 : frame[0];
        if (kind < 1 || kind >= lengths.length || frame.length < lengths[kind]) {
            QNLogUtils.error("ScaleBleLink", "无法解析的数据帧");
            return false;
        }
        Intent intent;
        switch (kind) {
            case 0x01:
                intent = new Intent(BroadcastConst.ACTION_REAL_TIME_WEIGHT).putExtra(BroadcastConst.EXTRA_WEIGHT, u16(frame, 1) / 100.0);
                break;
            case 0x02:
                intent = new Intent(BroadcastConst.ACTION_REAL_TIME_DATA).putExtra(BroadcastConst.EXTRA_DATA, data(frame, new Date()));
                break;
            case 0x03:
                ArrayList<BleScaleData> list = new ArrayList<>();
                list.add(data(frame, new Date((u16(frame, 8) * 65536L + u16(frame, 10)) * 1000L)));
                intent = new Intent(BroadcastConst.ACTION_STORE_DATA).putExtra(BroadcastConst.EXTRA_STORE_LIST, list);
                break;
            case 0x04:
                intent = new Intent(BroadcastConst.ACTION_BATTERY_DATA).putExtra(BroadcastConst.EXTRA_BATTERY, frame[1] & 0xff);
                break;
            case 0x05:
                intent = new Intent(BroadcastConst.ACTION_CONNECTION_STATE).putExtra(BroadcastConst.EXTRA_STATE, (int) frame[1]);
                break;
            case 0x06:
                if ((frame[1] & 0xff) >= BroadcastConst.EVENT_ACTIONS.length) {
                    return false;
                }
                intent = new Intent(BroadcastConst.EVENT_ACTIONS[frame[1] & 0xff]).putExtra(BroadcastConst.EXTRA_EVENT, frame[2] & 0xff);
                break;
            case 0x07:
                intent = new Intent(BroadcastConst.ACTION_FOOD_SCALE_DATA).putExtra(BroadcastConst.EXTRA_WEIGHT, (short) u16(frame, 1) / 10.0);
                break;
            default:
                intent = new Intent(BroadcastConst.ACTION_CONNECTION_STATE).putExtra(BroadcastConst.EXTRA_STATE,
                        frame[1] == 1 ? BroadcastConst.STATE_WIFI_SUCCESS : BroadcastConst.STATE_WIFI_FAIL);
                break;
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent.putExtra(BroadcastConst.EXTRA_MAC, mac));
        return true;
    }

    private static BleScaleData data(byte[] frame, Date time) {
        BleScaleData data = new BleScaleData();
        data.setWeight(u16(frame, 1) / 100.0);
        data.setResistance50(u16(frame, 3));
        data.setResistance500(u16(frame, 5));
        data.setHeartRate(frame[7] & 0xff);
        data.setMeasureTime(time);
        return data;
    }

    private static int u16(byte[] frame, int at) {
        return (frame[at] & 0xff) << 8 | frame[at + 1] & 0xff;
    }

    /** The link a service runs: starting one ends the one before. */
    public static class Slot {
        private ScaleBleLink link;

        public void start(Context context, BleScale scale, boolean wsp) {
            stop();
            link = new ScaleBleLink(context, scale, wsp);
            link.connect();
        }

        public void stop() {
            if (link != null) {
                link.disconnect();
                link = null;
            }
        }

        public ScaleBleLink get() {
            return link;
        }
    }
}
