/*
 * Exposes a Weex module that JavaScript calls to drive a Bluetooth body scale through the QNBleApi
 * SDK. Call `initSDK` first, because it sets `mQNBleApi`, which every other method uses.
 * `syncUserData` sets up the user and the scan config, then `startScan` or `startScanById` begins
 * discovery. The discovery listener connects to a device and installs the connection and data
 * listeners. From then on, every event goes back to JavaScript through the one kept-alive callback
 * in `mCallback`. Connection state lives in the static `mCurrentConStatus`, and a drop while
 * connecting starts a fresh scan for the same MAC.
 */
package com.ixdavex.yolanda;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.ixdavex.yolanda.bean.Config;
import com.ixdavex.yolanda.bean.User;
import com.qingniu.qnble.utils.QNLogUtils;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;
import com.qn.device.listener.QNBleConnectionChangeListener;
import com.qn.device.listener.QNBleDeviceDiscoveryListener;
import com.qn.device.listener.QNResultCallback;
import com.qn.device.listener.QNScaleDataListener;
import com.qn.device.out.QNBleApi;
import com.qn.device.out.QNBleBroadcastDevice;
import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNBleKitchenDevice;
import com.qn.device.out.QNConfig;
import com.qn.device.out.QNScaleData;
import com.qn.device.out.QNScaleItemData;
import com.qn.device.out.QNScaleStoreData;
import com.qn.device.out.QNUser;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.Date;
import java.util.List;

public class TestModulePlugin extends WXModule {
    //是否已经初始化成功
    public static boolean initStatus;
    /**
     * Last connection or measurement state recorded by `setBleStatus`. It is static, so every
     * module instance shares it. Its start value of -10000 is one that `setBleStatus` never
     * writes.
     */
    public static int mCurrentConStatus;
    /**
     * Gap shared by both debounce checks: a call passes only if more than 800 ms have gone by
     * since the last call that passed.
     */
    private static final long MIN_CLICK_INTERVAL = 800;//两次调用间隔至少800毫秒
    private static long lastRetryTimeMillis;
    /**
     * Guards the reconnect in `onDisconnected` and keeps its own timestamp apart from `debounce`.
     * With the last pass at 1000 ms, a call at 1700 ms gives 700, which is not above 800, so it
     * returns false. A call at 1900 ms gives 900, so it returns true and stores 1900. The static
     * timestamp starts at 0, so the first call always passes.
     */
    protected boolean retryDebounce() {
        long currentTimeMillis = System.currentTimeMillis();
        Log.d(TAG, "retryDebounce: 当前时间:"+currentTimeMillis);
        Log.d(TAG, "retryDebounce: 上次时间:"+lastRetryTimeMillis);
        if (currentTimeMillis - lastRetryTimeMillis > MIN_CLICK_INTERVAL) {
            lastRetryTimeMillis = currentTimeMillis;
            return true;
        } else {
            return false;
        }
    }
    private static long lastTimeMillis;
    /**
     * Same 800 ms check as `retryDebounce`, but with a separate static timestamp. It is used only
     * to drop repeated results from `initSdk`.
     */
    protected boolean debounce() {
        long currentTimeMillis = System.currentTimeMillis();
        Log.d(TAG, "debounce: 当前时间:"+currentTimeMillis);
        Log.d(TAG, "debounce: 上次时间:"+lastTimeMillis);
        if (currentTimeMillis - lastTimeMillis > MIN_CLICK_INTERVAL) {
            lastTimeMillis = currentTimeMillis;
            return true;
        } else {
            return false;
        }
    }
    static {
         // Starts the shared state at a value that matches no case in `setBleStatus`.
         mCurrentConStatus = -10000;
    }
    private final String TAG ="TestPlugin";
    /**
     * Filled in only by `initSDK`, so calling any other method first leaves this null.
     */
    QNBleApi mQNBleApi ;
    /**
     * Replaced by `syncUserData`. `createQNUser` reads it for each connect and for stored data, so
     * fields never set keep User's defaults.
     */
    User user = new User();
    Config config = new Config();
    /**
     * 目标设备的mac地址
     */
    String mTargetMac = null;
    /**
     * The single JavaScript callback that receives scan, connection and measurement events. It is
     * cleared only by `doDisconnect`, and `stopScan` treats null as "no scan started".
     */
    JSCallback mCallback = null;
    /**
     * 当前连接上的设备
     */
    QNBleDevice mCurrentDevice = null;


    @JSMethod(uiThread = false)
    public void initSDK(final JSCallback callback){
        // Clears any MAC left from an earlier `startScanById`.
        mTargetMac = null;
        Context context = mWXSDKInstance.getContext();
        Context applicationContext = context.getApplicationContext();
        QNLogUtils.setLogEnable(false);
        mQNBleApi = QNBleApi.getInstance(applicationContext.getApplicationContext());
        Log.d(TAG, "初始化状态: "+initStatus);
        // `initStatus` is static, so once one call succeeds, later calls reply success at once
        // without calling `initSdk` again.
        if (initStatus){
            JSONObject result = new JSONObject();
            result.put("code",0);
            result.put("msg","success");
            callback.invoke(result);
        }else{
            // The result comes back asynchronously in `onResult`, and only that path can set
            // `initStatus`.
            mQNBleApi.initSdk("123456789", "file:///android_asset/123456789.qn", new QNResultCallback() {
                @Override
                public void onResult(int code, String msg) {
                    Log.d(TAG, "初始化文件"+ msg+" code:" + code);
                    // A second SDK result within 800 ms is dropped. Only a success marks init done.
                    if (debounce()){
                        initStatus = code == 0;
                        JSONObject result = new JSONObject();
                        result.put("code",code);
                        result.put("msg",msg);
                        //返回结果
                        callback.invoke(result);
                    }
                }
            });
        }
    }

    @JSMethod(uiThread = false)
    public void syncUserData(JSONObject params, final JSCallback callback) {
//        用户信息
        Log.d(TAG, "syncUserData: 初始化设置用户数据");
        // Fresh User and Config objects, so values from an earlier sync don't carry over. The
        // user's shape and goal are not read from `params`.
        user = new User();
        config = new Config();
        String userId = params.getString("userId");
        Integer gender = params.getInteger("gender");
        Date birthday = params.getDate("birthday");
        // Only 1 maps to "male" and any other number to "female". A missing gender throws
        // `NullPointerException` when the `Integer` is unboxed.
        String genderStr = gender == 1 ? "male" : "female";
        double height = params.getDoubleValue("height");
        // The cast truncates, so 175.9 becomes 175.
        int heightPx = (int) height;
        Log.d(TAG, "syncUserData: 用户id:"+userId);
        Log.d(TAG, "syncUserData: 性别:"+genderStr);
        Log.d(TAG, "syncUserData: 出生日期:"+birthday);
        Log.d(TAG, "syncUserData: 身高:"+heightPx);
        user.setUserId(userId);
        user.setHeight(heightPx);
        user.setGender(genderStr);
        user.setBirthDay(birthday);
        //毫秒超时
        config.setDuration(10000);
        //扫描超时
        config.setScanOutTime(10000);
        //连接超时
        config.setConnectOutTime(30000);
        // Copies selected Config values into the SDK's config. Values not set above are whatever
        // Config holds by default. Nothing takes effect until `save` reports back.
        QNConfig qnConfig = mQNBleApi.getConfig();
//      是否允许重复广播
        qnConfig.setAllowDuplicates(config.isAllowDuplicates());
//      毫秒超时
        qnConfig.setDuration(config.getDuration());
//        连接超时
        qnConfig.setConnectOutTime(config.getConnectOutTime());
//        单位
        qnConfig.setUnit(config.getUnit());
        //是否仅在屏幕亮时扫描设备
        qnConfig.setOnlyScreenOn(config.isOnlyScreenOn());
//        增强广播
        qnConfig.setEnhanceBleBroadcast(config.isEnhanceBleBroadcast());
        // The JavaScript callback gets the `save` result once. `invoke` is one-shot in Weex.
        qnConfig.save(new QNResultCallback() {
            @Override
            public void onResult(int code, String msg) {
                Log.d(TAG, "syncUserData save onResult:" + msg +"   code:"+code);
                JSONObject result = new JSONObject();
                result.put("code",code);
                result.put("msg",msg);
                callback.invoke(result);
            }
        });
    }

    @JSMethod(uiThread = false)
    public void startScan(JSCallback callback){
        Log.d(TAG, "startScan:  开始搜索 默认设备");
        // An empty object makes `deviceId` null in `startScanById`, so the first device discovered
        // is connected.
        JSONObject params = new JSONObject();
        startScanById(params,callback);
    }

    @JSMethod(uiThread = false)
    public void startScanById(JSONObject params,final JSCallback callback){
        Log.d(TAG, "startScanById:  开始搜索");
        String deviceId = params.getString("deviceId");
        Log.d(TAG, "搜索的设备ID:" + "deviceId:" + deviceId);
        // Null means "connect to any device". Otherwise only a device whose MAC equals this string
        // is connected.
        this.mTargetMac = deviceId;
        // Kept before discovery starts, so listener events fired during the scan already have
        // somewhere to go. `invokeAndKeepAlive` lets it be called many times.
        mCallback = callback;
        // Installed before `startBleDeviceDiscovery` so no discovery is missed. This replaces any
        // earlier discovery listener.
        setBLEDeviceDiscoveryListener();
        mQNBleApi.startBleDeviceDiscovery(new QNResultCallback() {
            @Override
            public void onResult(int code, String msg) {
                Log.d(TAG, "startScan code:" + code + ";msg:" +msg);
                //非0时把失败结果返回
                if (code != 0 ){
                    JSONObject result = new JSONObject();
                    result.put("code",code);
                    result.put("msg",msg);
                    // A successful start sends nothing here. Success shows up later as connection
                    // or data events, or as code 103 from `onStopScan`.
                    if (mCallback !=null){
                        mCallback.invokeAndKeepAlive(result);
                    }
                }
            }
        });
    }

    @JSMethod(uiThread = false)
    public void stopScan(){
        // A null `mCallback` means no scan was started, or `doDisconnect` already cleared it. In
        // both cases nothing is sent to the SDK.
        if (mCallback == null){
            Log.d(TAG, "stopScan:  未开始搜索");
            return;
        }
        Log.d(TAG, "stopScan:  停止搜索");
        mQNBleApi.stopBleDeviceDiscovery(new QNResultCallback() {
            @Override
            public void onResult(int code, String msg) {
                Log.d(TAG, "stopScan code:" + code + ";msg:" +msg);
                // Drops the discovery listener whatever the result code, so no further discoveries
                // trigger a connect.
                mQNBleApi.setBleDeviceDiscoveryListener(null);
                //非0时把失败结果返回
                if (code != 0 ){
                    JSONObject result = new JSONObject();
                    result.put("code",code);
                    result.put("msg",msg);
                    if (mCallback !=null){
                        mCallback.invokeAndKeepAlive(result);
                    }
                }
            }
        });
    }

    //连接设备
    private void doConnect(QNBleDevice bleDevice, User user){
        // Builds a new QNUser from the current `user` for every connect. The connect result is
        // only logged; progress reaches JavaScript through the connection listener.
        mQNBleApi.connectDevice(bleDevice, createQNUser(user), new QNResultCallback() {
            @Override
            public void onResult(int code, String msg) {
                Log.d(TAG, "连接设备返回:" + msg +" code:"+code);
            }
        });
    }

    @JSMethod(uiThread = false)
    public void doDisconnect(final JSCallback callback) {
        // Uses the last device picked in `onDeviceDiscover`. No null check is made before handing
        // it to the SDK.
        QNBleDevice bleDevice = mCurrentDevice;
        Log.d(TAG, "doDisconnect: 断开设备" + bleDevice);
        mQNBleApi.disconnectDevice(bleDevice, new QNResultCallback() {
            @Override
            public void onResult(int code, String msg) {
                Log.d(TAG, "断开连接设备返回: code:"+ code + "  msg:" +msg);
                // Removes both listeners, then nulls `mCallback`. After this, no further events
                // are forwarded, and `stopScan` returns early.
                mQNBleApi.setBleConnectionChangeListener(null);
                mQNBleApi.setDataListener(null);
                mCallback = null;
                JSONObject result = new JSONObject();
                result.put("code",code);
                result.put("msg",msg);
                callback.invoke(result);
            }
        });
    }

    public void setBLEDeviceDiscoveryListener() {
        Log.d(TAG, "setBLEDeviceDiscoveryListener:  设置监听");
        // Clears the old listener before setting the new one, so each scan has exactly one active
        // discovery listener.
        mQNBleApi.setBleDeviceDiscoveryListener(null);
        mQNBleApi.setBleDeviceDiscoveryListener(new QNBleDeviceDiscoveryListener() {
            @Override
            public void onDeviceDiscover(QNBleDevice device) {
                Log.d(TAG, "onDeviceDiscover: " +device);
                Log.d(TAG, "onDeviceDiscover:  BluetoothName:" + device.getBluetoothName());
                Log.d(TAG, "onDeviceDiscover: getMac: " +device.getMac());
                Log.d(TAG, "onDeviceDiscover: getName: " +device.getName());
                // Both branches do the same steps in the same order. Connection and data listeners
                // go in before `connectDevice`, so early state changes are caught. The device is
                // stored before connecting so `doDisconnect` can find it. `TextUtils.equals` also
                // handles a null MAC from the device. The scan keeps running until `onConnected`,
                // so a device discovered again before then triggers another connect.
                if (mTargetMac != null){
                    //mac跟传递过来的相同则连接
                    if (TextUtils.equals(mTargetMac,device.getMac())){
//                        设备蓝牙连接状态监听
                        initBleConnectStatus();
                        setDataListener();
                        mCurrentDevice = device;
                        Log.d(TAG, "onDeviceDiscover: 开始连接设备...");
                        doConnect(device, user);
                    }
                }else{
//                        设备蓝牙连接状态监听
                    initBleConnectStatus();
                    setDataListener();
                    mCurrentDevice = device;
                    Log.d(TAG, "onDeviceDiscover: 开始连接设备...");
                    doConnect(device, user);
                }
            }

            @Override
            public void onStartScan() {
                Log.d(TAG, "onStartScan: 开始搜索");
            }

            @Override
            public void onStopScan() {
                Log.d(TAG, "onStopScan:  停止搜索");
                JSONObject result = new JSONObject();
                // 103 is the code JavaScript receives when the scan stops. The scan can also stop
                // because `stopScan` is called after a successful connect.
                result.put("code",103);
                result.put("msg","搜索已停止");
                if (mCallback !=null){
                    mCallback.invokeAndKeepAlive(result);
                }
            }

            @Override
            public void onScanFail(int code) {
                Log.d(TAG, "onScanFail:  搜索失败");
            }

            @Override
            public void onBroadcastDeviceDiscover(QNBleBroadcastDevice device) {
                Log.d(TAG, "onBroadcastDeviceDiscover: 广播秤专用");
            }

            @Override
            public void onKitchenDeviceDiscover(QNBleKitchenDevice device) {
                Log.d(TAG, "onKitchenDeviceDiscover: 厨房秤专用");
                // The return value is discarded; kitchen-scale discoveries are never connected.
                device.isBluetooth();
            }

        });
    }

    /**
     * 设置蓝牙连接状态监听 在连接设备前调用
     */
    private void initBleConnectStatus() {
        // 设置连接的状态监听
        mQNBleApi.setBleConnectionChangeListener(null);
        // Each event updates `mCurrentConStatus` through `setBleStatus`. The connected,
        // disconnected and error events also send code 100 with a `blestate` field to `mCallback`.
        mQNBleApi.setBleConnectionChangeListener(new QNBleConnectionChangeListener() {
            @Override
            public void onConnecting(QNBleDevice device) {
                // Marking 2 here is what lets `onDisconnected` tell a drop during connecting apart
                // from a normal disconnect.
                mCurrentConStatus= 2;
                setBleStatus(2);
            }

            @Override
            public void onConnected(QNBleDevice device) {
                setBleStatus(1);
                JSONObject result = new JSONObject();
                result.put("code",100);
                result.put("msg","已连接");
                result.put("blestate",1);
                // After telling JavaScript, `stopScan` ends discovery, so no other device gets
                // connected. `stopScan` still needs `mCallback` to be non-null.
                if (mCallback !=null){
                    mCallback.invokeAndKeepAlive(result);
                }
                //停止搜索
                stopScan();
            }

            @Override
            public void onDisconnecting(QNBleDevice device) {
//                断开连接中
                setBleStatus(3);
            }

            // Retries only if the state is still 2 (connecting was never followed by connected)
            // and more than 800 ms have passed since the last retry. A state reported later by
            // `onScaleStateChange` also decides which branch runs.
            @Override
            public void onDisconnected(QNBleDevice device) {
//                连接中断开则重新搜索该设备
                if (mCurrentConStatus == 2 && retryDebounce()){
                    // Waits 1 s on the thread that delivered this event before scanning again.
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
//                    发生断连 置为未连接
                    setBleStatus(0);
                    Log.d(TAG, "onDisconnected: 连接异常-----进行重试"+ device.getMac());
                    //开始重连
                    JSONObject params = new JSONObject();
                    // Scans for the same MAC and reuses `mCallback`, so the rescan connects only
                    // to this device and reports to the same JavaScript listener.
                    params.put("deviceId",device.getMac());
                    startScanById(params,mCallback);
                }else{
                    // A normal disconnect, or a retry the debounce blocked, is reported as code
                    // 100 with `blestate` 0.
                    setBleStatus(0);
                    JSONObject result = new JSONObject();
                    result.put("code",100);
                    result.put("msg","连接已断开");
                    result.put("blestate",0);
                    if (mCallback !=null){
                        mCallback.invokeAndKeepAlive(result);
                    }
                }

            }

            @Override
            public void onConnectError(QNBleDevice device, int errorCode) {
                // The SDK error code is sent in `blestate`, so here that field holds an error
                // number rather than one of the states set in `setBleStatus`.
                setBleStatus(0);
                Log.d(TAG, "onConnectError:"+errorCode);
                JSONObject result = new JSONObject();
                result.put("code",100);
                result.put("msg","连接出错");
                // JavaScript can tell this from a real state only by the message, since the code
                // is also 100.
                result.put("blestate",errorCode);
                if (mCallback !=null){
                    mCallback.invokeAndKeepAlive(result);
                }
            }

            @Override
            public void onServiceSearchComplete(QNBleDevice device) {

            }
        });
    }

    //记录当前的连接和测量状态
    private void setBleStatus(int bleStatus) {
        // Stores the state only for the values listed, with the name each log shows. Any other
        // value, such as 4 or a status from `onScaleStateChange` that is not listed, leaves
        // `mCurrentConStatus` as it was.
        switch (bleStatus) {
            case 0:
                mCurrentConStatus =0;
                Log.d(TAG, "setBleStatus: STATE_DISCONNECTED");
                break;
            case 2:
                mCurrentConStatus =2;
                Log.d(TAG, "setBleStatus: STATE_CONNECTING");
                break;
            case 1:
                mCurrentConStatus =1;
                Log.d(TAG, "setBleStatus: STATE_CONNECTED");
                break;
            case 3:
                mCurrentConStatus =3;
                Log.d(TAG, "setBleStatus: STATE_DISCONNECTING");
                break;
            case -1:
                mCurrentConStatus =-1;
                Log.d(TAG, "setBleStatus: STATE_LINK_LOSS");
                break;
            case 5:
                mCurrentConStatus =5;
                Log.d(TAG, "setBleStatus: STATE_START_MEASURE");
                break;

            case 6:
                mCurrentConStatus =6;
                Log.d(TAG, "setBleStatus: STATE_REAL_TIME");
                break;

            case 7:
                mCurrentConStatus =7;
                Log.d(TAG, "setBleStatus: STATE_BODYFAT");
                break;

            case 8:
                mCurrentConStatus =8;
                Log.d(TAG, "setBleStatus: STATE_HEART_RATE");
                break;

            case 9:
                mCurrentConStatus =9;
                Log.d(TAG, "setBleStatus: STATE_MEASURE_COMPLETED");

                break;

            case 10:
                mCurrentConStatus =10;
                Log.d(TAG, "开始设置WiFi");
                break;

            case 11:
                mCurrentConStatus =11;
                Log.d(TAG, "设置WiFi成功");
                break;

            case 12:
                mCurrentConStatus =12;
                Log.d(TAG, "设置WiFi失败");
                break;
            default:
                break;
        }
    }
    //创建用户，包含创建通知
    private QNUser createQNUser(User user) {
        //ui 选择的体型转SDK定义的类型
        int choseShape = user.getChoseShape();
        // Maps the UI choice 0–4 to a shape. Any other number stays `SHAPE_NONE`.
        UserShape shape = UserShape.SHAPE_NONE;
        switch (choseShape) {
            case 0:
                shape = UserShape.SHAPE_NONE;

                break;
            case 1:
                shape = UserShape.SHAPE_SLIM;

                break;
            case 2:
                shape = UserShape.SHAPE_NORMAL;

                break;
            case 3:
                shape = UserShape.SHAPE_STRONG;

                break;
            case 4:
                shape = UserShape.SHAPE_PLIM;

                break;
            default:
        }

        // Maps the UI choice 0–6 to a goal. Any value outside that range stays `GOAL_NONE`.
        UserGoal goal = UserGoal.GOAL_NONE;
        switch (user.getChoseGoal()) {
            case 0:
                goal = UserGoal.GOAL_NONE;

                break;
            case 1:
                //減脂
                goal = UserGoal.GOAL_LOSE_FAT;

                break;
            case 2:
                //保持健康
                goal = UserGoal.GOAL_STAY_HEALTH;

                break;
            case 3:
                //增肌
                goal = UserGoal.GOAL_GAIN_MUSCLE;
                break;
            case 4:
                //力量 经常锻炼
                goal = UserGoal.POWER_OFTEN_EXERCISE;

                break;
            case 5:
                //力量 很少锻炼
                goal = UserGoal.POWER_LITTLE_EXERCISE;

                break;
            case 6:
                //力量 经常跑步
                goal = UserGoal.POWER_OFTEN_RUN;

                break;
            default:
        }
        // The user is returned straight away. `buildUser`'s result code is only logged, so a
        // rejected user is not reported to the caller.
        QNUser qnUser = mQNBleApi.buildUser(user.getUserId(), user.getHeight(), user.getGender(), user.getBirthDay(), user.getAthleteType(), shape, goal,
                user.getClothesWeight(), new QNResultCallback() {
                    @Override
                    public void onResult(int code, String msg) {
                        Log.d(TAG, "创建用户信息返回:" + msg +" code:"+code);
                    }
                });
        return qnUser;
    }

    private void setDataListener() {
        mQNBleApi.setDataListener(null);
        // Replaces any earlier data listener. Code 102 carries live weights and code 101 the final
        // measurement, both through `mCallback`.
        mQNBleApi.setDataListener(new QNScaleDataListener() {
            //回调不稳定的体重
            @Override
            public void onGetUnsteadyWeight(final QNBleDevice device, double weight) {
                Log.d(TAG, "体重是:" + weight);
                JSONObject result = new JSONObject();
                result.put("code",102);
                result.put("msg","");
                result.put("weight",weight);
                if (mCallback !=null){
                    mCallback.invokeAndKeepAlive(result);
                }
            }

            //收到测量数据的回调
            @Override
            public void onGetScaleData(final QNBleDevice device, QNScaleData data) {
                Log.d(TAG, "收到测量数据" );
                // 输出QNScaleData对象中包含的详细数据

                onReceiveScaleData(data);

                //查询皮下脂肪数据
                QNScaleItemData item = data.getItem(4);
                // Item 4 is only logged here. It is also included in the map that `getScaleData`
                // builds.
                if (item != null) {
                    String mSkinfatText = item.getValue() + "";
                    Log.d(TAG, "收到皮下脂肪数据:" + mSkinfatText);
                }
                JSONObject result = new JSONObject();
                result.put("code",101);
                result.put("msg","");
                // The nested object maps SDK item names to values. See `getScaleData`.
                result.put("data",getScaleData(data));
                Log.d(TAG, "onGetScaleData: " + result.toJSONString());
                if (mCallback !=null){
                    mCallback.invokeAndKeepAlive(result);
                }
            }

            //收到秤上存储的数据
            @Override
            public void onGetStoredScale(final QNBleDevice device, final List<QNScaleStoreData> storedDataList) {
                Log.d(TAG, "收到存储数据");
                // Stored records are never sent to JavaScript. Only the first one is turned into
                // scale data with the current user, and that data is just logged.
                if (storedDataList != null && storedDataList.size() > 0) {
                    //取第一条存储数据，用当前用户生成测量数据
                    QNScaleStoreData storeData = storedDataList.get(0);
                    // Logs every stored weight under a different tag from the rest of the module.
                    for (int i = 0; i < storedDataList.size(); i++) {
                        Log.d("ConnectActivity", "收到存储数据:" + storedDataList.get(i).getWeight());
                    }
                    // The stored record needs a user attached before it can produce full scale
                    // data.
                    storeData.setUser(createQNUser(user));
                    QNScaleData scaleData = storeData.generateScaleData();
                    onReceiveScaleData(scaleData);
                }
            }

            //返回电池的电量百分比
            @Override
            public void onGetElectric(final QNBleDevice device, int electric) {
                Log.d(TAG, "收到电池电量百分比:" + electric);
            }


            //秤的状态变化
            @Override
            public void onScaleStateChange(final QNBleDevice device, final int status) {
                Log.d(TAG, "秤的连接状态是:" + status);
                // Feeds scale states into the same shared state as the connection listener. This
                // can change which branch `onDisconnected` takes later.
                setBleStatus(status);
            }

            //返回秤的事件
            @Override
            public void onScaleEventChange(QNBleDevice device, int event) {
                Log.d(TAG, "秤返回的事件是:" + event);
            }
        });
    }

    /**
     * Logs only: it calls `getAllItem` on each pass and prints each item's name and value.
     */
    private void onReceiveScaleData(final QNScaleData scaleData) {
//                逐一输出每个数据项的名字和值
        for (int i = 0; i < scaleData.getAllItem().size(); i++) {
            Log.d(TAG, "onReceiveScaleData: "+ scaleData.getAllItem().get(i).getName() + "  "+ scaleData.getAllItem().get(i).getValue());
        }
    }

    //按指标类型取出各项数据，以指标名称为key
    private JSONObject getScaleData(QNScaleData scaleData) {
        // Keys are the SDK item names, not type numbers. An item the scale doesn't report is left
        // out.
        JSONObject jsonObject = new JSONObject();
        // If two items share a name, the later `put` overwrites the earlier one.
        putItem(jsonObject, scaleData.getItem(1));
        putItem(jsonObject, scaleData.getItem(2));
        putItem(jsonObject, scaleData.getItem(3));
        putItem(jsonObject, scaleData.getItem(4));
        putItem(jsonObject, scaleData.getItem(5));
        putItem(jsonObject, scaleData.getItem(6));
        putItem(jsonObject, scaleData.getItem(7));
        putItem(jsonObject, scaleData.getItem(8));
        putItem(jsonObject, scaleData.getItem(9));
        putItem(jsonObject, scaleData.getItem(10));
        putItem(jsonObject, scaleData.getItem(11));
        putItem(jsonObject, scaleData.getItem(12));
        putItem(jsonObject, scaleData.getItem(13));
        putItem(jsonObject, scaleData.getItem(14));
        putItem(jsonObject, scaleData.getItem(15));
        putItem(jsonObject, scaleData.getItem(16));
        putItem(jsonObject, scaleData.getItem(22));
        putItem(jsonObject, scaleData.getItem(26));
        putItem(jsonObject, scaleData.getItem(27));
        putItem(jsonObject, scaleData.getItem(31));
        putItem(jsonObject, scaleData.getItem(21));
        putItem(jsonObject, scaleData.getItem(25));
        putItem(jsonObject, scaleData.getItem(24));
        putItem(jsonObject, scaleData.getItem(23));
        putItem(jsonObject, scaleData.getItem(28));
        putItem(jsonObject, scaleData.getItem(29));
        putItem(jsonObject, scaleData.getItem(30));
        return jsonObject;
    }

    /**
     * Skips null items, so an item the scale doesn't report adds no key.
     */
    private void putItem(JSONObject jsonObject, QNScaleItemData item) {
        if (item != null) {
            jsonObject.put(item.getName(), item.getValue());
        }
    }

    @JSMethod(uiThread = false)
    public  void sleepCalcNum(JSONObject params,JSCallback callback){
        // Runs off the UI thread, per `uiThread = false`.
        Context context = mWXSDKInstance.getContext();
        Log.d(TAG, "sleepCalcNum: " + context);
        Log.d(TAG, "sleepCalcNum: " + (context == null));
        Log.d(TAG, "sleepCalcNum: " + context.getApplicationContext());
        Log.e(TAG,"调用了sleepCalcNum方法,睡眠3秒，两个数字相加");
        // Holds the calling thread for 3 s before replying.
        try {
            Thread.sleep(3000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Integer num1 = params.getInteger("num1");
        Integer num2 = params.getInteger("num2");
        // Both values are unboxed, so a missing `num1` or `num2` throws `NullPointerException`.
        // With num1=2 and num2=3, the reply is {"res":5}.
        Integer res = num1 + num2;
        JSONObject result = new JSONObject();
        result.put("res",res);
        callback.invoke(result);
    }
}
