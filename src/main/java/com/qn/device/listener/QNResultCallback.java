/*
 * Receives a result code and its message; QNConfig.save sends CheckStatus.OK's 0 and "success".
 */
package com.qn.device.listener;

/**
 * The result of an SDK call: a CheckStatus code and its message.
 */
public interface QNResultCallback {
    void onResult(int code, String msg);
}
