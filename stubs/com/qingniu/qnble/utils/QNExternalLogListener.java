package com.qingniu.qnble.utils;

/**
 * Stand-in for the scale maker's BLE library: receives every log line of the library.
 */
public interface QNExternalLogListener {
    void onExternalLog(String log);

    int maxFileSave();
}
