/*
 * Acts as the single entry point of a Bluetooth scale SDK. The initSdk overloads decode a
 * configuration file and check it against the app id and package name, which sets the static
 * sdkInitialized flag. The build methods turn scan results into device and user objects, and the
 * connect methods check their inputs, record the device and user on the broadcast receivers,
 * choose an algorithm and scale category, and start the matching scale service. Results and events
 * come back through LocalBroadcastManager receivers that the set listener methods install. Calls
 * have to follow this order: initSdk, then the listeners, then discovery, build and connect.
 */
package com.qn.device.out;

import qnsdk.internal.core.config.ConfigManager;
import qnsdk.internal.core.config.UnitConverter;
import qnsdk.internal.core.receiver.BluetoothStateReceiver;
import qnsdk.internal.core.receiver.ConnectionReceiver;
import qnsdk.internal.core.receiver.DiscoveryReceiver;
import qnsdk.internal.core.util.AppConfig;
import qnsdk.internal.core.util.AlgorithmSelector;
import qnsdk.internal.core.util.ApiAsyncTask;
import qnsdk.internal.core.util.CoordinateFormat;
import qnsdk.internal.core.util.DateUtils;
import qnsdk.internal.core.util.FileDataParser;
import qnsdk.internal.core.util.LocalFileStore;
import qnsdk.internal.core.util.RequestEncoder;
import qnsdk.internal.core.util.RequestTimeCache;
import qnsdk.internal.core.util.ScanResultFilter;
import qnsdk.internal.core.util.WeightFormatter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.kitnew.ble.utils.EncryptUtils;
import com.qingniu.heightscale.ble.HeightScaleBleService;
import com.qingniu.qnble.scanner.BleScanService;
import com.qingniu.qnble.scanner.ScanConfig;
import com.qingniu.qnble.scanner.ScanConfigManager;
import com.qingniu.qnble.scanner.ScanRecord;
import com.qingniu.qnble.scanner.ScanResult;
import com.qingniu.qnble.utils.BleUtils;
import com.qingniu.qnble.utils.QNExternalLogListener;
import com.qingniu.qnble.utils.QNExternalLogManager;
import com.qingniu.qnble.utils.QNLogUtils;
import com.qingniu.scale.config.ScaleConfigManager;
import com.qingniu.scale.config.WspUserDeleteConfig;
import com.qingniu.scale.decoder.AdvertiseStatusCallback;
import com.qingniu.scale.decoder.utils.UnitTransform;
import com.qingniu.scale.measure.ble.ScaleBleService;
import com.qingniu.scale.measure.ble.ScaleFoodietManager;
import com.qingniu.scale.measure.broadcast.QNAdvertiseManager;
import com.qingniu.scale.measure.broadcast.ScaleBroadcastService;
import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleScaleConfig;
import com.qingniu.scale.model.BleScaleData;
import com.qingniu.scale.model.BleUser;
import com.qingniu.scale.model.WSPWiFIInfo;
import com.qingniu.scale.utils.ScaleBleUtils;
import com.qingniu.scale.wsp.ble.ScaleWspBleService;
import com.qingniu.scale.wsp.model.send.VisitUser;
import com.qn.device.bean.FileData;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNAreaType;
import com.qn.device.constant.QNBLEState;
import com.qn.device.constant.QNUnit;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;
import com.qn.device.listener.QNBleConnectionChangeListener;
import com.qn.device.listener.QNBleDeviceDiscoveryListener;
import com.qn.device.listener.QNBleKitchenDataListener;
import com.qn.device.listener.QNBleProtocolDelegate;
import com.qn.device.listener.QNBleStateListener;
import com.qn.device.listener.QNLogListener;
import com.qn.device.listener.QNResultCallback;
import com.qn.device.listener.QNScaleDataListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QNBleApi implements QNUnit {
    /**
     * Static, so every instance and every call shares it. Only verifyPackageName sets it to true,
     * and checkAppIdAndPackage clears it before each check. Nearly every public entry point
     * reports ERROR_NOT_INIT_SDK and stops while it is false.
     */
    static boolean sdkInitialized;
    /**
     * Static status of the most recent check, reported through getCode and getMsg.
     * setNotificationInfo and stopBleDeviceDiscovery do not compute a status of their own: they
     * report whatever value an earlier call left here. It starts as ERROR_NOT_INIT_SDK.
     */
    static CheckStatus lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;

    /**
     * Built on the application context. disconnectByMac posts its delayed result through it, and
     * DiscoveryReceiver receives it as well.
     */
    private WeakContextHandler handler;
    private Context appContext;
    private BluetoothStateReceiver bluetoothStateReceiver;
    /**
     * Set by connectDevice, connectWspDevice and buildProtocolHandler before their algorithm
     * lookup, so it stays set even when that lookup then fails. disconnectByMac compares against
     * its mac and clears it 200 ms after stopping. stopBleDeviceDiscovery takes a different branch
     * while it is non-null.
     */
    private QNBleDevice connectedDevice;
    /**
     * Passed with connectedDevice into new receivers whenever setDataListener replaces them, so a
     * listener set after connecting still receives the current device and user.
     */
    private QNUser currentUser;
    /**
     * Created only by setDataListener. connectDevice, connectWspDevice and buildProtocolHandler
     * report ERROR_MISS_DATA_LISTENER while either this or scaleEventReceiver is null.
     */
    private DataEventReceiver dataEventReceiver;
    private ScaleEventReceiver scaleEventReceiver;
    /**
     * Created once by registerConnectionReceivers during initSdk. It also carries the Wi-Fi
     * settings that connectDeviceSetWiFi stores and that connectDevice reads back for type 140
     * devices.
     */
    private ConnectionReceiver connectionReceiver;
    /**
     * startBleDeviceDiscovery needs both this and discoveryListener. Passing null to
     * setBleDeviceDiscoveryListener drops the receiver but leaves discoveryListener as it was.
     */
    private DiscoveryReceiver discoveryReceiver;
    private QNBleDeviceDiscoveryListener discoveryListener;
    /**
     * disconnectByMac checks this first. While it is set, a disconnect stops the kitchen
     * connection whatever mac is passed.
     */
    private QNBleKitchenDevice connectedKitchenDevice;
    private KitchenEventReceiver kitchenEventReceiver;
    /**
     * Callback kept for the asynchronous file load started by the path and URI initSdk overloads.
     * InitFileTask reads it in the background and clears it in onPostExecute.
     */
    private QNResultCallback initCallback;

    /**
     * Stores a request time per id. fetchInitFile uses it to skip the network when the last saved
     * time is under 30 minutes old.
     */
    private RequestTimeCache requestCache;
    /**
     * Last Wi-Fi info built by connectWspDevice, which is the only method that writes it.
     */
    private WSPWiFIInfo wifiInfo;
    /**
     * Stored by each initSdk overload before any file is read. It is then compared with the app id
     * found in the decoded file.
     */
    private String appId;
    /**
     * Filled only by decodeFileData, by splitting the file's package list on commas. While it is
     * empty, checkAppIdAndPackage skips the package-name check.
     */
    private List<String> allowedPackages = new ArrayList<>();
    /**
     * Macs that registerWiFiBleDevice treats as already registered. A mac found here is answered
     * OK without a request. The same list is handed to WiFiRegisterTask.
     */
    private List<String> registeredMacs = new ArrayList<>();
    /**
     * The id that startBleDeviceDiscovery scans under and DiscoveryReceiver stops.
     */
    public static final String SCAN_ID = "qn-sdk-scan";

    /**
     * Keeps only application-context references, so the long-lived singleton never holds an
     * Activity. It also installs a fresh QNConfig in ConfigManager, which replaces any config held
     * there before the first getInstance call.
     */
    private QNBleApi(Context context) {
        appContext = context.getApplicationContext();
        handler = new WeakContextHandler(context.getApplicationContext());
        requestCache = RequestTimeCache.getInstance(context.getApplicationContext());
        ConfigManager.getInstance().setConfig(new QNConfig());
    }

    /**
     * The first call creates the instance. Later calls return that same object, and the context
     * they pass does not change anything.
     */
    public static QNBleApi getInstance(Context context) {
        InstanceHolder.createInstance(context.getApplicationContext());
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static QNBleApi instance;

        private static void createInstance(Context context) {
            if (instance == null) {
                instance = new QNBleApi(context);
            }
        }
    }

    /**
     * Parses the raw advertisement bytes into a ScanResult. It accepts the result only if
     * ScaleBleUtils recognises it, ScanResultFilter matches it and its scale type is 120 or 121.
     * The success path reports OK and returns early, and each failure branch falls through to the
     * single report at the end, so the callback hears exactly once. callback must not be null,
     * because every path calls it.
     */
    public QNBleBroadcastDevice buildBroadcastDevice(BluetoothDevice device, int rssi, byte[] scanRecord, QNResultCallback callback) {
        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "buildDevice--还未初始化就调用了此方法");
        } else {
            ScanRecord parsedRecord = ScanRecord.parseFromBytes(scanRecord);
            ScanResult scanResult = new ScanResult(device, parsedRecord, rssi);
            // Computed before the recognition check but read only in the type branch below. An
            // unrecognised result is rejected as an illegal argument before its type matters.
            int deviceType = ScaleBleUtils.checkScaleType(scanResult);
            if (!ScaleBleUtils.isQNScale(scanResult) || !ScanResultFilter.matches(scanResult)) {
                lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "buildBroadcastDevice--参数异常");
            } else if (deviceType == 121 || deviceType == 120) {
                QNBleBroadcastDevice broadcastDevice = new QNBleBroadcastDevice();
                broadcastDevice.buildData(appContext, scanResult);
                lastStatus = CheckStatus.OK;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return broadcastDevice;
            } else {
                lastStatus = CheckStatus.ERROR_DEVICE_TYPE;
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "buildBroadcastDevice--不是广播秤");
            }
        }
        // Shared report for the not-initialised, illegal-argument and wrong-type branches. Each of
        // them set lastStatus before reaching this point.
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        return null;
    }

    /**
     * Unlike the other builders, this one answers the callback only on failure. A successful build
     * returns the device without calling it and without changing lastStatus. A null result from
     * QNBleDevice.buildFromBroadcast is reported as malformed advertisement data.
     */
    public QNBleDevice buildDevice(BluetoothDevice device, int rssi, byte[] advertData, QNResultCallback callback) {
        if (callback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "buildDevice--callback==null");
            return null;
        } else if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "buildDevice--还未初始化就调用了此方法");
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        } else if (device != null && advertData != null) {
            QNBleDevice result = new QNBleDevice().buildFromBroadcast(device, rssi, advertData);
            if (result == null) {
                lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "buildDevice--广播数据异常");
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return null;
            }
            return result;
        } else {
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "buildDevice--参数为null");
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
    }

    /**
     * Builds a device from a mac and a product id directly. It runs no initialisation or argument
     * checks and uses no callback.
     */
    public QNBleDevice buildFlutterDevice(String macAddress, String productId) {
        return new QNBleDevice().init(macAddress, productId);
    }

    /**
     * Parses and filters the scan bytes the same way as buildBroadcastDevice, then chooses by
     * scale type: 123 builds with false as buildData's second argument, 101 builds with true, and
     * any other type is rejected with ERROR_DEVICE_TYPE. callback must be non-null on every path.
     */
    public QNBleKitchenDevice buildKitchenDevice(BluetoothDevice device, int rssi, byte[] scanRecord, QNResultCallback callback) {
        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "buildKitchenDevice--还未初始化就调用了此方法");
            return null;
        } else {
            ScanRecord parsedRecord = ScanRecord.parseFromBytes(scanRecord);
            ScanResult scanResult = new ScanResult(device, parsedRecord, rssi);
            int deviceType = ScaleBleUtils.checkScaleType(scanResult);
            if (ScaleBleUtils.isQNScale(scanResult) && ScanResultFilter.matches(scanResult)) {
                QNBleKitchenDevice kitchenDevice;
                // Example: a filtered result whose checkScaleType is 101 takes the second branch,
                // builds a QNBleKitchenDevice with true, and reports OK.
                if (deviceType == 123) {
                    kitchenDevice = new QNBleKitchenDevice();
                    kitchenDevice.buildData(scanResult, false);
                } else if (deviceType == 101) {
                    kitchenDevice = new QNBleKitchenDevice();
                    kitchenDevice.buildData(scanResult, true);
                } else {
                    QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "buildKitchenDevice--不是厨房秤");
                    lastStatus = CheckStatus.ERROR_DEVICE_TYPE;
                    callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                    return null;
                }
                lastStatus = CheckStatus.OK;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return kitchenDevice;
            } else {
                lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "buildKitchenDevice--参数异常");
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return null;
            }
        }
    }

    /**
     * Runs the same checks and algorithm choice as connectDevice but starts no service. It returns
     * a QNBleProtocolHandler built from the prepared BleScale and BleUser. The checks run in this
     * order: initialised, device with a mac, user, delegate, both data receivers, gender
     * conversion, then the shape and goal algorithm. Unlike connectDevice, a null user is rejected
     * here instead of being replaced by a default.
     */
    public QNBleProtocolHandler buildProtocolHandler(QNBleDevice device,
                                                     QNUser user,
                                                     QNBleProtocolDelegate delegate,
                                                     QNResultCallback callback) {
        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "buildProtocolHandler---------------");
        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "buildProtocolHandler------还未初始化就调用了此方法");
            return null;
        } else if (device == null || TextUtils.isEmpty(device.getMac())) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "buildProtocolHandler--device==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        } else if (user == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "buildProtocolHandler--user==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        } else if (delegate == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "buildProtocolHandler--delegate==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        } else if (dataEventReceiver == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "buildProtocolHandler--mDataEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        } else if (scaleEventReceiver == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "buildProtocolHandler--mScaleEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        } else {
            // toBleUser returns null when the user's gender cannot be converted, which is reported
            // as ERROR_USER_GENDER.
            BleUser bleUser = user.toBleUser(user);
            if (bleUser == null) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "buildProtocolHandler--qnUser中的性别设置异常");
                lastStatus = CheckStatus.ERROR_USER_GENDER;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return null;
            } else {
                // The device and user are recorded and pushed into both receivers before the
                // algorithm lookup. A later ERROR_USER_SHAPE_GOAL_TYPE therefore still leaves them
                // in place.
                connectedDevice = device;
                currentUser = user;
                if (dataEventReceiver != null) {
                    dataEventReceiver.setDevice(device);
                    dataEventReceiver.setUser(user);
                }

                if (scaleEventReceiver != null) {
                    scaleEventReceiver.setDevice(device);
                    scaleEventReceiver.setUser(user);
                }

                // The unit from QNConfig is converted to the scale's unit code and written into
                // the shared BleScaleConfig before any scale object is built. A missing config
                // falls back to unit 0.
                QNConfig config = ConfigManager.getInstance().getConfig();
                int unit = UnitConverter.toScaleUnit(config == null ? 0 : config.getUnit());
                BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
                scaleConfig.setScaleUnit(unit);
                ScaleConfigManager.getInstance().setScaleConfig(scaleConfig);
                BleScale bleScale = new BleScale();
                // select returns -1 when the shape and goal pair has no algorithm. The results 0
                // and 10 are replaced by the device's own default. Example: select gives 10 and
                // getDefaultAlgorithm gives 4, so the scale is set to algorithm 4.
                int algorithmId = AlgorithmSelector.select(user.getUserShape(), user.getUserGoal());
                if (algorithmId == -1) {
                    lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
                    callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                    QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "buildProtocolHandler--匹配算法失败:" + lastStatus.getMsg());
                    return null;
                } else {
                    if (algorithmId == 0 || algorithmId == 10) {
                        algorithmId = device.getDefaultAlgorithm();
                    }

                    bleScale.setAlgorithm(algorithmId);
                    bleScale.setMac(device.getMac());
                    // Category 130 for a device that supports Wi-Fi, 100 otherwise. No broadcast
                    // or WSP categories are chosen here, unlike connectDevice.
                    bleScale.setScaleCategory(device.isSupportWifi() ? 130 : 100);
                    bleScale.setModelId(device.getModeId());
                    lastStatus = CheckStatus.OK;
                    callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                    return new QNBleProtocolHandler(bleScale, bleUser, device, delegate, appContext);
                }
            }
        }
    }

    /**
     * Delegates with athleteType 0, clothWeight 0.0, index 0 and secret 0, so only the shape and
     * goal come from the caller.
     */
    public QNUser buildUser(String userId,
                            int height,
                            String gender,
                            Date birthDay,
                            UserShape userShape,
                            UserGoal userGoal,
                            QNResultCallback callback) {
        return buildUser(userId, height, gender, birthDay, 0, userShape, userGoal, 0.0, 0, 0, callback);
    }

    /**
     * Delegates with SHAPE_NONE and GOAL_NONE, so the algorithm lookup later falls back to the
     * device default if select gives 0 or 10.
     */
    public QNUser buildUser(String userId,
                            int height,
                            String gender,
                            Date birthDay,
                            int athleteType,
                            QNResultCallback callback) {
        return buildUser(userId, height, gender, birthDay, athleteType, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0.0, 0, 0, callback);
    }

    /**
     * The simplest form: no athlete type, shape, goal, clothes weight, index or secret.
     */
    public QNUser buildUser(String userId,
                            int height,
                            String gender,
                            Date birthDay,
                            QNResultCallback callback) {
        return buildUser(userId, height, gender, birthDay, 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0.0, 0, 0, callback);
    }

    /**
     * Adds clothWeight to the shape and goal form. index and secret are passed as 0.
     */
    public QNUser buildUser(String userId,
                            int height,
                            String gender,
                            Date birthDay,
                            int athleteType,
                            UserShape userShape,
                            UserGoal userGoal,
                            double clothWeight,
                            QNResultCallback callback) {
        return buildUser(userId, height, gender, birthDay, athleteType, userShape, userGoal, clothWeight, 0, 0, callback);
    }

    /**
     * Same as the clothWeight form with clothWeight 0.0.
     */
    public QNUser buildUser(String userId,
                            int height,
                            String gender,
                            Date birthDay,
                            int athleteType,
                            UserShape userShape,
                            UserGoal userGoal,
                            QNResultCallback callback) {
        return buildUser(userId, height, gender, birthDay, athleteType, userShape, userGoal, 0.0, 0, 0, callback);
    }

    /**
     * Passes a null QNIndicateConfig through to the full overload.
     */
    public QNUser buildUser(String userId, int height, String gender, Date birthDay, int athleteType, UserShape userShape, UserGoal userGoal, double clothWeight, int index, int secret, QNResultCallback callback) {
        return buildUser(userId, height, gender, birthDay, athleteType, userShape, userGoal, clothWeight, index, secret, null, callback);
    }

    /**
     * Checks run in this order: callback, SDK initialised, userShape, userGoal, gender, userId,
     * birthday, athleteType, shape and goal algorithm, clothWeight, index, secret. The first
     * failure reports and returns null. height and indicateConfig are passed through unchecked.
     * The success path reports OK without writing lastStatus.
     */
    public QNUser buildUser(String userId,
                            int height,
                            String gender,
                            Date birthDay,
                            int athleteType,
                            UserShape userShape,
                            UserGoal userGoal,
                            double clothWeight,
                            int index,
                            int secret,
                            QNIndicateConfig indicateConfig,
                            QNResultCallback callback) {
        // A null callback cannot be reported to, so this only logs and returns null.
        if (callback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "buildUser--callback==null");
            return null;
        } else if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "buildUser--还未初始化SDK就调用了此方法");
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        } else if (userShape == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "buildUser--userShape==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        } else if (userGoal == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "buildUser--userGoal==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        } else if (gender != null && (gender.equals("male") || gender.equals("female"))) {
            if (userId == null) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "buildUser--userId==null");
                lastStatus = CheckStatus.ERROR_USER_ID_EMPTY;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return null;
            } else if (birthDay == null) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "buildUser--birthDay==null");
                lastStatus = CheckStatus.ERROR_USER_BIRTHDAY;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return null;
            } else if (DateUtils.compareWithNow(birthDay) < 0) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "buildUser--设置birthDay异常;birthDay:" + DateUtils.format(birthDay));
                lastStatus = CheckStatus.ERROR_USER_BIRTHDAY;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return null;
            } else if (athleteType != 0 && athleteType != 1) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "buildUser--模式设置参数异常");
                lastStatus = CheckStatus.ERROR_USER_ATHLETE_TYPE;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return null;
            } else if (AlgorithmSelector.select(userShape, userGoal) == -1) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "buildUser--算法匹配失败:userShape:" + userShape.getCode() + ";userGoal:" + userGoal.getCode());
                lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return null;
            } else if (clothWeight < 0) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "buildUser--clothesWeight小于0:" + clothWeight);
                lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return null;
            } else if (index < 0) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "buildUser--index:" + index);
                lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return null;
            } else if (secret < 0) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "buildUser--secret:" + secret);
                lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return null;
            } else {
                // The QNUser keeps every argument as given, including a null indicateConfig from
                // the shorter overloads.
                QNUser user = new QNUser().init(userId, height, gender, birthDay, athleteType, userShape, userGoal, clothWeight, index, secret, indicateConfig);
                QNLogUtils.log("QNBleApi-qnsdkX-2.5.2", "构建用户:" + user);
                callback.onResult(CheckStatus.OK.getCode(), CheckStatus.OK.getMsg());
                return user;
            }
        } else {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "buildUser--设置gender异常;gender:" + gender);
            lastStatus = CheckStatus.ERROR_USER_GENDER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
    }

    /**
     * Requires a kitchen listener from setKitchenDataListener and a passing checkBleEnvironment.
     * It records the device on the receiver and starts ScaleFoodietManager with scale category
     * 101. OK means the connection attempt started, not that it succeeded.
     */
    public void connectBleKitchenDevice(QNBleKitchenDevice device, QNResultCallback callback) {
        if (callback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "connectBleKitchenDevice--callback==null");
        } else if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "connectBleKitchenDevice");
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "connectBleKitchenDevice--" + lastStatus.getMsg());
        } else if (device == null || TextUtils.isEmpty(device.getMac())) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "connectBleKitchenDevice--device==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        } else if (kitchenEventReceiver == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "connectBleKitchenDevice--mKitchenEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        } else if (!checkBleEnvironment(callback)) {
            // checkBleEnvironment has already reported the failure
        } else {
            // Kept so that disconnectByMac later takes the kitchen branch.
            connectedKitchenDevice = device;
            kitchenEventReceiver.setDevice(connectedKitchenDevice);
            BleScale scale = new BleScale();
            scale.setMac(device.getMac());
            scale.setScaleCategory(101);
            ScaleFoodietManager.getInstance(appContext).startConnect(scale);
            lastStatus = CheckStatus.OK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "connectBleKitchenDevice--蓝牙连接服务开启成功,开始连接");
        }
    }

    /**
     * device, wifiConfig and callback must be non-null, and connectionReceiver must already exist
     * (initSdk creates it). Checks run in order: a type 140 device needs a valid server URL, any
     * device needs Wi-Fi support, then the password and SSID must pass. Only then is the config
     * stored and connectDevice called.
     */
    public void connectDeviceSetWiFi(QNBleDevice device, QNUser user, QNWiFiConfig wifiConfig, QNResultCallback callback) {
        // A type 140 device is rejected when its server URL is not valid.
        if (device.getDeviceType() == 140 && !wifiConfig.checkServerVail()) {
            // Reported directly from the enum, so lastStatus keeps its previous value on this
            // branch and on the other Wi-Fi errors here.
            callback.onResult(CheckStatus.ERROR_WIFI_PARAMS.getCode(), CheckStatus.ERROR_WIFI_PARAMS.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "connectDeviceSetWiFi--参数错误，是wsp双模秤，但是wifi信息不对：" + CheckStatus.ERROR_DEVICE_TYPE.getMsg() + "  serveUrl：" + wifiConfig.getServeUrl());
        } else if (!device.isSupportWifi()) {
            callback.onResult(CheckStatus.ERROR_DEVICE_TYPE.getCode(), CheckStatus.ERROR_DEVICE_TYPE.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "connectDeviceSetWiFi--设备异常，非双模称：" + CheckStatus.ERROR_DEVICE_TYPE.getMsg());
        } else if (wifiConfig.checkPWDVail() && wifiConfig.checkSSIDVail()) {
            // Stored before connectDevice runs. connectDevice reads it back only for type 140
            // devices to build the WSP Wi-Fi info.
            connectionReceiver.setWifiConfig(wifiConfig);
            connectDevice(device, user, callback);
        } else {
            callback.onResult(CheckStatus.ERROR_WIFI_PARAMS.getCode(), CheckStatus.ERROR_WIFI_PARAMS.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "connectDeviceSetWiFi--参数错误：" + CheckStatus.ERROR_WIFI_PARAMS.getMsg());
        }

    }

    /**
     * Checks its inputs, records the device and user in every receiver, chooses an algorithm and a
     * scale category, then starts exactly one service chosen by device type. OK means the service
     * was started; the connection result arrives later through the receivers.
     */
    public void connectDevice(QNBleDevice device, QNUser user, QNResultCallback callback) {
        if (callback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "connectDevice--callback==null");
        } else if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "connectDevice还未初始化就调用了此方法");
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "connectDevice--" + lastStatus.getMsg());
        } else if (device == null || TextUtils.isEmpty(device.getMac())) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "connectDevice--device==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        } else {
            // A null user is replaced by a fixed default: id 123456789, height 170, male, birthday
            // 30 years before now, no shape or goal. Connecting without a user therefore still
            // works.
            if (user == null) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "connectDevice--qnUser==null,构建默认user");
                user = new QNUser();
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.YEAR, -30);
                user = user.init("123456789", 170, "male", cal.getTime(), 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0.0, 0, 0, null);
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "构建用户:" + user);
            }

            // Checked after the default user is built, so the log above can appear even when the
            // call then fails for a missing listener.
            if (dataEventReceiver == null) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "connectDevice--mDataEventReceiver==null");
                lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            } else if (scaleEventReceiver == null) {
                QNLogUtils.error("QNBleApi-qnsdkX-2.5.2", "connectDevice--mScaleEventReceiver==null");
                lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            } else if (!checkBleEnvironment(callback)) {
                // checkBleEnvironment has already reported the failure
            } else {
                // Same gender conversion as buildProtocolHandler. The default user's male value
                // always converts.
                BleUser bleUser = user.toBleUser(user);
                if (bleUser == null) {
                    QNLogUtils.logAndWrite("QNUser", "connectDevice--qnUser中的性别设置异常");
                    lastStatus = CheckStatus.ERROR_USER_GENDER;
                    callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                } else {
                    // Recorded before the algorithm lookup, so a later ERROR_USER_SHAPE_GOAL_TYPE
                    // leaves the device and user set.
                    connectedDevice = device;
                    currentUser = user;
                    if (connectionReceiver != null) {
                        connectionReceiver.setDevice(device);
                    }

                    if (dataEventReceiver != null) {
                        dataEventReceiver.setDevice(device);
                        dataEventReceiver.setUser(user);
                    }

                    if (scaleEventReceiver != null) {
                        scaleEventReceiver.setDevice(device);
                        scaleEventReceiver.setUser(user);
                    }

                    // The configured unit goes into the shared BleScaleConfig, which the started
                    // service reads. A null config means unit 0.
                    QNConfig config = ConfigManager.getInstance().getConfig();
                    int unit = UnitConverter.toScaleUnit(config == null ? 0 : config.getUnit());
                    BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
                    scaleConfig.setScaleUnit(unit);
                    ScaleConfigManager.getInstance().setScaleConfig(scaleConfig);
                    BleScale bleScale = new BleScale();
                    // -1 means no algorithm for the pair. 0 and 10 fall back to the device
                    // default, as in buildProtocolHandler.
                    int algorithmId = AlgorithmSelector.select(user.getUserShape(), user.getUserGoal());
                    if (algorithmId == -1) {
                        lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
                        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "connectDevice--匹配算法失败:" + lastStatus.getMsg());
                    } else {
                        if (algorithmId == 0 || algorithmId == 10) {
                            algorithmId = device.getDefaultAlgorithm();
                        }

                        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "connectDevice--使用算法:" + algorithmId);
                        bleScale.setAlgorithm(algorithmId);
                        bleScale.setMac(device.getMac());
                        bleScale.setModelId(device.getModeId());
                        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "connectDevice--秤类型:" + device.getDeviceType());
                        // Example: a type 120 device with isBroadcastEnhanced true gets 121. A
                        // device of another type that is not special broadcast but supports Wi-Fi
                        // gets 130. Eight-electrode devices get 127 only when neither of the
                        // earlier tests matched, and the rest get 100.
                        int scaleType;
                        if (device.getDeviceType() == 120) {
                            if (!device.isBroadcastEnhanced()) {
                                scaleType = 120;
                            } else {
                                scaleType = 121;
                            }
                        } else {
                            scaleType = device.isSpecialBroadcast() ? 124
                                    : device.isSupportWifi() ? 130
                                    : device.isBleEightElectro() ? 127 : 100;
                        }

                        bleScale.setScaleCategory(scaleType);
                        // Devices of type other than 120 that are not special broadcast take a
                        // connection service. Type 120 and special-broadcast devices go to the
                        // broadcast service in the else branch.
                        if (device.getDeviceType() != 120 && !device.isSpecialBroadcast()) {
                            // Type 140 overrides the category chosen above with 131 and starts the
                            // WSP service.
                            if (device.getDeviceType() == 140) {
                                // Wi-Fi details come from the config that connectDeviceSetWiFi
                                // left on connectionReceiver. The OTA url and encryption key come
                                // from a new QNWspConfig. Without a stored config, no Wi-Fi info
                                // is set.
                                QNWiFiConfig wifiConfig;
                                if (connectionReceiver != null) {
                                    wifiConfig = connectionReceiver.getWifiConfig();
                                    if (wifiConfig != null) {
                                        QNWspConfig wspConfig = new QNWspConfig();
                                        WSPWiFIInfo wspWiFIInfo = new WSPWiFIInfo();
                                        wspWiFIInfo.setWifiName(wifiConfig.getSsid());
                                        wspWiFIInfo.setWifiPassword(wifiConfig.getPwd());
                                        wspWiFIInfo.setServerUrl(wifiConfig.getServeUrl());
                                        wspWiFIInfo.setFotaUrl(wspConfig.getOtaUrl());
                                        wspWiFIInfo.setEncryptionKey(wspConfig.getEncryption());
                                        bleScale.setWspWiFIInfo(wspWiFIInfo);
                                    }
                                }

                                bleScale.setScaleCategory(131);
                                bleScale.setResistanceDisrupt(true);
                                // The algorithm is converted for WSP from the user's athlete type.
                                // Eight-electrode devices then overwrite it with 7.
                                bleUser.setAlgorithm(AlgorithmSelector.toWspAlgorithm(bleUser.getAthleteType(), algorithmId));
                                bleUser.setNeedSyncUserInfo(true);
                                bleUser.setVisitorMode(true);
                                if (device.isSupportEightElectrodes()) {
                                    bleScale.setSupportWSPEight(true);
                                    bleUser.setAlgorithm(7);
                                }

                                ScaleWspBleService.start(appContext, bleScale, bleUser);
                                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "connectDevice--开启wsp蓝牙体脂秤连接服务");
                            } else if (device.isLefuScale()) {
                                try {
                                    QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "connectDevice--开启蓝牙乐福秤连接服务,但是该版本已经屏蔽此功能");
                                } catch (Exception e) {
                                    QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "connectDevice--乐福秤连接服务不存在");
                                }
                            } else if (device.getDeviceType() == 160) {
                                HeightScaleBleService.start(appContext, bleScale, bleUser);
                                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "connectDevice--开启身高一体机连接服务");
                            } else {
                                ScaleBleService.start(appContext, bleScale, bleUser);
                                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "connectDevice--开启蓝牙体脂秤连接服务");
                            }
                        } else {
                            // notCheckPermission comes from isNotCheckGPS and is passed to
                            // ScaleBroadcastService. With no config it stays false.
                            boolean notCheckPermission = false;
                            if (config != null) {
                                notCheckPermission = config.isNotCheckGPS();
                                // Enhanced advertising starts only when the config asks for it and
                                // the API level is at least LOLLIPOP (21). The status callback
                                // ignores both success and failure.
                                if (config.isEnhanceBleBroadcast()) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "发送增强广播");
                                        QNAdvertiseManager manager = QNAdvertiseManager.getInstance(new AdvertiseStatusCallback() {
                                            @Override
                                            public void onStartSuccess() {
                                            }

                                            @Override
                                            public void onStartFailure() {
                                            }
                                        });
                                        manager.advertise(appContext, "00:00:00:00:00:00", "0000", UnitTransform.bleToBroadcast(config.getUnit()));
                                    }
                                }

                                // Changes the shared QNConfig held by ConfigManager, so every
                                // later reader sees duration 0.
                                config.setDuration(0);
                            }

                            ScaleBroadcastService.start(appContext, bleScale, bleUser, notCheckPermission);
                            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "connectDevice--开启蓝牙广播秤连接服务");
                        }

                        // Reached by every service branch, including the one that starts nothing.
                        lastStatus = CheckStatus.OK;
                        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "connectDevice--蓝牙连接服务开启成功,开始连接");
                    }
                }
            }
        }
    }

    /**
     * Connects a type 140 device through the WSP service, using QNWspConfig for user registration,
     * visitor mode, user deletion, location and Wi-Fi provisioning. Several checks further down
     * return early after reporting; of those, only the bow coordinate check sets lastStatus.
     */
    public void connectWspDevice(QNBleDevice device, QNWspConfig config, QNResultCallback callback) {
        // A null callback is only logged. Every other failure is reported to the callback.
        if (callback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "connectWspDevice--callback==null");
        } else if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "connectWspDevice--还未初始化就调用了此方法");
        } else if (device == null || TextUtils.isEmpty(device.getMac())) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "connectWspDevice--device==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        } else if (config == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "QNWspConfig--config==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        } else if (device.getDeviceType() != 140) {
            callback.onResult(CheckStatus.ERROR_DEVICE_TYPE.getCode(), CheckStatus.ERROR_DEVICE_TYPE.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "connectWspDevice--设备异常，该方法只支持wsp双模秤：" + CheckStatus.ERROR_DEVICE_TYPE.getMsg());
        } else if (config.isVisitor() || !config.isChange() || !config.isRegist()) {
            if (dataEventReceiver == null) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "connectWspDevice--mDataEventReceiver==null");
                lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            } else if (scaleEventReceiver == null) {
                QNLogUtils.error("QNBleApi-qnsdkX-2.5.2", "connectWspDevice--mScaleEventReceiver==null");
                lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            } else if (!checkBleEnvironment(callback)) {
                // checkBleEnvironment has already reported the failure
            } else {
                BleUser bleUser;
                // With no current user, a blank BleUser with index -1, key -1 and today's birthday
                // is built and copied into a QNUser through fromBleUser, so the steps below always
                // have a user.
                QNUser user = config.getCurUser();
                if (user == null) {
                    bleUser = new BleUser();
                    bleUser.setVisitorMode(false);
                    bleUser.setNeedSyncUserInfo(false);
                    bleUser.setUserIndex(-1);
                    bleUser.setUserKey(-1);
                    bleUser.setBirthday(new Date());
                    user = new QNUser();
                    user.fromBleUser(bleUser);
                    QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "connectWspDevice--未设置用户信息直接进行配网");
                } else {
                    bleUser = user.toBleUser(user);
                }

                // Coordinates are normalised only when both are non-empty and both pass
                // CoordinateFormat.isValid. An invalid value aborts with ERROR_ILLEGAL_ARGUMENT. A
                // missing value only logs and continues with the raw values.
                if (device.isSupportBow()) {
                    String longitude = config.getLongitude();
                    String latitude = config.getLatitude();
                    if (!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude)) {
                        if (CoordinateFormat.isValid(longitude) && CoordinateFormat.isValid(latitude)) {
                            config.setLongitude(CoordinateFormat.normalize(longitude));
                            config.setLatitude(CoordinateFormat.normalize(latitude));
                        } else {
                            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "connectWspDevice--bow秤QNWspConfig设置的经纬度格式不匹配");
                            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                            return;
                        }
                    } else {
                        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "connectWspDevice--bow秤QNWspConfig没有同时设置经纬度");
                    }
                }

                // From here on, device and user are recorded and pushed into the receivers. Early
                // returns further down do not undo this.
                connectedDevice = device;
                currentUser = user;
                if (connectionReceiver != null) {
                    connectionReceiver.setDevice(device);
                }

                if (dataEventReceiver != null) {
                    dataEventReceiver.setDevice(device);
                    dataEventReceiver.setUser(user);
                }

                if (scaleEventReceiver != null) {
                    scaleEventReceiver.setDevice(device);
                    scaleEventReceiver.setUser(user);
                }

                // Same unit handling as connectDevice: the unit converted from QNConfig is written
                // into the shared scale config.
                QNConfig qnConfig = ConfigManager.getInstance().getConfig();
                int unit = UnitConverter.toScaleUnit(qnConfig == null ? 0 : qnConfig.getUnit());
                BleScaleConfig bleScaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
                bleScaleConfig.setScaleUnit(unit);
                ScaleConfigManager.getInstance().setScaleConfig(bleScaleConfig);
                BleScale bleScale = new BleScale();
                // Same rule as the other connect paths: -1 fails, 0 and 10 become the device
                // default.
                int algorithm = AlgorithmSelector.select(user.getUserShape(), user.getUserGoal());
                if (algorithm == -1) {
                    lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
                    callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                    QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "connectWspDevice--匹配算法失败:" + lastStatus.getMsg());
                } else {
                    if (algorithm == 0 || algorithm == 10) {
                        algorithm = device.getDefaultAlgorithm();
                    }

                    bleScale.setAlgorithm(algorithm);
                    bleScale.setMac(device.getMac());
                    bleScale.setModelId(device.getModeId());
                    // The coordinates copied here are the normalised values when the bow branch
                    // normalised them, and otherwise whatever the config held.
                    bleScale.setResistanceDisrupt(true);
                    bleScale.setSupportBow(device.isSupportBow());
                    bleScale.setLongitude(config.getLongitude());
                    bleScale.setLatitude(config.getLatitude());
                    bleScale.setReadSN(config.isReadSN());
                    bleScale.setDelayScreenOff(config.isDelayScreenOff());
                    bleScale.setSupportWSPReadDeviceInfo(device.isSupportReadDeviceInfo());
                    QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "connectWspDevice--秤类型:" + device.getDeviceType());
                    // WSP devices always use category 131, whatever their other flags.
                    bleScale.setScaleCategory(131);
                    // The WSP algorithm is derived from the athlete type and the chosen algorithm.
                    // Eight-electrode support then overwrites it with 7.
                    bleUser.setAlgorithm(AlgorithmSelector.toWspAlgorithm(bleUser.getAthleteType(), algorithm));
                    QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "connectWspDevice--使用算法:" + algorithm + ", 转化后的wsp算法：" + bleUser.getAlgorithm());
                    if (device.isSupportEightElectrodes()) {
                        bleScale.setSupportWSPEight(true);
                        bleUser.setAlgorithm(7);
                    }

                    // Each index becomes a VisitUser in the shared WspUserDeleteConfig. An empty
                    // list leaves that singleton untouched by this call.
                    if (!config.getDeleteUsers().isEmpty()) {
                        List<VisitUser> users = new ArrayList<>();
                        for (Integer index : config.getDeleteUsers()) {
                            VisitUser visitUser = new VisitUser();
                            visitUser.setUserIndex(index);
                            users.add(visitUser);
                        }

                        WspUserDeleteConfig.getInstance().setDeleteUser(users);
                    }

                    // These user checks come after the delete list was written and the device
                    // recorded, so returning early here leaves those changes in place.
                    if (config.getCurUser() != null) {
                        // Visitor mode wins over the other flags and always asks for user info
                        // sync.
                        if (config.isVisitor()) {
                            bleUser.setVisitorMode(true);
                            bleUser.setNeedSyncUserInfo(true);
                        } else if (config.isRegist()) {
                            bleUser.setUserIndex(-1);
                            if (config.getCurUser().getSecret() < 1 || config.getCurUser().getSecret() > 9999) {
                                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "connectWspDevice--传入的用户secret错误：" + config.getCurUser().getSecret());
                                callback.onResult(CheckStatus.ERROR_WSP_USER_SECRET.getCode(), CheckStatus.ERROR_WSP_USER_SECRET.getMsg());
                                return;
                            }
                        } else if (!bleUser.isVisitorMode()) {
                            if (config.getCurUser().getIndex() < 1 || config.getCurUser().getIndex() > 8) {
                                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "connectWspDevice--QNWspConfig中传入的用户index错误：" + config.getCurUser().getIndex());
                                callback.onResult(CheckStatus.ERROR_WSP_USER_INDEX.getCode(), CheckStatus.ERROR_WSP_USER_INDEX.getMsg());
                                return;
                            }

                            if (config.isChange()) {
                                bleUser.setNeedSyncUserInfo(true);
                            }
                        }
                    }

                    // Provisioning needs a non-empty SSID, server URL, OTA URL and encryption key,
                    // and the key must be exactly 16 characters long. The password is not checked,
                    // so an empty one is passed on as given.
                    if (config.getWifiConfig() != null) {
                        if (TextUtils.isEmpty(config.getWifiConfig().getSsid())) {
                            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "connectWspDevice-wifi 配置名称为null");
                            callback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
                            return;
                        }

                        if (TextUtils.isEmpty(config.getWifiConfig().getServeUrl())) {
                            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "connectWspDevice-dataUrl 为空");
                            callback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
                            return;
                        }

                        if (TextUtils.isEmpty(config.getOtaUrl())) {
                            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "connectWspDevice-otaUrl 为空");
                            callback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
                            return;
                        }

                        if (TextUtils.isEmpty(config.getEncryption())) {
                            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "connectWspDevice-encryption 为空");
                            callback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
                            return;
                        }

                        if (config.getEncryption().length() != 16) {
                            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "connectWspDevice-encryption密钥长度错误，长度应该为16");
                            callback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
                            return;
                        }

                        // Replaces the shared wifiInfo field and attaches the same object to the
                        // scale.
                        wifiInfo = new WSPWiFIInfo();
                        wifiInfo.setEncryptionKey(config.getEncryption());
                        wifiInfo.setFotaUrl(config.getOtaUrl());
                        wifiInfo.setServerUrl(config.getWifiConfig().getServeUrl());
                        wifiInfo.setWifiPassword(config.getWifiConfig().getPwd());
                        wifiInfo.setWifiName(config.getWifiConfig().getSsid());
                        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "connectWspDevice-设置的WiFi信息为：" + wifiInfo);
                        bleScale.setWspWiFIInfo(wifiInfo);
                    } else {
                        // Without a Wi-Fi config the scale's Wi-Fi info is cleared, so the service
                        // connects without provisioning.
                        bleScale.setWspWiFIInfo(null);
                        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "connectWspDevice-配网信息为空");
                    }

                    // Runs only after every check above passed. Any early return skips starting
                    // the service but keeps the receiver state set earlier.
                    ScaleWspBleService.start(appContext, bleScale, bleUser);
                    lastStatus = CheckStatus.OK;
                    callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                    QNLogUtils.log("QNBleApi-qnsdkX-2.5.2", "connectWspDevice--蓝牙连接服务开启成功,开始连接");
                }
            }
        } else {
            // Reached when isChange and isRegist are both true and isVisitor is false.
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "connectWspDevice-isChange属性和isRegist属性，只允许其中一个为true");
            callback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
        }
    }

    /**
     * Converts the public unit code to the scale's unit code, then formats the weight in that
     * unit.
     */
    public String convertWeightWithTargetUnit(double weight, int targetUnit) {
        return WeightFormatter.format(weight, UnitConverter.toScaleUnit(targetUnit));
    }

    /**
     * Passes only the device's mac to disconnectByMac, which compares it with the connected
     * device.
     */
    public void disconnectDevice(QNBleDevice device, QNResultCallback callback) {
        if (callback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "disconnectDevice--callback==null");
        } else if (!sdkInitialized) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "disconnectDevice--未初始化就调用了此方法");
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        } else if (device == null) {
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "disconnectDevice--设置断开的设备为Null");
        } else {
            disconnectByMac(device.getMac(), callback);
        }
    }

    /**
     * An empty or null mac is rejected before disconnectByMac compares it.
     */
    public void disconnectDevice(String macAddress, QNResultCallback callback) {
        if (callback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "disconnectDevice--callback==null");
        } else if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "disconnectDevice--还未初始化就调用了此方法");
        } else if (TextUtils.isEmpty(macAddress)) {
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "设置断开的设备mac为Null");
        } else {
            disconnectByMac(macAddress, callback);
        }
    }

    /**
     * Decrypts hmac into JSON and accepts the caller's values only when they match it: weight,
     * measure time in the same form, model id, heart rate and both resistances. A null decryption,
     * a missing key or any mismatch returns null. Only then is a QNScaleStoreData filled and
     * converted.
     */
    public QNScaleData generateScaleData(QNUser user, String modelId, double weight, int resistance50, int resistance500, int heartRate, String hmac, Date measureTime) {
        QNScaleStoreData storeData = new QNScaleStoreData();
        // A null result means the hmac could not be decrypted.
        String dataJson = EncryptUtils.decrypt(hmac);
        QNLogUtils.error("dataJson=", dataJson);
        if (dataJson == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "hmac 不合法，无法进行解析");
            return null;
        }

        try {
            JSONObject object = new JSONObject(dataJson);
            String model_id = object.getString("model_id");
            double hWeight = object.getDouble("weight");
            Object hMeaureTime = object.get("measure_time");
            int hResistance_50 = object.getInt("resistance_50");
            int hResistance_500 = object.getInt("resistance_500");
            int hHeartRate = object.getInt("heart_rate");
            // Doubles are compared exactly, so 70.0 against 70.0001 counts as a mismatch.
            if (hWeight != weight) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "体重不一致,weight=" + weight + ",hWeight=" + hWeight);
                return null;
            }

            String measureTimeText;
            // The JSON may hold the time as text or as a number. A string is compared with
            // measureTime formatted as yyyy-MM-dd HH:mm:ss in the default time zone.
            if (hMeaureTime instanceof String) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                measureTimeText = format.format(measureTime);
            } else {
                // A non-string value is compared with whole seconds. Example: getTime() 1234567
                // gives the text 1234.
                measureTimeText = String.valueOf(measureTime.getTime() / 1000L);
            }

            // Both sides are compared as text ignoring case, so the numeric form must match digit
            // for digit.
            if (!String.valueOf(hMeaureTime).equalsIgnoreCase(measureTimeText)) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "上传时间不一致,measureTime=" + measureTimeText + ",hMeaureTime=" + hMeaureTime);
                return null;
            }

            // An empty model id from the JSON fails even when modelId is empty as well.
            if (TextUtils.isEmpty(model_id) || !model_id.equals(modelId)) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "服务器返回设备型号为空或者与modelId不一致,hModel_id=" + model_id + "modeId： " + modelId);
                return null;
            }

            if (hHeartRate != heartRate) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "心率不一致,heartRate=" + heartRate + ",hHeartRate=" + hHeartRate);
                return null;
            }

            // The resistances are ints, so a difference above 0.5 means any difference of 1 or
            // more rejects the data.
            if (Math.abs(resistance50 - hResistance_50) > 0.5 || Math.abs(resistance500 - hResistance_500) > 0.5) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "阻抗不一致,resistance=" + resistance50 + ",hResistance_50=" + hResistance_50);
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "阻抗不一致,secResistance=" + resistance500 + ",hResistance_500=" + hResistance_500);
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "generateScaleData 加密字符串解析错误:" + e.getMessage());
            return null;
        }

        // The device is built from the model id and the hmac string.
        QNBleDevice qnDevice = new QNBleDevice().init(modelId, hmac);
        storeData.setUser(user);
        storeData.setWeight(weight);
        // Stored values are derived from the caller's resistances and rounded half up. Example:
        // resistance50 500 and resistance500 450 give 450*3 - 500*1.5 = 600 here and 750 - 450 =
        // 300 for resistance500.
        storeData.setResistance50(new BigDecimal(String.valueOf(resistance500 * 3 - resistance50 * 1.5)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
        storeData.setResistance500(new BigDecimal(String.valueOf(resistance50 * 1.5 - resistance500)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
        storeData.setHeartRate(heartRate);
        storeData.setDevice(qnDevice);
        return storeData.generateScaleData();
    }


    /**
     * Returns a new, unregistered QNConfig when none is set, so changes made to that object are
     * not seen by ConfigManager.
     */
    public QNConfig getConfig() {
        QNConfig config = ConfigManager.getInstance().getConfig();
        return config == null ? new QNConfig() : config;
    }

    /**
     * Returns the ordinal of a QNBLEState, not the enum itself. The checks run in order: BLE
     * support, then the BLUETOOTH permission, then the adapter state.
     */
    public int getCurSystemBleState() {
        if (!BleUtils.isSupportBLE(appContext)) {
            return QNBLEState.Unsupported.ordinal();
        } else if (!BleUtils.hasPermission(appContext, "android.permission.BLUETOOTH")) {
            return QNBLEState.Unauthiorized.ordinal();
        } else {
            BluetoothAdapter adapter = BleUtils.getBluetoothAdapter(appContext);
            int state = adapter.getState();
            if (state == BluetoothAdapter.STATE_ON) {
                return QNBLEState.PoweredOn.ordinal();
            } else {
                // Only STATE_ON and STATE_OFF map directly. States in between, such as turning on,
                // give Unknown.
                return state == BluetoothAdapter.STATE_OFF ? QNBLEState.PoweredOff.ordinal() : QNBLEState.Unknown.ordinal();
            }
        }
    }

    /**
     * Checks callback, appId, path and BLE support, stores appId, then reads and verifies the file
     * through InitFileTask. The init result reaches the callback later from that task.
     * registerConnectionReceivers runs right away, even when scheduling the task threw.
     */
    public void initSdk(String appId, String path, QNResultCallback callback) {
        if (callback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "initSdk--callback为null");
        } else if (appId == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "initSdk--appId为null");
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        } else if (path == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "initSdk--firstDataFile为null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        } else if (!BleUtils.isSupportBLE(appContext)) {
            lastStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "initSdk--手机设备不支持蓝牙BLE");
        } else {
            this.appId = appId;

            try {
                initCallback = callback;
                // isLocal is false on this path, so decodeFileData always checks the file's app id
                // and package list and may then call fetchInitFile.
                new InitFileTask(this).execute(new String[]{path});
            } catch (Exception e) {
                e.printStackTrace();
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "读取文件数据异常：" + e.toString());
                lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            }

            // Outside the try, so receivers are registered even after the catch has reported
            // ERROR_ILLEGAL_ARGUMENT.
            registerConnectionReceivers();
        }
    }

    /**
     * Same flow as the path overload, except that the URI is first turned into a file path.
     */
    public void initSdk(String appId, URI uri, QNResultCallback callback) {
        if (callback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "initSdk--callback为null");
        } else if (appId == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "initSdk--appId为null");
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        } else if (uri == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "initSdk--uri为null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        } else if (!BleUtils.isSupportBLE(appContext)) {
            lastStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.error("QNBleApi-qnsdkX-2.5.2", "initSdk--手机设备不支持蓝牙BLE");
        } else {
            this.appId = appId;

            try {
                // new File(uri) throws IllegalArgumentException for a URI that is not an absolute
                // file URI. The catch reports that as ERROR_ILLEGAL_ARGUMENT.
                String path = (new File(uri)).getAbsolutePath();
                initCallback = callback;
                new InitFileTask(this).execute(new String[]{path});
            } catch (Exception e) {
                e.printStackTrace();
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "uri异常：" + e.toString());
                lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            }

            registerConnectionReceivers();
        }
    }

    /**
     * Runs synchronously on the calling thread: decrypts the given text, checks the app id and
     * package list, applies the file to AppConfig and verifies. Unlike decodeFileData, it does not
     * refill allowedPackages, so checkAppIdAndPackage uses whatever list an earlier decode left,
     * or none.
     */
    public void initSdk(String appId, String content, boolean isLocal, QNResultCallback callback) {
        if (callback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "initSdk--callback为null");
        } else if (appId == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "initSdk--appId为null");
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        } else if (TextUtils.isEmpty(content)) {
            QNLogUtils.error("QNBleApi-qnsdkX-2.5.2", "initSdk--fileContent为null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        } else if (!BleUtils.isSupportBLE(appContext)) {
            lastStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "initSdk--手机设备不支持蓝牙BLE");
        } else {
            // Stored before decryption, so a failed decode still leaves this appId and callback in
            // place.
            this.appId = appId;
            initCallback = callback;
            // The regex removes every line feed. trim then strips whitespace at both ends,
            // including a trailing carriage return.
            String fileContent = content.replaceAll("\\n", "").trim();
            String dataString = EncryptUtils.decrypt(fileContent);
            QNLogUtils.log("QNBleApi-qnsdkX-2.5.2", "decodeFileData：" + dataString);
            // A null FileData means the decrypted text could not be parsed, which is reported as
            // ERROR_INIT_FILE.
            FileData fileData = FileDataParser.parse(dataString);
            if (fileData == null) {
                lastStatus = CheckStatus.ERROR_INIT_FILE;
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "decodeFileData--解析出来的数据异常：" + dataString);
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            } else if (!appId.equalsIgnoreCase(fileData.getAppId())) {
                lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "decodeFileData--APPID异常：" + fileData.getAppId());
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            } else if (!TextUtils.isEmpty(fileData.getPackageNameArray())
                    && !fileData.getPackageNameArray().contains(appContext.getPackageName())) {
                // An empty or null package list in the file skips this check.
                lastStatus = CheckStatus.ERROR_PACKAGE_NAME;
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "decodeFileData--包名异常：");
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            } else {
                // AppConfig must hold the file's values before verifyPackageName runs, because
                // checkAppIdAndPackage reads AppConfig.appId.
                AppConfig.applyFileData(fileData);
                verifyPackageName(callback);
                registerConnectionReceivers();
            }
        }
    }

    /**
     * Registers each of the two receivers that isn't registered yet; the ones already there, and
     * their listeners, stay.
     */
    private void registerConnectionReceivers() {
        // Created only once. The five connection actions are in-app broadcasts, so they go through
        // LocalBroadcastManager.
        if (connectionReceiver == null) {
            connectionReceiver = new ConnectionReceiver();
            IntentFilter connectionIntentFilter = new IntentFilter();
            connectionIntentFilter.addAction("com.qingniu.ble.BROADCAST_CONNECTION_STATE");
            connectionIntentFilter.addAction("com.qingniu.ble.BROADCAST_ERROR");
            connectionIntentFilter.addAction("com.qingniu.ble.BROADCAST_SERVICES_DISCOVERED");
            connectionIntentFilter.addAction("com.qingniu.ble.DEVICE_READY");
            connectionIntentFilter.addAction("com.qingniu.ble.BROADCAST_CONNECT_OUTTIME");
            LocalBroadcastManager.getInstance(appContext).registerReceiver(connectionReceiver, connectionIntentFilter);
        }
        // The adapter's STATE_CHANGED is a system broadcast, which LocalBroadcastManager never
        // delivers, so this receiver is registered on the context instead.
        if (bluetoothStateReceiver == null) {
            bluetoothStateReceiver = new BluetoothStateReceiver();
            IntentFilter btStateFilter = new IntentFilter();
            btStateFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
            appContext.registerReceiver(bluetoothStateReceiver, btStateFilter);
        }
    }

    /**
     * Works only when AppConfig allows physique calculation, and returns null otherwise. user must
     * be non-null and must convert through toBleUser. bodyFat is stored as the scale data's
     * weight. The first argument of initWithAthlete is 8 for the Asia area code and 1 for any
     * other code.
     */
    public QNScaleData physiqueCalculation(QNUser user, int countryCode, double bodyFat, Date measureTime) {
        if (!AppConfig.isPhysiqueSupported()) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "当前配置不支持体质推算");
            return null;
        } else {
            BleUser bleUser = user.toBleUser(user);
            BleScaleData scaleData = new BleScaleData();
            scaleData.setWeight(bodyFat);
            scaleData.setMeasureTime(measureTime);
            scaleData.initWithAthlete(countryCode == QNAreaType.AreaTypeAsia.getCode()
                    ? 8
                    : 1, bleUser.getHeight(), bleUser.calcAge(), bleUser.getGender(), bleUser.getAthleteType());
            return new QNScaleData().convertDataWithPhysiqueCalculation(scaleData);
        }
    }

    /**
     * device and callback must be non-null. Type 140 devices are refused. Only type 100 devices
     * with Wi-Fi support continue. A mac already in registeredMacs reports OK without a request,
     * and any other mac starts WiFiRegisterTask with appId, mac and model id. This method does not
     * check sdkInitialized.
     */
    public void registerWiFiBleDevice(QNBleDevice device, QNResultCallback callback) {
        if (device.getDeviceType() == 140) {
            callback.onResult(CheckStatus.ERROR_DEVICE_TYPE.getCode(), CheckStatus.ERROR_DEVICE_TYPE.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "connectDeviceSetWiFi--设备异常，该方法不支持wsp双模秤：" + CheckStatus.ERROR_DEVICE_TYPE.getMsg());
        } else if (device.getDeviceType() == 100 && device.isSupportWifi()) {
            if (registeredMacs.size() > 0 && registeredMacs.contains(device.getMac())) {
                lastStatus = CheckStatus.OK;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            } else {
                try {
                    // The task's result reaches the callback from the task. Only an exception
                    // while scheduling it is reported here, as ERROR_REGISTER_DEVICE.
                    new WiFiRegisterTask(this, callback, registeredMacs).execute(appId, device.getMac(), device.getModeId());
                } catch (Exception e) {
                    e.printStackTrace();
                    QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "registerWiFiBleDevice--注册请求异常：" + e.toString());
                    lastStatus = CheckStatus.ERROR_REGISTER_DEVICE;
                    callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                }
            }
        } else {
            callback.onResult(CheckStatus.ERROR_DEVICE_TYPE.getCode(), CheckStatus.ERROR_DEVICE_TYPE.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "registerWiFiBleDevice--设备异常，非双模称：" + CheckStatus.ERROR_DEVICE_TYPE.getMsg());
        }
    }

    /**
     * Needs BLE support, an initialised SDK and a non-null listener. Each failure only logs, so a
     * null listener leaves the previous one attached.
     */
    public void setBleConnectionChangeListener(QNBleConnectionChangeListener listener) {
        if (!BleUtils.isSupportBLE(appContext)) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "setBleConnectionChangeListener--手机设备不支持蓝牙BLE");
        } else if (!sdkInitialized) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "setBleConnectionChangeListener--还未初始化就调用了此方法");
        } else if (listener == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "setBleConnectionChangeListener--listener==null");
        } else {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "setBleConnectionChangeListener--设置连接状态监听");
            // Without a connectionReceiver (initSdk creates it) the listener is silently dropped.
            // The receiver also gets the current device, so a listener set after connecting
            // reports for it.
            if (connectionReceiver != null) {
                connectionReceiver.setListener(listener);
                connectionReceiver.setDevice(connectedDevice);
            }

        }
    }

    /**
     * A null listener stops and unregisters the current receiver. A non-null one replaces the
     * receiver with a new one built for that listener. Unregister exceptions are caught so that
     * replacement can continue.
     */
    public void setBleDeviceDiscoveryListener(QNBleDeviceDiscoveryListener discoverListener) {
        if (discoverListener == null) {
            if (discoveryReceiver != null) {
                discoveryReceiver.stop();

                try {
                    LocalBroadcastManager.getInstance(appContext).unregisterReceiver(discoveryReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                discoveryReceiver = null;
            }

            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "setBleDeviceDiscoveryListener--设置扫描监听QNBleDeviceDiscoveryListener为null");
        } else {
            if (discoveryReceiver != null) {
                try {
                    LocalBroadcastManager.getInstance(appContext).unregisterReceiver(discoveryReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Each call creates a new receiver. The old one was unregistered first so that events
            // are not delivered twice.
            discoveryListener = discoverListener;
            discoveryReceiver = new DiscoveryReceiver(discoverListener, handler, appContext);
            IntentFilter discoveryIntentFilter = new IntentFilter();
            discoveryIntentFilter.addAction("action_device_appear");
            discoveryIntentFilter.addAction("action_start_scan");
            discoveryIntentFilter.addAction("action_stop_scan");
            discoveryIntentFilter.addAction("action_scan_fail");
            LocalBroadcastManager.getInstance(appContext).registerReceiver(discoveryReceiver, discoveryIntentFilter);
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "setBleDeviceDiscoveryListener--设置扫描监听QNBleDeviceDiscoveryListener成功");
        }
    }

    /**
     * Replaces the shared kitchen configuration in KitchenConfigManager. Nothing else in this
     * class reads it.
     */
    public void setBleKitchenDeviceConfig(QNBleKitchenConfig config) {
        KitchenConfigManager.getInstance().setConfig(config);
    }

    /**
     * Unsupported hardware or a missing BLUETOOTH permission is reported to the listener at once,
     * without registering anything. A null listener unregisters the system receiver. A non-null
     * listener re-registers the receivers if needed and attaches itself.
     */
    public void setBleStateListener(QNBleStateListener listener) {
        if (!BleUtils.isSupportBLE(appContext)) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "setBleStateListener--手机设备不支持蓝牙BLE");
            if (listener != null) {
                listener.onBleSystemState(QNBLEState.Unsupported);
            }
        } else if (!BleUtils.hasPermission(appContext, "android.permission.BLUETOOTH")) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "setBleStateListener--手机未打开蓝牙权限");
            if (listener != null) {
                listener.onBleSystemState(QNBLEState.Unauthiorized);
            }
        } else if (listener == null) {
            // Unregistered from appContext because registerConnectionReceivers registered it there
            // and not with LocalBroadcastManager.
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "setBleStateListener--listener==null");
            if (bluetoothStateReceiver != null) {
                appContext.unregisterReceiver(bluetoothStateReceiver);
                bluetoothStateReceiver = null;
            }

        } else {
            // registerConnectionReceivers creates bluetoothStateReceiver when it is null, so the
            // next line can attach the listener.
            if (bluetoothStateReceiver == null) {
                registerConnectionReceivers();
            }
            bluetoothStateReceiver.setListener(listener);
        }
    }

    /**
     * null unregisters and drops both receivers, which makes later connect calls fail with
     * ERROR_MISS_DATA_LISTENER. A non-null listener replaces both receivers with new ones for the
     * current device and user.
     */
    public void setDataListener(QNScaleDataListener listener) {
        if (!BleUtils.isSupportBLE(appContext)) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "setDataListener--手机设备不支持蓝牙BLE");
        } else if (listener == null) {
            // Dropping both receivers makes later connect calls fail until a new listener is set.
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "setDataListener--listener==null");
            if (dataEventReceiver != null) {
                LocalBroadcastManager.getInstance(appContext).unregisterReceiver(dataEventReceiver);
                dataEventReceiver = null;
            }

            if (scaleEventReceiver != null) {
                LocalBroadcastManager.getInstance(appContext).unregisterReceiver(scaleEventReceiver);
                scaleEventReceiver = null;
            }

        } else {
            // Old receivers are unregistered before the new ones are created, so each broadcast
            // reaches only one data receiver and one scale receiver.
            if (dataEventReceiver != null) {
                LocalBroadcastManager.getInstance(appContext).unregisterReceiver(dataEventReceiver);
            }
            if (scaleEventReceiver != null) {
                LocalBroadcastManager.getInstance(appContext).unregisterReceiver(scaleEventReceiver);
            }
            QNLogUtils.log("QNBleApi-qnsdkX-2.5.2", "setDataListener--设置蓝牙数据监听");
            // Built with the current device and user, so a listener installed after connecting
            // keeps that context. Each register helper reads its field, so the field must be
            // assigned before the matching register call.
            dataEventReceiver = new DataEventReceiver(connectedDevice, currentUser, listener);
            registerDataReceivers();
            QNLogUtils.log("QNBleApi-qnsdkX-2.5.2", "setDataListener--设置秤事件监听");
            scaleEventReceiver = new ScaleEventReceiver(connectedDevice, currentUser, listener);
            registerScaleReceivers();
        }
    }

    /**
     * A null listener unregisters and drops the kitchen receiver. A non-null listener creates and
     * registers a new one for the food scale data, connection state and error actions.
     */
    public void setKitchenDataListener(QNBleKitchenDataListener listener) {
        if (!BleUtils.isSupportBLE(appContext)) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "setKitchenDataListener--手机设备不支持蓝牙BLE");
        } else if (listener == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "setKitchenDataListener--listener==null");
            if (kitchenEventReceiver != null) {
                LocalBroadcastManager.getInstance(appContext).unregisterReceiver(kitchenEventReceiver);
                kitchenEventReceiver = null;
            }

        } else {
            // connectBleKitchenDevice needs this receiver to exist before it starts a connection.
            QNLogUtils.log("QNBleApi-qnsdkX-2.5.2", "setKitchenDataListener--设置蓝牙数据监听");
            kitchenEventReceiver = new KitchenEventReceiver(listener);
            IntentFilter dataFilter = new IntentFilter("com.qingniu.scale.constant.BROADCAST_GET_FOOD_SCALE_DATA");
            dataFilter.addAction("com.qingniu.ble.BROADCAST_CONNECTION_STATE");
            dataFilter.addAction("com.qingniu.ble.BROADCAST_ERROR");
            LocalBroadcastManager.getInstance(appContext).registerReceiver(kitchenEventReceiver, dataFilter);
        }
    }

    /**
     * A null listener is accepted: the wrapper is still installed and drops every log line.
     * maxFileSave always returns 1.
     */
    public void setLogListener(final QNLogListener listener) {
        QNExternalLogManager.getInstance().setQnExternalLogListener(new QNExternalLogListener() {
            @Override
            public void onExternalLog(String log) {
                if (listener != null) {
                    listener.onLog(log);
                }

            }

            // A fixed value returned to QNExternalLogManager on every call.
            @Override
            public int maxFileSave() {
                return 1;
            }
        });
    }

    /**
     * Before initialisation it reports the stored lastStatus without changing it. Afterwards it
     * sets and reports OK.
     */
    public void setNotificationInfo(String title, String content, QNResultCallback callback) {
        if (callback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "setNotificationInfo--callback==null");
        } else if (!sdkInitialized) {
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "setNotificationInfo--" + lastStatus.getMsg());
        } else {
            lastStatus = CheckStatus.OK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        }
    }

    /**
     * Needs an initialised SDK, both discovery fields from setBleDeviceDiscoveryListener, and a
     * passing checkBleEnvironment. Scanning runs under SCAN_ID. OK means the scan service was
     * asked to start, not that devices were found.
     */
    public void startBleDeviceDiscovery(QNResultCallback callback) {
        if (callback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "startBleDeviceDiscovery--callback为null");
        } else if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "startBleDeviceDiscovery还未初始化就调用了此方法");
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        } else if (discoveryListener != null && discoveryReceiver != null) {
            // checkBleEnvironment has already reported its own failure to the callback. This
            // branch only adds a log line.
            if (!checkBleEnvironment(callback)) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "startBleDeviceDiscovery--蓝牙检测未通过，未开启扫描");
            } else {
                QNConfig config = ConfigManager.getInstance().getConfig();
                boolean notCheckPermission = false;
                if (config != null) {
                    notCheckPermission = config.isNotCheckGPS();
                    // Enhanced advertising is sent only when configured and the API level is at
                    // least LOLLIPOP (21). stopBleDeviceDiscovery stops it again under the same
                    // condition.
                    if (config.isEnhanceBleBroadcast() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "发送增强广播");
                        QNAdvertiseManager manager = QNAdvertiseManager.getInstance(new AdvertiseStatusCallback() {
                            @Override
                            public void onStartSuccess() {
                            }

                            @Override
                            public void onStartFailure() {
                            }
                        });
                        manager.advertise(appContext, "00:00:00:00:00:00", "0000", UnitTransform.bleToBroadcast(config.getUnit()));
                    }
                }

                // The overload with the flag is used only when GPS checks are disabled. Otherwise
                // the two-argument form is called.
                if (notCheckPermission) {
                    BleScanService.startScan(appContext, SCAN_ID, notCheckPermission);
                } else {
                    BleScanService.startScan(appContext, SCAN_ID);
                }

                QNLogUtils.log("QNBleApi-qnsdkX-2.5.2", "startBleDeviceDiscovery--开始蓝牙扫描");
                lastStatus = CheckStatus.OK;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            }
        } else {
            lastStatus = CheckStatus.ERROR_MISS_DISCOVERY_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "startBleDeviceDiscovery--但是没有设置扫描监听");
        }
    }

    /**
     * Stops enhanced advertising first when it is configured. While a device is connected,
     * discoveryReceiver.stop is not called. Only when a discovery listener exists and the device
     * type is 124, 121, 120 or 123 is onStopScan called and the callback given lastStatus, and in
     * that branch callback must be non-null.
     */
    public void stopBleDeviceDiscovery(QNResultCallback callback) {
        QNConfig config = ConfigManager.getInstance().getConfig();
        if (config != null && config.isEnhanceBleBroadcast() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            QNAdvertiseManager.getInstance(new AdvertiseStatusCallback() {
                @Override
                public void onStartSuccess() {
                }

                @Override
                public void onStartFailure() {
                }
            }).stop(appContext);
        }

        if (connectedDevice != null) {
            if (discoveryListener != null && (connectedDevice.getDeviceType() == 124 || connectedDevice.getDeviceType() == 121 || connectedDevice.getDeviceType() == 120 || connectedDevice.getDeviceType() == 123)) {
                discoveryListener.onStopScan();
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            }

        } else {
            // With no connected device, the receiver stops the scan and the callback, if there is
            // one, gets the stored lastStatus.
            if (discoveryReceiver != null) {
                discoveryReceiver.stop();
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "stopBleDeviceDiscovery--停止蓝牙扫描");
            }

            if (callback == null) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "stopBleDeviceDiscovery--callback==null");
            } else {
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            }

        }
    }

    /**
     * Registers scaleEventReceiver for connection state and for the user register, delete, visit,
     * sync-complete and bow actions. The caller must have assigned the field just before calling
     * this.
     */
    private void registerScaleReceivers() {
        IntentFilter scaleReceiverFilter = new IntentFilter();
        scaleReceiverFilter.addAction("com.qingniu.ble.BROADCAST_CONNECTION_STATE");
        scaleReceiverFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_USER_REGISTER_DATA");
        scaleReceiverFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_USER_DELETE_DATA");
        scaleReceiverFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_USER_DEFINED_DELETE_DATA");
        scaleReceiverFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_USER_VISIT_DATA");
        scaleReceiverFilter.addAction("com.qingniu.scale.constant.BROADCAST_ON_SYNC_USER_INFO_COMPLETE");
        scaleReceiverFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_WSP_BOW_LOCATION");
        scaleReceiverFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_WSP_BOW_SN");
        LocalBroadcastManager.getInstance(appContext).registerReceiver(scaleEventReceiver, scaleReceiverFilter);
    }

    /**
     * Registers dataEventReceiver for connection state, real-time weight and data, stored data and
     * battery broadcasts. Connection state therefore reaches both this receiver and the scale
     * receiver.
     */
    private void registerDataReceivers() {
        IntentFilter dataFilter = new IntentFilter();
        dataFilter.addAction("com.qingniu.ble.BROADCAST_CONNECTION_STATE");
        dataFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_REAL_TIME_WEIGHT");
        dataFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_REAL_TIME_DATA");
        dataFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_STORE_DATA");
        dataFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_BATTERY_DATA");
        LocalBroadcastManager.getInstance(appContext).registerReceiver(dataEventReceiver, dataFilter);
    }

    /**
     * Checks in order that BLE is supported, that the adapter is on, and, unless isNotCheckGPS is
     * set, that the app holds location permission. The first failure sets lastStatus, reports it
     * and returns false. Location services being off only logs and still returns true.
     */
    private boolean checkBleEnvironment(QNResultCallback callback) {
        if (!BleUtils.isSupportBLE(appContext)) {
            lastStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "checkBle--不支持蓝牙BLE");
            return false;
        } else if (!BleUtils.isEnable(appContext)) {
            lastStatus = CheckStatus.ERROR_BLUETOOTH_CLOSED;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "checkBle--没有开启蓝牙");
            return false;
        } else {
            boolean skipNotify = false;
            QNConfig config = ConfigManager.getInstance().getConfig();
            if (config != null) {
                skipNotify = config.isNotCheckGPS();
            }

            // With GPS checks disabled, the location permission and location service checks are
            // both skipped.
            if (skipNotify) {
                return true;
            } else if (!BleUtils.hasLocationPermission(appContext)) {
                lastStatus = CheckStatus.ERROR_LOCATION_PERMISSION;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "checkBle--没有定位权限");
                return false;
            } else {
                if (!BleUtils.isLocationOpen(appContext)) {
                    QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "checkBle--没有开启定位功能，可能导致扫描不到设备");
                }

                return true;
            }
        }
    }

    /**
     * Runs checkAppIdAndPackage and copies its outcome into sdkInitialized. On success it also
     * installs a default ScanConfig. Either way the callback, if non-null, gets lastStatus.
     */
    private void verifyPackageName(QNResultCallback callback) {
        checkAppIdAndPackage(appId);
        if (lastStatus.equals(CheckStatus.OK)) {
            // Installed only on success, so the scanner keeps its earlier config after a failed
            // check.
            ScanConfigManager.getInstance().setConfig(ScanConfig.builder().build());
            sdkInitialized = true;
            if (callback != null) {
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            }
            QNLogUtils.log("QNBleApi-qnsdkX-2.5.2", "包名校验成功");
        } else {
            sdkInitialized = false;
            if (callback != null) {
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            }
            QNLogUtils.log("QNBleApi-qnsdkX-2.5.2", "包名校验失败：" + lastStatus.getMsg());
        }
    }

    /**
     * Skips the network when the last saved request for uniqueId is under 30 minutes old.
     * Otherwise it fetches, decrypts and saves the file, then re-reads it from local storage with
     * isLocal true. Failures fall back to the local file when there is one, and to a plain
     * re-check of the current AppConfig when there is none.
     */
    private void fetchInitFile(String uniqueId, QNResultCallback callback) {
        // A missing entry defaults to 0, so the elapsed time equals the current epoch time and is
        // far above the limit. Example: a request saved 10 minutes ago gives 600000 ms, below
        // 1800000 ms (30 minutes), so the local file is reused.
        long exitTime = System.currentTimeMillis() - requestCache.getRequestTime(uniqueId, 0L);
        if (exitTime < 1800000L) {
            loadInitFile(LocalFileStore.getFilePath(appContext), true, callback);
        } else {
            try {
                // The returned string is treated as the server's encrypted reply. It is decrypted
                // and then also written to disk unchanged.
                String httpResult = RequestEncoder.encode(uniqueId);
                String decodeResult = EncryptUtils.decrypt(httpResult);
                QNLogUtils.companyLog("QNBleApi-qnsdkX-2.5.2", "请求结果:", decodeResult);
                String serverCode = (new JSONObject(decodeResult)).getString("code");
                // Code 50000 reports ERROR_INVALIDATE_APP_ID and returns, leaving the local file
                // and the saved time untouched.
                if (serverCode.equalsIgnoreCase("50000")) {
                    lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
                    callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                    return;
                }

                // Code 20001 throws into the catch below, which falls back to the local file.
                if (serverCode.equalsIgnoreCase("20001")) {
                    QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "请求服务器数据时，服务器提示频繁");
                    throw new Exception("请求服务器数据时，服务器提示频繁");
                }

                // The time is saved before the file write, so even when the write fails, a call
                // within the next 30 minutes reads the local file instead of requesting again.
                requestCache.saveRequestTime(uniqueId, System.currentTimeMillis());
                if (!LocalFileStore.writeFile(appContext, httpResult)) {
                    QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "写文件到本地时出错");
                    throw new Exception("写文件到本地时出错");
                }

                loadInitFile(LocalFileStore.getFilePath(appContext), true, callback);
            } catch (Exception e) {
                e.printStackTrace();
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "请求异常" + e.getLocalizedMessage());
                // With no stored file, verifyPackageName re-checks whatever AppConfig already
                // holds from the first decode.
                if (!LocalFileStore.hasLocalFile(appContext)) {
                    QNLogUtils.log("QNBleApi-qnsdkX-2.5.2", "在线模式，请求设备信息没有成功过；initSdk--" + e.toString());
                    verifyPackageName(callback);
                } else {
                    loadInitFile(LocalFileStore.getFilePath(appContext), true, callback);
                }
            }
        }
    }

    /**
     * Reads the file, strips line feeds and passes non-empty content to decodeFileData. A missing
     * file or empty content reports ERROR_FIRST_DATA_FILE_URI. isLocal is false for the app's own
     * file and true for the file saved by fetchInitFile.
     */
    private void loadInitFile(String firstDataFilePath, boolean isLocal, QNResultCallback callback) {
        if (!LocalFileStore.fileExists(appContext, firstDataFilePath)) {
            QNLogUtils.error("QNBleApi-qnsdkX-2.5.2", "initSdk--初始化文件地址错误,firstDataFilePath:" + firstDataFilePath);
        } else {
            String fileContent = LocalFileStore.readFile(appContext, firstDataFilePath);
            // The same line-feed stripping as the content overload of initSdk, so both sources
            // decrypt the same text.
            String content = fileContent.replaceAll("\\n", "").trim();
            QNLogUtils.log("QNBleApi-qnsdkX-2.5.2", "initSdk--初始化文件读取数据:" + content + "；isLocal：" + isLocal);
            if (content != null) {
                if (!content.isEmpty()) {
                    decodeFileData(content, isLocal, callback);
                    return;
                }
                QNLogUtils.error("QNBleApi-qnsdkX-2.5.2", "initSdk--初始化文件读取数据异常,数据为空");
            } else {
                QNLogUtils.error("QNBleApi-qnsdkX-2.5.2", "initSdk--初始化文件地址错误");
            }
        }

        // Reached only when the content was not handed to decodeFileData.
        lastStatus = CheckStatus.ERROR_FIRST_DATA_FILE_URI;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
    }

    /**
     * Reports only through lastStatus. verifyPackageName reads it right after this call. The app
     * id must equal AppConfig.appId exactly, case included, and each allowed package must equal
     * getPackageName exactly.
     */
    private void checkAppIdAndPackage(String appId) {
        // 1. 重置初始化标志
        sdkInitialized = false;

        // 2. 验证appId是否匹配
        String configAppId = AppConfig.appId;
        if (appId == null || !appId.equals(configAppId)) {
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            return;
        }

        // 3. 验证包名（仅当允许列表非空时执行）
        if (!allowedPackages.isEmpty()) {
            String currentPackage = appContext.getPackageName();
            boolean isValid = false;
            for (String pkg : allowedPackages) {
                if (pkg.equals(currentPackage)) {
                    isValid = true;
                    break;
                }
            }
            if (!isValid) {
                lastStatus = CheckStatus.ERROR_PACKAGE_NAME;
                return;
            }
        }

        // 4. 验证通过
        lastStatus = CheckStatus.OK;
    }

    /**
     * A cached file (isLocal true) that is older than what AppConfig already holds, or that
     * belongs to another app id, is not applied: the current AppConfig is simply re-verified.
     * Otherwise the app id and package list are checked, the file is applied, allowedPackages is
     * rebuilt and verification runs. A first read with server type 0 then calls fetchInitFile, so
     * the callback can be called again after the first result.
     */
    private void decodeFileData(String content, boolean isLocal, QNResultCallback callback) {
        String dataString = EncryptUtils.decrypt(content);
        QNLogUtils.companyLog("QNBleApi-qnsdkX-2.5.2", "decodeFileData：" + dataString);
        FileData fileData = FileDataParser.parse(dataString);
        if (fileData == null) {
            lastStatus = CheckStatus.ERROR_INIT_FILE;
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "decodeFileData--解析出来的数据异常：" + dataString);
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        } else {
            QNLogUtils.companyLog("QNBleApi-qnsdkX-2.5.2", "decodeFileData--fileData：" + fileData.toString());
            // Example: AppConfig.updateTimeStamp 200 and a cached file stamped 150 means the
            // cached file is skipped and only verification runs.
            if (isLocal && (AppConfig.updateTimeStamp > fileData.getUpdateTimeStamp()
                    || !AppConfig.appId.equals(fileData.getAppId()))) {
                verifyPackageName(callback);
            } else if (!appId.equalsIgnoreCase(fileData.getAppId())) {
                lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            } else if (!TextUtils.isEmpty(fileData.getPackageNameArray())
                    && !fileData.getPackageNameArray().contains(appContext.getPackageName())) {
                lastStatus = CheckStatus.ERROR_PACKAGE_NAME;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            } else {
                AppConfig.applyFileData(fileData);
                // Only the first read of the app's file can go online. A cached file always has
                // isLocal true, so the fetchInitFile call below cannot call itself again through
                // decodeFileData.
                boolean isOnline = fileData.getServerType() == 0 && !isLocal;
                // Cleared first so that packages from an earlier file never remain. An empty list
                // in the file leaves it empty, which turns the package check off.
                allowedPackages.clear();
                if (!TextUtils.isEmpty(fileData.getPackageNameArray())) {
                    allowedPackages.addAll(Arrays.asList(fileData.getPackageNameArray().split(",")));
                }

                if (isOnline) {
                    QNLogUtils.log("decodeFileData--联网检查配置文件合法性");
                    verifyPackageName(callback);
                    // Runs after verification has already reported, so on this path the callback
                    // gets a result before the network refresh and may get another from it.
                    fetchInitFile(appId, callback);
                } else {
                    verifyPackageName(callback);
                    QNLogUtils.log("decodeFileData--离线检查配置文件合法性");
                }
            }

        }
    }

    /**
     * A recorded kitchen device takes precedence: its connection is stopped and the mac is not
     * compared. With no connected device the call reports OK at once. Otherwise the mac must match
     * and the service for the device type is stopped. Every path that gets this far reports OK 200
     * ms later through the handler.
     */
    private void disconnectByMac(String macAddress, QNResultCallback callback) {
        if (connectedKitchenDevice != null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "disconnectDevice--断开蓝牙厨房秤的连接");
            ScaleFoodietManager.getInstance(appContext).stopConnect();
        } else if (connectedDevice == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "disconnectDevice--还没有设置连接设备就调用断开连接");
            lastStatus = CheckStatus.OK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        } else {
            // Exact, case-sensitive string comparison with the connected device's mac.
            if (!macAddress.equals(connectedDevice.getMac())) {
                lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "disconnectDevice--设置断开的设备不是当前连接的设备");
                return;
            }

            // Types 120, 140 and 160 each stop their own service. Any other type stops the BLE
            // service, the broadcast service and the foodie connection together, since
            // special-broadcast devices may be running the broadcast service.
            if (connectedDevice.getDeviceType() == 120) {
                ScaleBroadcastService.stop(appContext);
            } else if (connectedDevice.getDeviceType() == 140) {
                ScaleWspBleService.stop(appContext);
            } else if (connectedDevice.getDeviceType() == 160) {
                HeightScaleBleService.stop(appContext);
            } else {
                ScaleBleService.stop(appContext);
                ScaleBroadcastService.stop(appContext);
                ScaleFoodietManager.getInstance(appContext).stopConnect();
            }
        }

        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.5.2", "disconnectDevice方法调用");
        // connectedDevice is cleared only when this runs, 200 ms later, so a call made in that
        // window still sees the old device. The kitchen branch also reaches this and clears
        // connectedDevice.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                connectedDevice = null;
                lastStatus = CheckStatus.OK;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            }
        }, 200L);
    }

    /**
     * Runs loadInitFile with isLocal false for the path given to execute, using the owner's
     * initCallback. onPostExecute clears the held callback once the load has finished.
     */
    private static class InitFileTask extends ApiAsyncTask<String, Integer, Void, QNBleApi> {
        public InitFileTask(QNBleApi owner) {
            super(owner);
        }

        @Override
        protected Void doInBackground(QNBleApi owner, String... params) {
            String path = params[0];
            // An empty path or an already cleared callback only logs. No result reaches the caller
            // in that case.
            if (!TextUtils.isEmpty(path) && owner.initCallback != null) {
                owner.loadInitFile(params[0], false, owner.initCallback);
            } else {
                QNLogUtils.logAndWrite("QNAsyncTask", "doInBackground中数据异常:" + path);
            }

            return null;
        }

        @Override
        protected void onPreExecute(QNBleApi owner) {
        }

        @Override
        protected void onPostExecute(QNBleApi owner, Void aVoid) {
            // Cleared so the finished task no longer holds the caller's callback. The next initSdk
            // stores a new one.
            owner.initCallback = null;
        }
    }

    /**
     * Holds the application context only through a weak reference. disconnectByMac posts Runnables
     * to it, and Handler runs those through its own dispatch, not through handleMessage.
     */
    private static class WeakContextHandler extends Handler {
        private final WeakReference<Context> contextRef;

        public WeakContextHandler(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            Context context = this.contextRef.get();
        }
    }
}
