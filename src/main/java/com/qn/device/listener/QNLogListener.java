/*
 * Receives log text, one line per call, as a plain string.
 */
package com.qn.device.listener;

/**
 * Each log line of the SDK and its BLE library.
 */
public interface QNLogListener {
    void onLog(String log);
}
