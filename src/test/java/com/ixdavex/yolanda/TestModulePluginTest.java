/*
 * Runs TestModulePlugin's JS-facing methods under Robolectric, with ScaleRig playing the scan
 * broadcasts, GATT connections and scale frames. Every reply the module sends through the page
 * callback lands in js, and last() reads the newest. setUp resets the plugin's static fields so no
 * test inherits another's state. ready() performs the init, licence and user steps most tests need
 * before scanning.
 */
package com.ixdavex.yolanda;

import static com.qn.device.out.ScaleRig.MAC;
import static com.qn.device.out.ScaleRig.OTHER_MAC;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.qingniu.scale.constant.BroadcastConst;
import com.qingniu.scale.model.BleScaleData;
import com.qn.device.constant.CheckStatus;
import com.qn.device.listener.QNScaleDataListener;
import com.qn.device.out.QNBleApi;
import com.qn.device.out.QNScaleData;
import com.qn.device.out.ScaleRig;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The module's JS methods as the Weex host calls them, down to the scale Robolectric plays.
 */
@RunWith(RobolectricTestRunner.class)
public class TestModulePluginTest {
    /**
     * One advertisement used for every scale the tests make appear.
     */
    private static final byte[] SCALE = ScaleRig.advert(100, 0);
    private ScaleRig rig;
    private TestModulePlugin module;
    private final List<JSONObject> js = new ArrayList<>();
    private final JSCallback page = new JSCallback() {
        @Override
        public void invoke(Object data) {
            // Both callback forms record the same way, so kept and one-off replies land in one
            // ordered list.
            js.add((JSONObject) data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            js.add((JSONObject) data);
        }
    };

    @Before
    public void setUp() {
        rig = new ScaleRig();
        // These statics outlive a module instance; without resetting them a test would start from
        // the previous test's connection status and timestamps.
        TestModulePlugin.initStatus = false;
        TestModulePlugin.mCurrentConStatus = -10000;
        ReflectionHelpers.setStaticField(TestModulePlugin.class, "lastTimeMillis", 0L);
        ReflectionHelpers.setStaticField(TestModulePlugin.class, "lastRetryTimeMillis", 0L);
        module = new TestModulePlugin();
        // Gives the module a Weex instance built on the rig's application.
        module.mWXSDKInstance = new WXSDKInstance(rig.app);
    }

    @After
    public void tearDown() {
        rig.stopAll();
    }

    /** initSDK behind the licence check, then the page's user: 172.9 cm, male. */
    private void ready() {
        module.initSDK(page);
        // The licence is passed after initSDK, and syncUserData must then answer 0 or the test
        // stops here.
        ScaleRig.passLicence();
        JSONObject user = new JSONObject();
        user.put("userId", "user-1");
        user.put("gender", 1);
        user.put("birthday", "1990-05-20");
        user.put("height", 172.9);
        module.syncUserData(user, page);
        assertEquals(0, last().getIntValue("code"));
        // Cleared so each test sees only the replies its own steps cause.
        js.clear();
    }

    private JSONObject last() {
        return js.get(js.size() - 1);
    }

    private void scanAndConnect() {
        module.startScan(page);
        rig.appear(MAC, SCALE);
        rig.connect(MAC);
    }

    @Test
    public void initSdkAnswersTheRefusalEachTime() {
        module.initSDK(page);
        assertEquals(CheckStatus.ERROR_FIRST_DATA_FILE_URI.getCode(), last().getIntValue("code"));
        assertEquals(CheckStatus.ERROR_FIRST_DATA_FILE_URI.getMsg(), last().getString("msg"));
        // Cleared again between the calls, as setUp does, so the second initSDK starts from the
        // same timing state; two replies show it answers each time.
        ReflectionHelpers.setStaticField(TestModulePlugin.class, "lastTimeMillis", 0L);
        module.initSDK(page);
        assertEquals(2, js.size());
        assertEquals(CheckStatus.ERROR_FIRST_DATA_FILE_URI.getCode(), last().getIntValue("code"));
    }

    @Test
    public void syncedUserIsTheOneMeasured() {
        ready();
        scanAndConnect();
        // 70 / 1.72² = 23.66, shown as 23.7; at 170 cm it would be 24.2, so the assertion tells
        // the two heights apart.
        rig.frame(MAC, 0x02, 0x1B, 0x58, 0x01, 0xF4, 0x01, 0xC2, 0x48);
        // 70 kg at 172 cm (172.9 truncated); a refused user would have fallen back to 170 cm.
        assertEquals(23.7, last().getJSONObject("data").getDoubleValue("BMI"), 0.001);
    }

    @Test
    public void startScanConnectsAndRelaysTheScale() {
        ready();
        scanAndConnect();
        // After connecting, code 100 reports the link with blestate 1.
        assertEquals(100, last().getIntValue("code"));
        assertEquals(1, last().getIntValue("blestate"));
        rig.frame(MAC, 0x01, 0x19, 0x96);
        // A frame during weighing gives code 102 with a weight, and the finished measurement gives
        // code 101 with 27 data entries.
        assertEquals(102, last().getIntValue("code"));
        assertEquals(65.5, last().getDoubleValue("weight"), 0.001);
        rig.frame(MAC, 0x02, 0x1B, 0x58, 0x01, 0xF4, 0x01, 0xC2, 0x48);
        assertEquals(101, last().getIntValue("code"));
        JSONObject data = last().getJSONObject("data");
        assertEquals(27, data.size());
        assertEquals(70.0, data.getDoubleValue("weight"), 0.001);
        assertEquals(72, data.getIntValue("heart rate"));
        rig.frame(MAC, 0x03, 0x1A, 0xA4, 0x01, 0xF4, 0x01, 0xC2, 0x48, 0x65, 0x00, 0x00, 0x00);
        // The third frame is checked through the TestPlugin log line rather than through a js
        // reply.
        assertTrue(ShadowLog.getLogsForTag("TestPlugin").stream()
                .anyMatch(log -> log.msg.equals("onReceiveScaleData: BMI  23.1")));
        // Ten seconds of main-looper time pass before code 103 is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(103, last().getIntValue("code"));
    }

    @Test
    public void aMeasurementWithoutSomeItemsStillReachesJs() {
        ready();
        scanAndConnect();
        // Reflection takes the data listener held by QNBleApi's data event receiver, so a
        // measurement can be fed in without a scale frame.
        QNScaleDataListener listener = ReflectionHelpers.getField(
                ReflectionHelpers.getField(QNBleApi.getInstance(rig.app), "dataEventReceiver"), "listener");
        QNScaleData data = new QNScaleData().convertDataWithPhysiqueCalculation(new BleScaleData());
        data.getAllItem().removeIf(item -> item.getType() == 16);
        // A null device and an empty BleScaleData are enough. 26 entries, against 27 in the full
        // run, shows one entry per remaining item.
        listener.onGetScaleData(null, data);
        assertEquals(101, last().getIntValue("code"));
        assertEquals(26, last().getJSONObject("data").size());
    }

    @Test
    public void startScanByIdConnectsOnlyThatScale() {
        ready();
        JSONObject params = new JSONObject();
        params.put("deviceId", OTHER_MAC);
        module.startScanById(params, page);
        rig.appear(MAC, SCALE);
        rig.appear(OTHER_MAC, SCALE);
        // A null gatt means no connection was attempted for that MAC.
        assertNull(rig.gatt(MAC));
        assertNotNull(rig.gatt(OTHER_MAC));
    }

    @Test
    public void stopScanStopsOnlyARunningScan() {
        ready();
        module.stopScan();
        // Stopping with no scan running sends no reply.
        assertTrue(js.isEmpty());
        module.startScan(page);
        assertEquals(1, rig.scans().size());
        module.stopScan();
        assertTrue(rig.scans().isEmpty());
    }

    @Test
    public void doDisconnectStopsTheScaleAndItsEvents() {
        ready();
        module.doDisconnect(page);
        // Before any connection, the call is refused with ERROR_ILLEGAL_ARGUMENT.
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), last().getIntValue("code"));
        scanAndConnect();
        module.doDisconnect(page);
        // 200 ms of main-looper time lets the disconnect finish before its reply and the closed
        // gatt are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(0, last().getIntValue("code"));
        assertTrue(shadowOf(rig.gatt(MAC)).isClosed());
        int replies = js.size();
        rig.frame(MAC, 0x01, 0x19, 0x96);
        // A frame after disconnecting adds no reply, so the disconnected scale's frames no longer
        // reach js.
        assertEquals(replies, js.size());
    }

    @Test
    public void lostWhileConnectingIsSearchedAgainLostAfterIsReported() {
        ready();
        module.startScan(page);
        rig.appear(MAC, SCALE);
        BluetoothGatt first = rig.gatt(MAC);
        // The first attempt drops with status 133 before the connection completes. When the scale
        // appears again a new gatt is opened, so the module connects afresh.
        shadowOf(first).getGattCallback().onConnectionStateChange(first, 133, BluetoothProfile.STATE_DISCONNECTED);
        ScaleRig.idle();
        rig.appear(MAC, SCALE);
        assertNotSame(first, rig.gatt(MAC));
        rig.connect(MAC);
        // A drop after the connection completed reaches js as code 100 with blestate 0.
        shadowOf(rig.gatt(MAC)).notifyDisconnection(MAC);
        ScaleRig.idle();
        assertEquals(100, last().getIntValue("code"));
        assertEquals(0, last().getIntValue("blestate"));
    }

    @Test
    public void connectTimeOutReachesJsAsConnectError() {
        ready();
        module.startScan(page);
        rig.appear(MAC, SCALE);
        // The scale appears but never connects; 30 s of main-looper time lets the connect timeout
        // fire, and its error code arrives as blestate.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(100, last().getIntValue("code"));
        assertEquals(BroadcastConst.ERROR_CONNECT_OUTTIME, last().getIntValue("blestate"));
    }

    @Test
    public void sleepCalcNumAdds() {
        JSONObject params = new JSONObject();
        params.put("num1", 2);
        params.put("num2", 3);
        // Needs no init: the sum comes straight back as res.
        module.sleepCalcNum(params, page);
        assertEquals("{\"res\":5}", last().toJSONString());
    }
}
