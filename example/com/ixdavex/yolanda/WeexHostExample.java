/*
 * Drives TestModulePlugin on a Robolectric phone that reports BLE support and an enabled adapter.
 * It calls initSDK, syncUserData, startScan, stopScan, doDisconnect and sleepCalcNum in that
 * order. Each call that takes a callback gets one from page(String), which prints the method name
 * and whatever reply reaches it, so the console shows the replies in the order they arrive.
 */
package com.ixdavex.yolanda;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Plays the Weex host: loads the module on a phone with BLE and calls its JS methods in the order
 * a page does, printing each reply as it reaches the page.
 */
@RunWith(RobolectricTestRunner.class)
public class WeexHostExample {
    @Test
    public void page() {
        Application app = RuntimeEnvironment.getApplication();
        // The module runs against this phone state: BLE present and Bluetooth switched on.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The SDK's background tasks run in line, so their replies come in call order.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        TestModulePlugin module = new TestModulePlugin();
        // Weex fills this field when a page loads a module; here it is set by hand to an instance
        // on the test application.
        module.mWXSDKInstance = new WXSDKInstance(app);

        module.initSDK(page("initSDK"));
        JSONObject user = new JSONObject();
        user.put("userId", "user-1");
        user.put("gender", 1);
        user.put("birthday", "1990-05-20");
        user.put("height", 172.9);
        module.syncUserData(user, page("syncUserData"));
        module.startScan(page("startScan"));
        // stopScan takes no callback, so nothing prints for it.
        module.stopScan();
        module.doDisconnect(page("doDisconnect"));
        JSONObject numbers = new JSONObject();
        numbers.put("num1", 2);
        numbers.put("num2", 3);
        module.sleepCalcNum(numbers, page("sleepCalcNum"));
        // Runs the tasks waiting on the paused main looper, so replies posted to the main thread
        // print before the test returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Both methods print the same line, so a callback kept alive for several replies prints each
     * one, e.g. a line starting startScan -> for every reply.
     */
    private static JSCallback page(final String method) {
        return new JSCallback() {
            @Override
            public void invoke(Object data) {
                System.out.println(method + " -> " + data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                System.out.println(method + " -> " + data);
            }
        };
    }
}
