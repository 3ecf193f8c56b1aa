/*
 * Runs as an ApiAsyncTask: doInBackground posts the JSON body off the main thread and maps the
 * answer to a CheckStatus. onPostExecute then runs on the main thread, records the MAC, stores
 * QNBleApi.lastStatus and answers the callback. The params must be appId, MAC and model id, in
 * that order.
 */
package com.qn.device.out;

import com.qingniu.qnble.utils.QNLogUtils;
import com.qn.device.constant.CheckStatus;
import com.qn.device.listener.QNResultCallback;

import org.json.JSONObject;

import java.util.List;

import qnsdk.internal.core.util.ApiAsyncTask;
import qnsdk.internal.core.util.RequestEncoder;

/**
 * Registers a Wi-Fi scale (appId, MAC, model id) with the cloud. On success the MAC joins
 * registeredMacs, so it isn't registered again.
 */
class WiFiRegisterTask extends ApiAsyncTask<String, Integer, CheckStatus, QNBleApi> {
    private final QNResultCallback callback;
    private final List<String> registeredMacs;
    private String mac;

    WiFiRegisterTask(QNBleApi owner, QNResultCallback callback, List<String> registeredMacs) {
        super(owner);
        this.callback = callback;
        this.registeredMacs = registeredMacs;
    }

    @Override
    protected CheckStatus doInBackground(QNBleApi owner, String... params) {
        // Kept in a field because onPostExecute, which adds it to registeredMacs, receives only
        // the status.
        mac = params[1];
        try {
            JSONObject body = new JSONObject().put("appId", params[0]).put("mac", params[1]).put("modelId", params[2]);
            String result = RequestEncoder.request("/wifi/register", body.toString());
            // Only a code of exactly "20000" counts as success. Any other code, a missing code, an
            // answer that isn't JSON or a failed request all end as ERROR_REGISTER_DEVICE.
            return "20000".equals(new JSONObject(result).optString("code")) ? CheckStatus.OK : CheckStatus.ERROR_REGISTER_DEVICE;
        } catch (Exception e) {
            QNLogUtils.logAndWrite("WiFiRegisterTask", "注册请求异常：" + e);
            return CheckStatus.ERROR_REGISTER_DEVICE;
        }
    }

    @Override
    protected void onPreExecute(QNBleApi owner) {
        QNLogUtils.log("WiFiRegisterTask", "注册WiFi设备");
    }

    @Override
    protected void onPostExecute(QNBleApi owner, CheckStatus status) {
        if (status == CheckStatus.OK) {
            registeredMacs.add(mac);
        }
        // Stored before the callback runs, so code reached from the callback reads this task's
        // status.
        QNBleApi.lastStatus = status;
        callback.onResult(status.getCode(), status.getMsg());
    }
}
