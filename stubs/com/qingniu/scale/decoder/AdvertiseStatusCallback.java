package com.qingniu.scale.decoder;

/**
 * Stand-in for the scale maker's BLE library: how starting the phone's own advertisement ended.
 */
public interface AdvertiseStatusCallback {
    void onStartSuccess();

    void onStartFailure();
}
