/*
 * Drives the public QNBleApi calls through Robolectric, from argument and licence checks down to a
 * scale played by ScaleRig. Each test gets a fresh ScaleRig and singleton, runs initSdk, then
 * forces the licence flag so later calls pass the init check whatever the asset holds. Every call
 * answers through one shared callback that stores only the last code, and the inner Recorder turns
 * listener callbacks into short strings in events, so a test compares one ordered list. SDK
 * callbacks posted to the main looper are seen only after ScaleRig.idle or idleFor runs it.
 */
package com.qn.device.out;

import static com.qn.device.out.ScaleRig.MAC;
import static com.qn.device.out.ScaleRig.OTHER_MAC;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.qingniu.cloud.CloudServer;
import com.qingniu.scale.config.WspUserDeleteConfig;
import com.qingniu.scale.utils.ScaleBleUtils;
import com.qn.device.bean.FileData;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNBLEState;
import com.qn.device.constant.QNUnit;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;
import com.qn.device.listener.QNBleConnectionChangeListener;
import com.qn.device.listener.QNBleDeviceDiscoveryListener;
import com.qn.device.listener.QNBleKitchenDataListener;
import com.qn.device.listener.QNResultCallback;
import com.qn.device.listener.QNScaleDataListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import qnsdk.internal.core.receiver.BluetoothStateReceiver;
import qnsdk.internal.core.util.AppConfig;

/**
 * QNBleApi's public calls, behind the licence check, down to the scale Robolectric plays.
 */
@RunWith(RobolectricTestRunner.class)
public class QNBleApiTest {
    /**
     * Fixed past birthday shared by the valid users; the future-birthday case is built separately
     * in its own test.
     */
    private static final Date BIRTHDAY = new Date(631152000000L);
    private ScaleRig rig;
    private QNBleApi api;
    /**
     * Last result code; -1 means no answer since the last reset, because real codes include 0 for
     * success.
     */
    private int code;
    /**
     * The message is dropped and each answer overwrites code, so a call that answers twice leaves
     * only its second code.
     */
    private final QNResultCallback result = (c, msg) -> code = c;
    /**
     * Written by Recorder, which as an inner class shares this list with every Recorder the test
     * makes.
     */
    private final List<String> events = new ArrayList<>();
    private final Recorder rec = new Recorder();

    @Before
    public void setUp() {
        // The rig must come first: its constructor clears the QNBleApi singleton, so getInstance
        // builds a new one bound to this test's application.
        rig = new ScaleRig();
        api = QNBleApi.getInstance(rig.app);
        // The outcome of this call is not checked; the next line opens the licence check
        // regardless.
        api.initSdk("123456789", "file:///android_asset/123456789.qn", result);
        ScaleRig.passLicence();
        // Drops setup's answer so it cannot satisfy a later assertion.
        code = -1;
    }

    @After
    public void tearDown() {
        // Stops services and scans while the Robolectric application still exists.
        rig.stopAll();
    }

    private QNBleDevice device(String mac, int type, int flags) {
        // Builds a scale from a ScaleRig advert with the given type and flags at RSSI -60; null
        // with an error code when the SDK refuses it.
        return api.buildDevice(rig.adapter.getRemoteDevice(mac), -60, ScaleRig.advert(type, flags), result);
    }

    private QNUser user() {
        // A user that passes every rule; buildUser then answers 0.
        return api.buildUser("u1", 172, "male", BIRTHDAY, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, result);
    }

    private void listen() {
        api.setDataListener(rec);
        api.setBleConnectionChangeListener(rec);
    }

    /**
     * Returns -1 when the call gives no answer before returning, which lets a test tell a delayed
     * answer from an immediate one.
     */
    private int code(Runnable call) {
        code = -1;
        call.run();
        return code;
    }

    /**
     * Advances the paused main looper clock and runs only the tasks due within that window, so
     * delays can be measured to the millisecond.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void initSdkRefusesWithoutALicenceAndStillRegisters() throws Exception {
        // A path that does not exist gives the first-data-file error, while an existing file with
        // the wrong content gives the init-file error, by path or file URI.
        assertEquals(CheckStatus.ERROR_FIRST_DATA_FILE_URI.getCode(), code(() -> api.initSdk("1", "/no/such.qn", result)));
        File garbage = new File(rig.app.getFilesDir(), "init.qn");
        Files.write(garbage.toPath(), "not an init file\n".getBytes());
        assertEquals(CheckStatus.ERROR_INIT_FILE.getCode(), code(() -> api.initSdk("1", garbage.getPath(), result)));
        assertEquals(CheckStatus.ERROR_INIT_FILE.getCode(), code(() -> api.initSdk("1", garbage.toURI(), result)));
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(),
                code(() -> api.initSdk("1", java.net.URI.create("http://host/init.qn"), result)));
        assertEquals(CheckStatus.ERROR_INIT_FILE.getCode(), code(() -> api.initSdk("1", "garbage", true, result)));
        // The app id is checked before the file: the missing "/x.qn" would otherwise give the file
        // error.
        assertEquals(CheckStatus.ERROR_INVALIDATE_APP_ID.getCode(), code(() -> api.initSdk(null, "/x.qn", result)));
        // The Bluetooth state receiver is registered even though every initSdk call above was
        // refused.
        assertTrue(shadowOf(rig.app).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.broadcastReceiver instanceof BluetoothStateReceiver));
        // With BLE unsupported, the same missing file gives the Bluetooth error, so that check
        // also comes before the file check.
        shadowOf(rig.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        assertEquals(CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED.getCode(), code(() -> api.initSdk("1", "/x.qn", result)));
    }

    @Test
    public void buildUserChecksEachRuleInOrder() {
        assertNotNull(user());
        assertEquals(0, code);
        Calendar future = Calendar.getInstance();
        future.add(Calendar.YEAR, 1);
        // Each row breaks one rule and keeps the rest valid: id, gender, birthday, athlete type,
        // shape with goal, then a double and two ints that must not be negative.
        Object[][] cases = {
                {"u1", "other", BIRTHDAY, 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0.0, 0, 0, CheckStatus.ERROR_USER_GENDER},
                {null, "male", BIRTHDAY, 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0.0, 0, 0, CheckStatus.ERROR_USER_ID_EMPTY},
                {"u1", "male", future.getTime(), 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0.0, 0, 0, CheckStatus.ERROR_USER_BIRTHDAY},
                {"u1", "male", BIRTHDAY, 2, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0.0, 0, 0, CheckStatus.ERROR_USER_ATHLETE_TYPE},
                {"u1", "male", BIRTHDAY, 0, UserShape.SHAPE_SLIM, UserGoal.POWER_OFTEN_RUN, 0.0, 0, 0, CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE},
                {"u1", "male", BIRTHDAY, 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, -1.0, 0, 0, CheckStatus.ERROR_ILLEGAL_ARGUMENT},
                {"u1", "male", BIRTHDAY, 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0.0, -1, 0, CheckStatus.ERROR_ILLEGAL_ARGUMENT},
                {"u1", "male", BIRTHDAY, 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0.0, 0, -1, CheckStatus.ERROR_ILLEGAL_ARGUMENT}};
        for (Object[] c : cases) {
            assertNull(api.buildUser((String) c[0], 172, (String) c[1], (Date) c[2], (int) c[3], (UserShape) c[4],
                    (UserGoal) c[5], (double) c[6], (int) c[7], (int) c[8], result));
            // The row is printed in the failure message so the broken rule can be found.
            assertEquals(Arrays.toString(c), ((CheckStatus) c[9]).getCode(), code);
        }
        // Clearing the licence flag makes even the valid user null with the not-initialised error.
        QNBleApi.sdkInitialized = false;
        assertNull(user());
        assertEquals(CheckStatus.ERROR_NOT_INIT_SDK.getCode(), code);
    }

    @Test
    public void buildersTakeEachTypeFromTheAdvertisement() {
        // The flags byte carries the WiFi flag, and the mode id "0001" and algorithm 3 asserted
        // below are the values ScaleRig.advert always writes.
        QNBleDevice scale = device(MAC, 100, ScaleBleUtils.FLAG_WIFI);
        assertEquals(MAC, scale.getMac());
        assertEquals("0001", scale.getModeId());
        assertTrue(scale.isSupportWifi());
        assertEquals(3, scale.getDefaultAlgorithm());
        BluetoothAdapter adapter = rig.adapter;
        // Three bytes with none of the manufacturer record advert builds, so every builder refuses
        // it as an illegal argument rather than a wrong type.
        byte[] notAScale = {2, 1, 6};
        assertNull(api.buildDevice(adapter.getRemoteDevice(MAC), -60, notAScale, result));
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), code);

        // Type 121 is accepted as a broadcast scale, while an ordinary type 100 scale is refused
        // with the device-type error.
        assertEquals(MAC, api.buildBroadcastDevice(adapter.getRemoteDevice(MAC), -60, ScaleRig.advert(121, 0), result).getMac());
        assertNull(api.buildBroadcastDevice(adapter.getRemoteDevice(MAC), -60, ScaleRig.advert(100, 0), result));
        assertEquals(CheckStatus.ERROR_DEVICE_TYPE.getCode(), code);
        assertNull(api.buildBroadcastDevice(adapter.getRemoteDevice(MAC), -60, notAScale, result));
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), code);

        // Types 101 and 123 both build kitchen scales, but only 101 reports Bluetooth.
        assertTrue(api.buildKitchenDevice(adapter.getRemoteDevice(MAC), -60, ScaleRig.advert(101, 0), result).isBluetooth());
        assertFalse(api.buildKitchenDevice(adapter.getRemoteDevice(MAC), -60, ScaleRig.advert(123, 0), result).isBluetooth());
        assertNull(api.buildKitchenDevice(adapter.getRemoteDevice(MAC), -60, ScaleRig.advert(100, 0), result));
        assertEquals(CheckStatus.ERROR_DEVICE_TYPE.getCode(), code);

        // Built from a MAC and mode id alone, without an advert; the type reported is 100.
        QNBleDevice flutter = api.buildFlutterDevice(OTHER_MAC, "0002");
        assertEquals(OTHER_MAC, flutter.getMac());
        assertEquals(100, flutter.getDeviceType());
    }

    @Test
    public void discoveryFollowsTheSavedConfig() {
        // Discovery refuses to start without a discovery listener.
        assertEquals(CheckStatus.ERROR_MISS_DISCOVERY_LISTENER.getCode(), code(() -> api.startBleDeviceDiscovery(result)));
        api.setBleDeviceDiscoveryListener(rec);
        QNConfig config = api.getConfig();
        // A 5000 ms duration saved to the config makes the scan stop itself, checked by idling
        // exactly that long.
        config.setDuration(5000);
        config.save(result);
        assertEquals(0, code(() -> api.startBleDeviceDiscovery(result)));
        // The second sighting of the same MAC is dropped because duplicates are off.
        rig.appear(MAC, ScaleRig.advert(100, 0));
        rig.appear(MAC, ScaleRig.advert(100, 0));
        // Types 121 and 123 reach the broadcast and kitchen callbacks instead of onDeviceDiscover.
        rig.appear(OTHER_MAC, ScaleRig.advert(121, 0));
        rig.appear("C4:DD:57:00:00:03", ScaleRig.advert(123, 0));
        assertEquals(Arrays.asList("start", "device " + MAC, "broadcast " + OTHER_MAC, "kitchen"), events);
        idleFor(5000);
        assertEquals("stop", events.get(events.size() - 1));

        // With duplicates allowed, both sightings of one MAC are reported.
        config.setAllowDuplicates(true);
        config.save(result);
        events.clear();
        api.startBleDeviceDiscovery(result);
        rig.appear(MAC, ScaleRig.advert(100, 0));
        rig.appear(MAC, ScaleRig.advert(100, 0));
        assertEquals(Arrays.asList("start", "device " + MAC, "device " + MAC), events);
        api.stopBleDeviceDiscovery(result);
        // Stopping is posted, so the looper must run before the scanner drops its callbacks.
        ScaleRig.idle();
        assertTrue(rig.scans().isEmpty());

        // Denying fine location blocks the scan until the config says not to check GPS.
        shadowOf(rig.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(CheckStatus.ERROR_LOCATION_PERMISSION.getCode(), code(() -> api.startBleDeviceDiscovery(result)));
        config.setNotCheckGPS(true);
        config.save(result);
        assertEquals(0, code(() -> api.startBleDeviceDiscovery(result)));
        // A disabled adapter still refuses the scan even though location checks are off.
        shadowOf(rig.adapter).setEnabled(false);
        assertEquals(CheckStatus.ERROR_BLUETOOTH_CLOSED.getCode(), code(() -> api.startBleDeviceDiscovery(result)));
    }

    @Test
    public void connectDeviceRelaysTheScaleToTheListeners() {
        QNBleDevice scale = device(MAC, 100, 0);
        // Without a data listener connectDevice refuses before any connection is opened.
        assertEquals(CheckStatus.ERROR_MISS_DATA_LISTENER.getCode(), code(() -> api.connectDevice(scale, user(), result)));
        listen();
        assertEquals(0, code(() -> api.connectDevice(scale, user(), result)));
        // ScaleRig answers the connection the SDK opened and shows the scale's service.
        rig.connect(MAC);
        rig.frame(MAC, 0x05, 0x06);
        rig.frame(MAC, 0x01, 0x19, 0x96);
        rig.frame(MAC, 0x02, 0x1B, 0x58, 0x01, 0xF4, 0x01, 0xC2, 0x48);
        rig.frame(MAC, 0x03, 0x1A, 0xA4, 0x01, 0xF4, 0x01, 0xC2, 0x48, 0x65, 0x00, 0x00, 0x00);
        rig.frame(MAC, 0x04, 0x50);
        // Connection callbacks and state codes interleave: connecting and state 2, connected and
        // state 1, services and state 6, then one event for each frame.
        assertEquals(Arrays.asList("connecting", "state 2", "connected", "state 1", "services", "state 6",
                "unsteady 65.5", "data 70.0 BMI 23.7", "stored 68.2", "battery 80"), events);
        // The new Recorder writes to the same events list, so a single battery line proves the old
        // listener was replaced rather than kept.
        api.setDataListener(new Recorder());
        events.clear();
        rig.frame(MAC, 0x04, 0x50);
        assertEquals(Arrays.asList("battery 80"), events);
    }

    @Test
    public void connectDeviceStartsTheServiceOfEachType() {
        listen();
        // Each pair is {type, flags}; every one of these starts a GATT connection.
        int[][] connected = {{100, 0}, {100, ScaleBleUtils.FLAG_EIGHT_ELECTRODES}, {100, ScaleBleUtils.FLAG_WIFI}, {140, 0}, {160, 0}};
        for (int[] type : connected) {
            QNBleDevice scale = device(MAC, type[0], type[1]);
            assertEquals(0, code(() -> api.connectDevice(scale, user(), result)));
            BluetoothGatt gatt = rig.gatt(MAC);
            assertFalse(shadowOf(gatt).isClosed());
            // Disconnecting closes the GATT at once, but the answer comes 200 ms later, so the
            // loop idles that long before the next type.
            api.disconnectDevice(scale, result);
            assertTrue(Arrays.toString(type), shadowOf(gatt).isClosed());
            idleFor(200);
        }
        // These types connect without GATT: data arrives in the advert, appended here after the
        // usual record.
        int[][] broadcast = {{120, 0}, {100, ScaleBleUtils.FLAG_SPECIAL_BROADCAST}};
        for (int[] type : broadcast) {
            QNBleDevice scale = device(OTHER_MAC, type[0], type[1]);
            assertEquals(0, code(() -> api.connectDevice(scale, user(), result)));
            // Runs the posted start-up work, and the list is cleared after it so only the advert's
            // events are compared.
            ScaleRig.idle();
            events.clear();
            rig.appear(OTHER_MAC, ScaleRig.advert(type[0], type[1], 0x01, 0x19, 0x96));
            // No GATT is ever opened for a broadcast scale.
            assertNull(rig.gatt(OTHER_MAC));
            assertEquals(Arrays.asList("connected", "state 1", "unsteady 65.5"), events);
        }
    }

    @Test
    public void wifiSettingsReachTheScaleAndItRegisters() throws Exception {
        listen();
        QNBleDevice wifiScale = device(MAC, 100, ScaleBleUtils.FLAG_WIFI);
        QNWiFiConfig wifi = new QNWiFiConfig();
        wifi.setSsid("home");
        wifi.setPwd("secret123");
        // A type 100 scale without the WiFi flag is refused as the wrong type.
        assertEquals(CheckStatus.ERROR_DEVICE_TYPE.getCode(), code(() -> api.connectDeviceSetWiFi(device(MAC, 100, 0), user(), wifi, result)));
        // Type 140 refuses these settings, yet accepts them once a serve URL is set and the WiFi
        // flag is on.
        assertEquals(CheckStatus.ERROR_WIFI_PARAMS.getCode(), code(() -> api.connectDeviceSetWiFi(device(MAC, 140, 0), user(), wifi, result)));
        assertEquals(0, code(() -> api.connectDeviceSetWiFi(wifiScale, user(), wifi, result)));
        rig.connect(MAC);
        // Only the leading byte of the SDK's first write is checked.
        assertEquals(0x10, shadowOf(rig.gatt(MAC)).getLatestWrittenBytes()[0]);
        rig.frame(MAC, 0x08, 0x01);
        // States 10 and 11 must both appear, 10 before 11, after the scale's reply frame.
        assertTrue(events.toString(), events.containsAll(Arrays.asList("state 10", "state 11")));
        assertTrue(events.indexOf("state 10") < events.indexOf("state 11"));
        wifi.setServeUrl("http://scale.example/data");
        assertEquals(0, code(() -> api.connectDeviceSetWiFi(device(MAC, 140, ScaleBleUtils.FLAG_WIFI), user(), wifi, result)));
        // An empty SSID is refused even on a scale that otherwise accepts the settings.
        wifi.setSsid("");
        assertEquals(CheckStatus.ERROR_WIFI_PARAMS.getCode(), code(() -> api.connectDeviceSetWiFi(wifiScale, user(), wifi, result)));

        CloudServer cloud = new CloudServer();
        // Points the SDK at a local CloudServer for registration.
        AppConfig.cloudUrl = cloud.getUrl();
        api.registerWiFiBleDevice(wifiScale, result);
        // Registration answers asynchronously, so the code is read only after idling.
        ScaleRig.idle();
        assertEquals(0, code);
        assertEquals(MAC, cloud.getRegistrations().get(0).getString("mac"));
        // A second registration of the same scale answers 0 at once and sends nothing, leaving one
        // registration.
        assertEquals(0, code(() -> api.registerWiFiBleDevice(wifiScale, result)));
        assertEquals(1, cloud.getRegistrations().size());
        cloud.stop();
        // With the server stopped, registering a new MAC fails with the register error after
        // idling.
        api.registerWiFiBleDevice(device(OTHER_MAC, 100, ScaleBleUtils.FLAG_WIFI), result);
        ScaleRig.idle();
        assertEquals(CheckStatus.ERROR_REGISTER_DEVICE.getCode(), code);
        assertEquals(CheckStatus.ERROR_DEVICE_TYPE.getCode(), code(() -> api.registerWiFiBleDevice(device(MAC, 140, 1), result)));
    }

    @Test
    public void connectWspDeviceChecksItsUserAndWifiRules() {
        listen();
        QNBleDevice wsp = device(MAC, 140, ScaleBleUtils.FLAG_BOW);
        QNWspConfig config = new QNWspConfig();
        // A user built with 9 in the second trailing int is refused with the WSP user-index error.
        config.setCurUser(api.buildUser("u1", 172, "male", BIRTHDAY, 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0, 9, 0, result));
        assertEquals(CheckStatus.ERROR_WSP_USER_INDEX.getCode(), code(() -> api.connectWspDevice(wsp, config, result)));
        // Registering then needs a secret, and asking for both registering and changing is an
        // illegal argument.
        config.setRegist(true);
        assertEquals(CheckStatus.ERROR_WSP_USER_SECRET.getCode(), code(() -> api.connectWspDevice(wsp, config, result)));
        config.setChange(true);
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), code(() -> api.connectWspDevice(wsp, config, result)));
        config.setRegist(false);
        // From here the user index is 1; the WiFi, OTA and key settings are added, and the short
        // key is still refused.
        config.setCurUser(api.buildUser("u1", 172, "male", BIRTHDAY, 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0, 1, 0, result));
        QNWiFiConfig wifi = new QNWiFiConfig();
        wifi.setSsid("home");
        wifi.setServeUrl("http://scale.example/data");
        config.setWifiConfig(wifi);
        config.setOtaUrl("http://scale.example/ota");
        config.setEncryption("short-key");
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), code(() -> api.connectWspDevice(wsp, config, result)));
        // A type 100 scale cannot take a WSP connection.
        assertEquals(CheckStatus.ERROR_DEVICE_TYPE.getCode(), code(() -> api.connectWspDevice(device(MAC, 100, 0), config, result)));

        config.setEncryption("0123456789abcdef");
        config.setDeleteUsers(Arrays.asList(2, 3));
        // An unparsable longitude is refused before any GATT is opened.
        config.setLongitude("east");
        config.setLatitude("30.27");
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), code(() -> api.connectWspDevice(wsp, config, result)));
        assertNull(rig.gatt(MAC));
        // A signed longitude is accepted and rewritten in the config with six decimals.
        config.setLongitude("+120.1552");
        config.setLatitude("30.27");
        assertEquals(0, code(() -> api.connectWspDevice(wsp, config, result)));
        assertEquals("120.155200", config.getLongitude());
        // The users to delete wait in the WspUserDeleteConfig singleton until the connection,
        // which then empties it.
        assertEquals(2, WspUserDeleteConfig.getInstance().getDeleteUser().size());
        rig.connect(MAC);
        assertEquals(0x10, shadowOf(rig.gatt(MAC)).getLatestWrittenBytes()[0]);
        assertTrue(WspUserDeleteConfig.getInstance().getDeleteUser().isEmpty());
        // A scale event frame reaches onScaleEventChange.
        rig.frame(MAC, 0x06, 0x00, 0x01);
        assertEquals("event 1", events.get(events.size() - 1));
    }

    @Test
    public void kitchenScaleWeighsUntilDisconnected() {
        QNBleKitchenDevice kitchen = api.buildKitchenDevice(rig.adapter.getRemoteDevice(MAC), -60, ScaleRig.advert(101, 0), result);
        // The kitchen connection also refuses without its data listener.
        assertEquals(CheckStatus.ERROR_MISS_DATA_LISTENER.getCode(), code(() -> api.connectBleKitchenDevice(kitchen, result)));
        api.setKitchenDataListener(rec);
        api.setBleKitchenDeviceConfig(new QNBleKitchenConfig());
        assertEquals(0, code(() -> api.connectBleKitchenDevice(kitchen, result)));
        rig.connect(MAC);
        rig.frame(MAC, 0x07, 0x04, 0xD2);
        // Kitchen states go 2 then 1 before the first weight.
        assertEquals(Arrays.asList("kitchen state 2", "kitchen state 1", "kitchen 123.4"), events);
        // Disconnects by MAC; the answer, GATT close and state 0 are all checked after the 200 ms
        // delay.
        api.disconnectDevice(MAC, result);
        idleFor(200);
        assertEquals(0, code);
        assertTrue(shadowOf(rig.gatt(MAC)).isClosed());
        assertEquals("kitchen state 0", events.get(events.size() - 1));
    }

    @Test
    public void protocolHandlerDecodesTheCallersBytes() {
        QNBleDevice scale = device(MAC, 100, 0);
        List<byte[]> written = new ArrayList<>();
        // The missing data listener is reported before the null writer or null device are looked
        // at.
        assertNull(api.buildProtocolHandler(scale, user(), (service, characteristic, data) -> written.add(data), result));
        assertEquals(CheckStatus.ERROR_MISS_DATA_LISTENER.getCode(), code);
        listen();
        assertNull(api.buildProtocolHandler(scale, user(), null, result));
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), code);
        assertNull(api.buildProtocolHandler(null, user(), (service, characteristic, data) -> written.add(data), result));
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), code);
        QNBleProtocolHandler handler = api.buildProtocolHandler(scale, user(), (service, characteristic, data) -> written.add(data), result);
        assertEquals(0, code);
        // prepare makes the first write through the caller's writer, and only its leading byte is
        // checked.
        handler.prepare();
        assertEquals(0x11, written.get(0)[0]);
        // onGetBleData accepts a complete frame and rejects a one-byte frame.
        assertTrue(handler.onGetBleData(new byte[]{0x01, 0x19, (byte) 0x96}));
        assertFalse(handler.onGetBleData(new byte[]{0x01}));
        // The decoded weight reaches the listener only after the looper runs.
        ScaleRig.idle();
        assertEquals(Arrays.asList("unsteady 65.5"), events);
    }

    @Test
    public void disconnectAnswersLaterAndOnlyForTheConnectedMac() {
        listen();
        api.connectDevice(device(MAC, 100, 0), user(), result);
        // A MAC other than the connected one is refused at once.
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), code(() -> api.disconnectDevice(OTHER_MAC, result)));
        code = -1;
        api.disconnectDevice(MAC, result);
        // At 199 ms there is still no answer; the 200th millisecond delivers 0.
        idleFor(199);
        assertEquals(-1, code);
        idleFor(1);
        assertEquals(0, code);
    }

    @Test
    public void generateScaleDataRefusesAnUnreadableHmac() {
        // An HMAC string that cannot be read makes generateScaleData return null.
        assertNull(api.generateScaleData(user(), "0001", 70, 500, 450, 72, "hmac", new Date()));
    }

    @Test
    public void physiqueCalculationNeedsTheInitFilesPermission() {
        // Null until the applied file data allows physique; then 27 items come back.
        assertNull(api.physiqueCalculation(user(), 0, 20, new Date()));
        FileData allowed = new FileData();
        allowed.setPhysique(true);
        AppConfig.applyFileData(allowed);
        assertEquals(27, api.physiqueCalculation(user(), 0, 20, new Date()).getAllItem().size());
    }

    @Test
    public void smallCallsGiveWhatTheirCodeSays() {
        // Converts kilograms to a pound string with one decimal and the unit suffix.
        assertEquals("144.4lb", api.convertWeightWithTargetUnit(65.5, QNUnit.WEIGHT_UNIT_LB));
        QNConfig config = api.getConfig();
        config.save(result);
        // After save, getConfig returns an equal config.
        assertEquals(config, api.getConfig());
        // The reported state follows the adapter and the BLUETOOTH permission, which is granted
        // again before the broadcasts below.
        assertEquals(QNBLEState.PoweredOn.ordinal(), api.getCurSystemBleState());
        shadowOf(rig.adapter).setEnabled(false);
        assertEquals(QNBLEState.PoweredOff.ordinal(), api.getCurSystemBleState());
        shadowOf(rig.app).denyPermissions(Manifest.permission.BLUETOOTH);
        assertEquals(QNBLEState.Unauthiorized.ordinal(), api.getCurSystemBleState());
        api.setBleStateListener(null);
        shadowOf(rig.app).grantPermissions(Manifest.permission.BLUETOOTH);

        List<QNBLEState> states = new ArrayList<>();
        api.setBleStateListener(states::add);
        // An adapter state broadcast reaches the current state listener once the looper runs.
        rig.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        ScaleRig.idle();
        assertEquals(Arrays.asList(QNBLEState.PoweredOff), states);
        // Clearing and setting the listener again keeps delivering, so both states end up in the
        // one list.
        api.setBleStateListener(null);
        api.setBleStateListener(states::add);
        rig.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        ScaleRig.idle();
        assertEquals(Arrays.asList(QNBLEState.PoweredOff, QNBLEState.PoweredOn), states);

        List<String> logs = new ArrayList<>();
        api.setLogListener(logs::add);
        // Each setter call is logged with its method name to the log listener.
        api.setBleDeviceDiscoveryListener(null);
        assertTrue(logs.get(0).contains("setBleDeviceDiscoveryListener"));

        assertEquals(0, code(() -> api.setNotificationInfo("title", "content", result)));
        // Both statics are set back to the rig's reset values so setNotificationInfo sees an
        // uninitialised SDK.
        QNBleApi.sdkInitialized = false;
        QNBleApi.lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
        assertEquals(CheckStatus.ERROR_NOT_INIT_SDK.getCode(), code(() -> api.setNotificationInfo("title", "content", result)));
    }

    /** Records what each listener hears, one line an event. */
    private class Recorder implements QNScaleDataListener, QNBleConnectionChangeListener, QNBleDeviceDiscoveryListener,
            QNBleKitchenDataListener {
        @Override
        public void onGetUnsteadyWeight(QNBleDevice device, double weight) {
            events.add("unsteady " + weight);
        }

        @Override
        public void onGetScaleData(QNBleDevice device, QNScaleData data) {
            // Items are read by position: index 1 is logged as the weight and index 2 as BMI.
            events.add("data " + data.getItem(1).getValue() + " BMI " + data.getItem(2).getValue());
        }

        @Override
        public void onGetStoredScale(QNBleDevice device, List<QNScaleStoreData> storedDataList) {
            // Only the first stored record is logged.
            events.add("stored " + storedDataList.get(0).getWeight());
        }

        @Override
        public void onGetElectric(QNBleDevice device, int electric) {
            events.add("battery " + electric);
        }

        @Override
        public void onScaleStateChange(QNBleDevice device, int status) {
            events.add("state " + status);
        }

        @Override
        public void onScaleEventChange(QNBleDevice device, int event) {
            events.add("event " + event);
        }

        @Override
        public void onConnecting(QNBleDevice device) {
            events.add("connecting");
        }

        @Override
        public void onConnected(QNBleDevice device) {
            events.add("connected");
        }

        @Override
        public void onServiceSearchComplete(QNBleDevice device) {
            events.add("services");
        }

        @Override
        public void onDisconnecting(QNBleDevice device) {
            events.add("disconnecting");
        }

        @Override
        public void onDisconnected(QNBleDevice device) {
            events.add("disconnected");
        }

        @Override
        public void onConnectError(QNBleDevice device, int errorCode) {
            events.add("error " + errorCode);
        }

        @Override
        public void onDeviceDiscover(QNBleDevice device) {
            events.add("device " + device.getMac());
        }

        @Override
        public void onStartScan() {
            events.add("start");
        }

        @Override
        public void onStopScan() {
            events.add("stop");
        }

        @Override
        public void onScanFail(int code) {
            events.add("fail " + code);
        }

        @Override
        public void onBroadcastDeviceDiscover(QNBleBroadcastDevice device) {
            events.add("broadcast " + device.getMac());
        }

        @Override
        public void onKitchenDeviceDiscover(QNBleKitchenDevice device) {
            events.add("kitchen");
        }

        @Override
        public void onGetBleKitchenWeight(QNBleKitchenDevice device, double weight) {
            events.add("kitchen " + weight);
        }

        @Override
        public void onBleKitchenConnectionState(QNBleKitchenDevice device, int state) {
            events.add("kitchen state " + state);
        }

        @Override
        public void onBleKitchenError(QNBleKitchenDevice device, int errorCode) {
            events.add("kitchen error " + errorCode);
        }
    }
}
