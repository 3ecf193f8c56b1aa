/*
 * Pairs each outcome with a numeric code and a short message. The codes are grouped by hundreds:
 * 100x for init and arguments, 110x for the phone's Bluetooth, 120x for listeners and device type,
 * 130x for the user, and 140x for Wi-Fi, registration and scale users.
 */
package com.qn.device.constant;

/**
 * The outcome of an SDK call: OK is 0 and every error has its own code.
 */
public enum CheckStatus {
    OK(0, "success"),
    ERROR_NOT_INIT_SDK(1001, "SDK not initialised"),
    ERROR_INVALIDATE_APP_ID(1002, "invalid appId"),
    ERROR_PACKAGE_NAME(1003, "package name not allowed by the init file"),
    ERROR_INIT_FILE(1004, "init file content could not be read"),
    ERROR_FIRST_DATA_FILE_URI(1005, "init file not found"),
    ERROR_ILLEGAL_ARGUMENT(1006, "illegal argument"),
    ERROR_BLUETOOTH_UNSUPPORTED(1101, "BLE not supported"),
    ERROR_BLUETOOTH_CLOSED(1102, "Bluetooth is off"),
    ERROR_LOCATION_PERMISSION(1103, "no location permission"),
    ERROR_MISS_DISCOVERY_LISTENER(1201, "no discovery listener set"),
    ERROR_MISS_DATA_LISTENER(1202, "no data listener set"),
    ERROR_DEVICE_TYPE(1203, "device type not supported by this call"),
    ERROR_USER_ID_EMPTY(1301, "userId is empty"),
    ERROR_USER_GENDER(1302, "gender must be male or female"),
    ERROR_USER_BIRTHDAY(1303, "invalid birthday"),
    ERROR_USER_ATHLETE_TYPE(1304, "athlete type must be 0 or 1"),
    ERROR_USER_SHAPE_GOAL_TYPE(1305, "no algorithm matches the shape and goal"),
    ERROR_WIFI_PARAMS(1401, "invalid Wi-Fi settings"),
    ERROR_REGISTER_DEVICE(1402, "device registration failed"),
    ERROR_WSP_USER_SECRET(1403, "user secret must be 1 to 9999"),
    ERROR_WSP_USER_INDEX(1404, "user index must be 1 to 8");

    /**
     * What QNResultCallback.onResult gets as its code; QNConfig.save, for one, passes OK's 0
     * together with "success".
     */
    private final int code;
    private final String msg;

    /**
     * Nothing checks that codes are unique, so a new constant must take a code no other constant
     * uses.
     */
    CheckStatus(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
