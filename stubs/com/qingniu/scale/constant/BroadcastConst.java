package com.qingniu.scale.constant;

/**
 * Stand-in for the scale maker's BLE library: the local broadcasts its services send, and their
 * extras. The MAC rides on every one.
 */
public class BroadcastConst {
    public static final String ACTION_START_SCAN = "action_start_scan";
    public static final String ACTION_STOP_SCAN = "action_stop_scan";
    public static final String ACTION_SCAN_FAIL = "action_scan_fail";
    public static final String ACTION_DEVICE_APPEAR = "action_device_appear";

    public static final String ACTION_CONNECTION_STATE = "com.qingniu.ble.BROADCAST_CONNECTION_STATE";
    public static final String ACTION_ERROR = "com.qingniu.ble.BROADCAST_ERROR";
    public static final String ACTION_SERVICES_DISCOVERED = "com.qingniu.ble.BROADCAST_SERVICES_DISCOVERED";
    public static final String ACTION_DEVICE_READY = "com.qingniu.ble.DEVICE_READY";
    public static final String ACTION_CONNECT_OUTTIME = "com.qingniu.ble.BROADCAST_CONNECT_OUTTIME";

    public static final String ACTION_REAL_TIME_WEIGHT = "com.qingniu.scale.constant.BROADCAST_GET_REAL_TIME_WEIGHT";
    public static final String ACTION_REAL_TIME_DATA = "com.qingniu.scale.constant.BROADCAST_GET_REAL_TIME_DATA";
    public static final String ACTION_STORE_DATA = "com.qingniu.scale.constant.BROADCAST_GET_STORE_DATA";
    public static final String ACTION_BATTERY_DATA = "com.qingniu.scale.constant.BROADCAST_GET_BATTERY_DATA";
    public static final String ACTION_FOOD_SCALE_DATA = "com.qingniu.scale.constant.BROADCAST_GET_FOOD_SCALE_DATA";
    /** The scale events, in the order of the event index of a frame. */
    public static final String[] EVENT_ACTIONS = {
            "com.qingniu.scale.constant.BROADCAST_GET_USER_REGISTER_DATA",
            "com.qingniu.scale.constant.BROADCAST_GET_USER_DELETE_DATA",
            "com.qingniu.scale.constant.BROADCAST_GET_USER_DEFINED_DELETE_DATA",
            "com.qingniu.scale.constant.BROADCAST_GET_USER_VISIT_DATA",
            "com.qingniu.scale.constant.BROADCAST_ON_SYNC_USER_INFO_COMPLETE",
            "com.qingniu.scale.constant.BROADCAST_GET_WSP_BOW_LOCATION",
            "com.qingniu.scale.constant.BROADCAST_GET_WSP_BOW_SN"};

    public static final String EXTRA_MAC = "extra_mac";
    public static final String EXTRA_SCAN_ID = "extra_scan_id";
    public static final String EXTRA_DEVICE = "extra_device";
    public static final String EXTRA_RSSI = "extra_rssi";
    public static final String EXTRA_SCAN_RECORD = "extra_scan_record";
    public static final String EXTRA_STATE = "extra_state";
    public static final String EXTRA_ERROR_CODE = "extra_error_code";
    public static final String EXTRA_WEIGHT = "extra_weight";
    public static final String EXTRA_DATA = "extra_data";
    public static final String EXTRA_STORE_LIST = "extra_store_list";
    public static final String EXTRA_BATTERY = "extra_battery";
    public static final String EXTRA_EVENT = "extra_event";

    public static final int STATE_LINK_LOSS = -1;
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTED = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_DISCONNECTING = 3;
    public static final int STATE_WIFI_START = 10;
    public static final int STATE_WIFI_SUCCESS = 11;
    public static final int STATE_WIFI_FAIL = 12;

    public static final int ERROR_CONNECT_OUTTIME = 2001;
    public static final int ERROR_NO_LOCATION_PERMISSION = 2002;
    public static final int ERROR_SCANNER_UNAVAILABLE = 2003;
}
