/*
 * Connects the app's Bluetooth service lifecycle to the device layer. start registers a
 * connection-state listener, a device-command listener, a feature-settings listener and two
 * broadcast receivers, and stop removes them again. start and the system adapter turning on
 * schedule a timed scan-then-connect sequence on a handler, and the adapter turning off cancels it
 * and disconnects. Commands from the watch are ignored until device settings are synced; after
 * that they are routed to camera, find-phone, music, call, riding, sync, EPO and GPS handling.
 * Losing the connection resets features and stops the EPO and GPS sync services, and a finished
 * settings sync with a pending data sync starts them again.
 */
package com.yf.smart.weloopx.module.base.service;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.tencent.bugly.crashreport.CrashReport;
import com.yf.gattlib.broadcast.BroadcastProxy;
import com.yf.gattlib.notification.NLService;
import com.yf.lib.event.EventBus;
import com.yf.lib.bluetooth.command.type.GpsAccuracy;
import com.yf.lib.bluetooth.command.type.LocationStatus;
import com.yf.lib.bluetooth.command.type.MusicControl;
import com.yf.lib.bluetooth.command.Command;
import com.yf.lib.bluetooth.command.CommandType;
import com.yf.lib.bluetooth.command.params.FindPhoneParam;
import com.yf.lib.bluetooth.command.params.MusicInfoParam;
import com.yf.lib.bluetooth.command.params.MusicParam;
import com.yf.lib.bluetooth.command.params.PairParam;
import com.yf.lib.bluetooth.command.params.PhoneControlParam;
import com.yf.lib.bluetooth.command.params.RidingParam;
import com.yf.lib.bluetooth.command.result.RidingResult;
import com.yf.lib.bluetooth.connector.ConnectConfig;
import com.yf.lib.bluetooth.util.BluetoothStateChecker;
import com.yf.lib.bluetooth.util.ConnectionTracker;
import com.yf.lib.bluetooth.scan.DeviceScanner;
import com.yf.lib.call.CallHelper;
import com.yf.lib.log.Logger;
import com.yf.lib.util.net.NetworkManager;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.common.AppUtils;
import com.yf.smart.weloopx.core.model.FirmwareManager;
import com.yf.smart.weloopx.core.model.PromptState;
import com.yf.smart.weloopx.core.model.ResultCallback;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.device.DeviceCommandListener;
import com.yf.smart.weloopx.core.model.device.DeviceInfo;
import com.yf.smart.weloopx.core.model.device.DeviceManager;
import com.yf.smart.weloopx.core.model.device.DeviceStateListener;
import com.yf.smart.weloopx.device.setting.defaults.FeatureDefaults;
import com.yf.smart.weloopx.device.setting.feature.DeviceSettingManager;
import com.yf.smart.weloopx.device.setting.feature.FeatureItem;
import com.yf.smart.weloopx.device.setting.feature.FeatureListener;
import com.yf.smart.weloopx.device.setting.feature.FeatureType;
import com.yf.smart.weloopx.event.ExitFindPhoneEvent;
import com.yf.smart.weloopx.event.FirmwareUpgradeEvent;
import com.yf.smart.weloopx.event.SyncDataExitEvent;
import com.yf.smart.weloopx.event.third.StatisticsBluetoothOff;
import com.yf.smart.weloopx.module.base.action.ActionDispatcher;
import com.yf.smart.weloopx.module.base.action.ActionEvent;
import com.yf.smart.weloopx.module.device.registry.DeviceNameRegistry;
import com.yf.smart.weloopx.module.device.model.DeviceAddressCache;
import com.yf.smart.weloopx.module.device.activity.TipActivity;
import com.yf.smart.weloopx.module.device.module.firewall.FirewallManager;
import com.yf.smart.weloopx.module.device.module.firmware.FirmwareUpgradePresenter;
import com.yf.smart.weloopx.sportfeedback.RidingContext;
import com.yf.smart.weloopx.sportfeedback.RidingHelper;

import java.nio.charset.Charset;
import java.util.List;

/**
 * 处理与蓝牙相关的事件，直接操控{@link DeviceManager}
 */

@SuppressWarnings("ALL")
public class BluetoothServiceStub implements ServiceStub {
    /**
     * Read by the find-phone handler, which drops a new request while this is true; this class
     * only reads it.
     */
    public static boolean isFindPhonePlaying;
    /**
     * Combined with the screen state, this decides whether the find-phone activity is started with
     * CLEAR_TASK as well as NEW_TASK.
     */
    public static boolean isActivityBackground;
    private final String TAG = "BtServiceStub";
    /**
     * Last step of scheduleTasks, run after the scan window closes. It connects only if the
     * adapter is on. If the adapter is off, nothing retries until scheduleTasks runs again, from
     * start or on STATE_ON.
     */
    private final Runnable checkBluetoothEnabledRunnable = new Runnable() {
        @Override
        public void run() {
            if (BluetoothStateChecker.isEnabled()) {
                DeviceManager.getInstance().connect();
            }
        }
    };
    /**
     * Closes the scan window that startScanRunnable opened; scheduleTasks posts it
     * trigger-duration milliseconds after the start.
     */
    private final Runnable stopScanRunnable = new Runnable() {
        @Override
        public void run() {
            DeviceScanner.getInstance().stopScan();
        }
    };
    /**
     * Called on every device connection state change. arg is cast to String and passed on as the
     * device id for the EPO and GPS sync services, so a non-String arg would throw here.
     */
    private final DeviceStateListener connectionStateListener = new DeviceStateListener() {
        @Override
        public void onStateChanged(Object arg, DeviceInfo state) {
            Logger.info(TAG, "蓝牙连接状态改变 bt connection state changed: " + DeviceManager.getInstance().getDeviceName() + ", "
                    + state);
            // Every state except connected, protocolInstalled included, resets features to
            // defaults, clears riding state and stops EPO and GPS sync for that device. So on
            // protocolInstalled this block runs first and the bind below runs after it.
            if (state != DeviceInfo.connected) {
                DeviceSettingManager.getInstance().updateFeature(DeviceManager.getInstance(), UserManager.getInstance(), FeatureDefaults
                        .getDefaults());
                RidingHelper.getInstance(context).reset();
                // 关闭星历文件定时更新任务
                cancelEpoUpdate((String) arg);
                removeGpsSync((String) arg);
            }
            if (state == DeviceInfo.protocolInstalled) {
                Logger.info(TAG, "蓝牙协议已连接成功  ");
                DeviceManager deviceManager = DeviceManager.getInstance();
                // Keeps only the text after the last space. For example, "Abc Band 12" splits to
                // three parts and gives "12", and a name without spaces is kept whole.
                String deviceName = deviceManager.getDeviceName() + "";
                String[] split = deviceName.split(" ");
                deviceName = split[split.length - 1];
                // The bind result is not acted on; both callbacks are empty.
                PromptState.getInstance().bindDevice(deviceManager.getMacAddress(), deviceName, deviceManager
                        .getHardwareModel(), deviceManager.getProductId(), new ResultCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailure(int error, String msg) {

                    }
                });
                NetworkManager.getInstance().reportDeviceConnected(DeviceManager.getInstance().getDeviceName());

                // Tags later crash reports with the device type, name, cached address and firmware
                // version once the protocol is installed.
                configCrashReport();

            } else if (state == DeviceInfo.connected) {      //连接成功
                Logger.info(TAG,"蓝牙已连接完成 ");
                // Only the fully connected state notifies the connection tracker; the other states
                // below only log.
                ConnectionTracker.getInstance().onConnected();
            } else if (state == DeviceInfo.connecting) {
                Logger.info(TAG, "蓝牙已断开,蓝牙在重连中 ");
            } else if (state == DeviceInfo.disconnected) {
                Logger.info(TAG, "蓝牙已经断开  ");
            }
        }
    };
    /**
     * Runs after device settings change. A null list returns before any firmware, firewall or sync
     * work is done.
     */
    private final FeatureListener featureSettingListener = new FeatureListener() {
        @Override
        public void onFeatureReset() {

        }

        @Override
        public void onFeatureChanged( @Nullable List<FeatureItem> featureItemList, @Nullable FeatureItem featureItem) {
            if (featureItemList == null) {
                Logger.warn(TAG, " featureItemList is empty");
                return;
            }
            // The version is stored before isUpgradeAvailable is called twice below, so the flag
            // given to DeviceManager and the posted event both come after the update.
            FirmwareManager.getInstance().setDeviceVersion(DeviceManager.getInstance().getFirmwareVersion());  //统一设备版本
            DeviceManager.getInstance().setUpgradeAvailable(FirmwareManager.getInstance().isUpgradeAvailable());
            EventBus.getInstance().post(new FirmwareUpgradeEvent(FirmwareManager.getInstance().isUpgradeAvailable()));// 同步之后再检测固件升级

            // The firewall is switched off first and back on only if the list holds an
            // incomingCallIdentify item, so a list without it leaves the firewall off.
            FirewallManager.getInstance().setEnabled(false);
            for (FeatureItem f : featureItemList) {
                if (f.getType() == FeatureType.incomingCallIdentify) {
                    FirewallManager.getInstance().setEnabled(true);
                } else if (f.getType() == FeatureType.scheduleRemind) {
                    // Sent once for each scheduleRemind item found in the list.
                    context.sendBroadcast(new Intent("android.start.app.run.reminder"));
                }
            }
            // 已经同步了参数,可是升级还没退出,那么就退出升级
            if (DeviceSettingManager.getInstance().isReady() && FirmwareUpgradePresenter.isUpgrading()) {
                DeviceManager.getInstance().setNeedSync(true); // 因为退出了升级,所以还需要再同步数据
                EventBus.getInstance().post(new SyncDataExitEvent());
            }
            // Once settings are ready, every feature change dispatches an auto-sync action,
            // whether or not an upgrade was just cut short above.
            if (DeviceSettingManager.getInstance().isReady()) {
                ActionEvent action = new ActionEvent().setAutoSync(true);
                ActionDispatcher.getInstance().dispatch(action);

            }

            // EPO updates and GPS sync start only while a data sync is pending and settings are
            // ready. The connection listener stops both again on any state other than connected.
            if (DeviceManager.getInstance().isNeedSync() && DeviceSettingManager.getInstance().isReady()) {
                // 开启星历文件定时更新任务
                startEpoUpdate(DeviceManager.getInstance().getMacAddress());

                addGpsSync(DeviceManager.getInstance().getMacAddress());  //开始同步gps信息到设备
            }
            NetworkManager.getInstance().reportDeviceSynced(DeviceManager.getInstance().getProductId());

        }
    };
    /**
     * Set in start and used by the receivers, the runnables and the EPO and GPS helpers, so none
     * of them may run before start.
     */
    private Context context;
    /**
     * Created in start with new Handler(), so it is tied to the looper of the thread that calls
     * start. scheduleTasks and cancelScheduledTasks would fail on a null handler before that.
     */
    private Handler handler;
    /**
     * Taken from the application context in start; the riding commands use it to turn watch data
     * into riding state.
     */
    private RidingHelper ridingHelper;

    private final Runnable startScanRunnable = new Runnable() {
        @Override
        public void run() {
            DeviceScanner.getInstance().startScan(context);
        }
    };
    /**
     * Listens to system adapter state broadcasts; only STATE_ON and STATE_TURNING_OFF do any work.
     */
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing extra gives BluetoothAdapter.ERROR, which matches no case and is only
                // logged.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                Logger.verbose(TAG, "蓝牙状态改变：" + bluetoothStateName(state));
                switch (state) {
                // When the adapter turns on, features are reset and the scan and connect sequence
                // restarts from the beginning.
                case BluetoothAdapter.STATE_ON: {
                    DeviceSettingManager.getInstance().updateFeature(DeviceManager.getInstance(), UserManager.getInstance(),
                            FeatureDefaults.getDefaults());
                    scheduleTasks();
                    break;
                }
                // While the adapter turns off, the pending schedule is cancelled, any scan is
                // force-stopped and the device is disconnected before features are reset.
                // STATE_OFF itself needs no further step.
                case BluetoothAdapter.STATE_TURNING_OFF: {
                    EventBus.getInstance().post(new StatisticsBluetoothOff());
                    cancelScheduledTasks();
                    DeviceScanner.getInstance().forceStopScan();
                    DeviceManager.getInstance().disconnect();
                    DeviceSettingManager.getInstance().updateFeature(DeviceManager.getInstance(), UserManager.getInstance(),
                            FeatureDefaults.getDefaults());
                    break;
                }
                case BluetoothAdapter.STATE_OFF:
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    break;
                }
            }
        }
    };
    /**
     * The watch's music-info request: the title and artist of the chosen player's track (any
     * player's when none is chosen), read from the active media sessions through the notification
     * listener, go to the watch as [title, artist] UTF-8 lines. Nothing playing sends nothing.
     */
    private final BroadcastReceiver musicInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // MediaSessionManager exists only from API 21, so older systems never answer the
            // request.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return;
            }
            String pkg = UserManager.getInstance().getMusicPlayerPackage();
            MediaSessionManager sessions = (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);
            List<MediaController> players;
            try {
                players = sessions.getActiveSessions(new ComponentName(context, NLService.class));
            } catch (SecurityException e) { // the notification listener is not enabled
                Logger.warn(TAG, "music info: no notification access");
                return;
            }
            for (MediaController player : players) {
                MediaMetadata track = player.getMetadata();
                // Sessions without metadata are skipped. The return after sending means each
                // request sends at most one command, taken from the first matching session in list
                // order.
                if (track != null && (pkg == null || pkg.equals(player.getPackageName()))) {
                    String artist = track.getString(MediaMetadata.METADATA_KEY_ARTIST);
                    MusicInfoParam param = new MusicInfoParam();
                    // For example, title "Song" with a null artist gives the bytes of "Song"
                    // followed by a newline and nothing after it.
                    param.setData((track.getString(MediaMetadata.METADATA_KEY_TITLE) + "\n" + (artist == null ? "" : artist))
                            .getBytes(Charset.forName("UTF-8")));
                    DeviceManager.getInstance().sendCommand(CommandType.sendMusicInfo, param, null);
                    return;
                }
            }
        }
    };
    /**
     * Routes each watch command by its type. The type of the param and result objects depends on
     * the command.
     */
    private final DeviceCommandListener deviceCommandListener = new DeviceCommandListener() {

        @Override
        public void onCommand(Command command) {
            boolean isFeatureListSynchronizedWithDevice = DeviceSettingManager.getInstance().isReady();
            Logger.info(TAG, "onReceive cmd: " + command.getType() + ", isFeatureListSynchronizedWithDevice=" +
                    isFeatureListSynchronizedWithDevice);
            // Until settings are synced, every command is dropped rather than queued.
            if (isFeatureListSynchronizedWithDevice == false) {
                return;
            }
            switch (command.getType()) {
            case onCameraControl: {
                // The second value is added as FLASH_CHANNEL only when present, and the first is
                // always sent as OPERATION_TYPE.
                PairParam param = getCommandPayload(command);
                Intent intent = new Intent("pl.gatti.dgcam.ACTION_TAKE");
                if (param.getSecond() != null) intent.putExtra("FLASH_CHANNEL", param.getSecond());
                intent.putExtra("OPERATION_TYPE", param.getFirst());
                BroadcastProxy.getInstance().sendLocalBroadcast(intent);
                break;
            }
            case onFindPhone: {
                if (isFindPhonePlaying) {
                    Logger.warn(TAG, "查找手机在播放中，不用重复执行  ");
                    return;
                }
                // The screen counts as on only when PowerManager reports it interactive. Below API
                // 20 isInteractive is not available, so the screen is treated as off.
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                boolean isScreenOn;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                    if (pm != null && pm.isInteractive()) {
                        isScreenOn = true;
                        Logger.debug(TAG, "  屏幕打开 isActivityBackground = " + isActivityBackground);
                    } else {
                        isScreenOn = false;
                        Logger.debug(TAG, " 屏幕关闭  isActivityBackground = " + isActivityBackground);
                    }
                } else {
                    isScreenOn = false;
                }
                FindPhoneParam param = getCommandPayload(command);
                Intent intent = new Intent(BluetoothServiceStub.this.context, TipActivity.class);
                // The task is cleared only when the app is in the background and the screen is on.
                // Otherwise NEW_TASK alone is set, which an activity started from a non-activity
                // context needs.
                if (isActivityBackground && isScreenOn)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                else {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                // The shown label falls back from the name in the command, to the registry name
                // for its address, and then to the address itself.
                String name = param.getName();
                if (TextUtils.isEmpty(name)) {
                    name = DeviceNameRegistry.getInstance().getDeviceName(param.getAddress());
                }
                String content = context.getString(R.string.finding_phone, TextUtils.isEmpty(name) ? param.getAddress() : name);
                intent.putExtra("EXTRA_MESSAGE", content);
                // The sound is passed as the raw resource id written as text.
                intent.putExtra("EXTRA_SOUND", String.valueOf(R.raw.tip_music));
                Logger.trace(TAG, "Receive find phone option");
                BroadcastProxy.getInstance().startActivityWithPackage(intent);
                break;
            }
            case onExitFindPhone: {
                Logger.debug(TAG, " 接收到退出findPhone的命令");
                EventBus.getInstance().post(new ExitFindPhoneEvent());
                break;
            }
            case onMusicControl: {
                MusicParam param = getCommandPayload(command);
                doMusicOperation(param.getControl());
                break;
            }
            case onPhoneControl: {
                PhoneControlParam param = getCommandPayload(command);
                Logger.debug(TAG, " Receive device phone control ,之后执行挂断或忽略 = " + param.getAction().name());
                // Only reject is acted on; any other action is logged and ignored.
                switch (param.getAction()) {
                case reject:
                    CallHelper.rejectCall(context);
                    break;
                }
                break;
            }
            case onForgetPhone: {   //取消绑定
                break;
            }
            case onBeginRunning: {
                // Running start, progress and end each notify "battery" observers with their own
                // fixed three-byte array.
                BroadcastProxy.getInstance().notifyObservers("battery", new Object[]{new byte[]{0x02, 0x02, 0}});
                break;
            }
            case onRunning: {
                BroadcastProxy.getInstance().notifyObservers("battery", new Object[]{new byte[]{0x03, 0x03, 0}});
                break;
            }
            case onEndRunning: {
                BroadcastProxy.getInstance().notifyObservers("battery", new Object[]{new byte[]{0x04, 0x04, 0}});
                break;
            }
            //设备请求天气信息
            case onRequestWeather: {
                Logger.error(TAG, " Receive device onRequestWeather weather info ");
                // Both weather requests send the same array to the same observers.
                BroadcastProxy.getInstance().notifyObservers("battery", new Object[]{new byte[]{0x05, 0x05, 0}});
                break;
            }
            case onRequestPageWeather: {
                Logger.error(TAG, " Receive device onRequestPageWeather weather info ");
                BroadcastProxy.getInstance().notifyObservers("battery", new Object[]{new byte[]{0x05, 0x05, 0}});
                break;
            }
            // 设备正在上报骑行相关数据
            case onRiding: {
                // startRiding updates riding state from the watch's data, and sendRidingData then
                // fills the command's result from that state.
                RidingParam param = getCommandPayload(command);
                RidingContext ctx = ridingHelper.startRiding(param);
                sendRidingData(command, ctx);
                break;
            }
            // 设备返回结束骑行信息
            case onEndRiding: {
                RidingParam param = getCommandPayload(command);
                RidingContext ctx = ridingHelper.endRiding(param);
                sendRidingData(command, ctx);
                break;
            }
            //请求自动同步数据
            case onAutoSync: {
                // An auto-sync request from the watch is followed only when the auto-sync setting
                // is on.
                if (!DeviceSettingManager.getInstance().isAutoSyncEnabled()) {
                    Logger.error(TAG, " deviceRequestCallback, autoSync " +
                            "switch is closed, ignore");
                    return;
                }
                Logger.error(TAG, " Receive device onRequestAutoSync");
                final ActionEvent event = new ActionEvent().setAutoSync(true);
                ActionDispatcher.getInstance().dispatch(event);
                break;
            }
            case onGetEpo: {
                // EPO requests are passed to observers together with the connected device's MAC
                // address.
                BroadcastProxy.getInstance().notifyObservers("EVENT_GET_EPO", DeviceManager.getInstance().getMacAddress());
                break;
            }

            case onGetGpsLocation: {
                // GPS location requests are passed on the same way, under their own event key.
                BroadcastProxy.getInstance().notifyObservers("EVENT_GET_GPS_LOCATION", DeviceManager.getInstance().getMacAddress());
                break;
            }
            default:
                break;
            }
        }
    };
    /**
     * Bound to the main looper. EPO and GPS service starts are posted here so they run on the main
     * thread, whatever thread calls the listeners.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Unchecked cast: the caller's variable type picks T, so a payload of another type throws
     * ClassCastException at the caller's assignment.
     */
    private static <T> T getCommandPayload(Command command) {
        return (T) command.getParam();
    }

    /**
     * context, ridingHelper and handler are set before any listener is added, because the
     * listeners use them. scheduleTasks runs before the settings reset, so the first scan is
     * already pending when features are pushed.
     */
    @Override
    public void start(Context context) {
        this.context = context;
        ridingHelper = RidingHelper.getInstance(WeLoopApplication.getAppContext());
        handler = new Handler();
        DeviceManager.getInstance().addListener(connectionStateListener);
        DeviceManager.getInstance().addCommandListener(deviceCommandListener);
        DeviceSettingManager.getInstance().addListener(featureSettingListener);
        DeviceManager.getInstance().bindContext(context);
        Logger.notice(TAG, "Bluetooth enable:" + BluetoothStateChecker.isEnabled());
        scheduleTasks();

        // Marking the settings as not synced (release) before updateFeature forces the loaded
        // settings to be pushed to the device again.
        DeviceSettingManager.getInstance().init(context, (byte) 0);
        DeviceSettingManager.getInstance().release(context);
        DeviceSettingManager.getInstance().updateFeature(DeviceManager.getInstance(), UserManager.getInstance(), FeatureDefaults
                .getDefaults());
        // The system adapter receiver is registered through the context. The music-info receiver
        // is registered locally through BroadcastProxy and matches the action that
        // doMusicOperation sends for requestInfo.
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(bluetoothStateReceiver, filter);
        BroadcastProxy.getInstance().registerLocalReceiver(musicInfoReceiver,
                new IntentFilter("com.yf.smart.weloopx.ACTION_SEND_MUSIC_INFO_TO_DEVICE"));
        reportVersionCode();
    }

    @Override
    public void onStartCommand(Context context, Intent intent, int flags, int startId) {

    }

    /**
     * Undoes start in roughly reverse order. unregisterReceiver throws IllegalArgumentException if
     * the receiver was never registered, and cancelScheduledTasks needs the handler, so stop must
     * only follow start.
     */
    @Override
    public void stop(Context context) {
        cancelScheduledTasks();
        DeviceManager.getInstance().removeCommandListener(deviceCommandListener);
        context.unregisterReceiver(bluetoothStateReceiver);
        BroadcastProxy.getInstance().unregisterLocalReceiver(musicInfoReceiver);
        DeviceSettingManager.getInstance().removeListener(featureSettingListener);
        DeviceManager.getInstance().removeListener(connectionStateListener);
        DeviceManager.getInstance().unbindContext(context);
        // Settings are left marked as not synced, so the next start pushes them to the device
        // again.
        DeviceSettingManager.getInstance().release(context);
    }

    /**
     * Pending steps are cleared first, so repeated calls from start and each STATE_ON never stack.
     * With resume delay a, trigger duration b and gap c, the scan starts at a, stops at a+b and
     * the connect check runs at a+b+c. For example, 1000, 5000 and 2000 ms give 1000, 6000 and
     * 8000 ms.
     */
    private void scheduleTasks() {
        ConnectConfig connectConfig = ConnectConfig.getInstance();
        handler.removeCallbacks(checkBluetoothEnabledRunnable);
        handler.removeCallbacks(startScanRunnable);
        handler.removeCallbacks(stopScanRunnable);
        handler.postDelayed(startScanRunnable, connectConfig.getResumeTriggerDelayedInMs());
        handler.postDelayed(stopScanRunnable, connectConfig.getResumeTriggerDelayedInMs() + connectConfig
                .getTriggerDurationInMs());
        handler.postDelayed(checkBluetoothEnabledRunnable, connectConfig.getResumeTriggerDelayedInMs() + connectConfig
                .getTriggerDurationInMs() + connectConfig
                .getTriggerAndConnectGapInMs());
    }

    /**
     * Removes only steps that have not run yet. A scan that already started keeps going; the
     * turning-off path force-stops it separately.
     */
    private void cancelScheduledTasks() {
        handler.removeCallbacks(checkBluetoothEnabledRunnable);
        handler.removeCallbacks(startScanRunnable);
        handler.removeCallbacks(stopScanRunnable);
    }

    /**
     * Fills the command's own result object in place and assumes that result is a RidingResult.
     * Once locating has ended, only the status is set. Otherwise the distance is cut to whole
     * metres, and the interval and satellite count are added.
     */
    private void sendRidingData(Command command, RidingContext ctx) {
        RidingResult result = (RidingResult) command.getResult();
        if (ctx.getLocationStatus() == LocationStatus.locatingEnd) {
            result.setLocationStatus(ctx.getLocationStatus().value);
        } else {
            result.setLocationStatus(ctx.getLocationStatus().value);
            result.setDistance((int) ctx.getDistanceInMeter());
            result.setConnInterval(ctx.getConnIntervalInSecond());
            result.setSatelliteCount(ctx.getNumberOfSatellite());
            if (ctx.hasValidCurrentLocation()) {
                // With a valid current fix, speed is made non-negative and its accuracy is sent.
                // Without one, speed 0 and the no-accuracy value are sent.
                result.setSpeed(Math.abs(ctx.getLocationItem().getSpeedInMeterPerSecond()));
                result.setGpsAccuracy(ctx.getLocationItem().getGPSAccuracy().value);
            } else {
                result.setSpeed(0.0f);
                result.setGpsAccuracy(GpsAccuracy.kGPSAccuracyNo.value);
            }
            result.setReserved(0);
        }
    }

    /**
     * next and previous map to their key codes, and any other control falls back to play/pause.
     * requestInfo sends a local broadcast that musicInfoReceiver handles and returns without a key
     * event.
     */
    private void doMusicOperation(MusicControl command) {
        Logger.debug(TAG, "doMusicOperation, " + command);
        int keyCode = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
        switch (command) {
        case next:
            keyCode = KeyEvent.KEYCODE_MEDIA_NEXT;
            break;
        case previous:
            keyCode = KeyEvent.KEYCODE_MEDIA_PREVIOUS;
            break;
        case requestInfo: {
            BroadcastProxy.getInstance().sendLocalBroadcast(new Intent("com.yf.smart.weloopx.ACTION_SEND_MUSIC_INFO_TO_DEVICE"));
            return;
        }
        }
        // Down and up share one timestamp and go out as ordered media-button broadcasts limited to
        // the chosen player package. A null package sets no package limit on the intent.
        final long eventTime = SystemClock.uptimeMillis();
        final String pkg = UserManager.getInstance().getMusicPlayerPackage();
        Logger.debug(TAG, "MusicControlTransaction Choice music player pkg = " + pkg + ", eventCode = " + keyCode);
        Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
        downIntent.setPackage(pkg);
        KeyEvent keyEvent = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, keyCode, 0);
        downIntent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
        BroadcastProxy.getInstance().sendOrderedBroadcast(downIntent, null);
        Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
        upIntent.setPackage(pkg);
        keyEvent = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP, keyCode, 0);
        upIntent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
        BroadcastProxy.getInstance().sendOrderedBroadcast(upIntent, null);
    }

    /**
     * Does nothing until start sets context. The device id sent is the address cached for the
     * current device name.
     */
    private void configCrashReport() {
        if (context != null) {
            String address = DeviceAddressCache.getAddressByName(DeviceManager.getInstance().getDeviceName());
            Logger.debug(TAG, " configBugly = " + address);
            CrashReport.putUserData(context, "deviceType", DeviceManager.getInstance().getDeviceType().name());
            CrashReport.putUserData(context, "deviceName", DeviceManager.getInstance().getDeviceName());
            CrashReport.putUserData(context, "deviceId", address);
            CrashReport.putUserData(context, "firmwareVersion", DeviceManager.getInstance().getFirmwareVersion());
        }
    }

    /**
     * Tags crash reports with the app version code; called once at the end of start.
     */
    private void reportVersionCode() {
        if (context != null)
            CrashReport.putUserData(context, "versionCode", String.valueOf(AppUtils.getVersionCode(context)));
    }

    /**
     * Used only to label log lines; an unknown value gives the generic label with the raw number
     * appended.
     */
    private String bluetoothStateName(int bluetoothState) {
        switch (bluetoothState) {
        case BluetoothAdapter.STATE_TURNING_ON:
            return "蓝牙正在打开";
        case BluetoothAdapter.STATE_ON:
            return "蓝牙打开";
        case BluetoothAdapter.STATE_TURNING_OFF:
            return "蓝牙正在关闭";
        case BluetoothAdapter.STATE_OFF:
            return "蓝牙关闭";
        case 15: // BLE on
            return "BLE蓝牙打开";
        case 14: // BLE turning on
            return "BLE蓝牙正在打开";
        case 16: // BLE turning off
            return "BLE蓝牙正在关闭";
        default:
            return "蓝牙未知状态 " + bluetoothState;
        }
    }

    /**
     * 开启星历文件定时更新
     */
    private void startEpoUpdate(final String deviceId) {
        // Posted to the main handler, it starts the EPO service in this package by action for the
        // given device. The GPS interval is sent as a count of six-hour units: 12 h gives 2, 18 h
        // gives 3, 8 h gives 0 and 0 h gives 0.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("com.yf.smart.weloopx.epoupdateservicestub.action_update_epo");
                intent.setPackage(context.getPackageName());
                intent.putExtra("EXTRA_KEY_DEVICE_ID", deviceId);
                int gpsTimeInHours = DeviceSettingManager.getInstance().getGpsTimeInHours();   // 获取当前GPS频率
                intent.putExtra("EXTRA_KEY_GPS_TIME_IN_SIX_HOUR", gpsTimeInHours % 6 == 0 ? gpsTimeInHours / 6 :
                        0);   //不是6小时的整数倍时传0
                intent.putExtra("EXTRA_KEY_DURATION_IN_SIX_HOUR", DeviceSettingManager.getInstance()
                        .getDurationInSixHour());
                context.startService(intent);
            }
        });

    }

    private void cancelEpoUpdate(final String deviceId) {
        // Counterpart of startEpoUpdate, called by the connection listener on every state other
        // than connected, with the same device id extra.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("com.yf.smart.weloopx.epoupdateservicestub.action_cancel_update_epo");
                intent.putExtra("EXTRA_KEY_DEVICE_ID", deviceId);
                intent.setPackage(context.getPackageName());
                context.startService(intent);
            }
        });

    }

    private void addGpsSync(final String deviceId) {
        // Starts GPS location sync for the device through an action-addressed service in this
        // package; removeGpsSync below uses the same extra key.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("com.yf.smart.weloopx.syncgpslocationservicestub.action_sync_gps_add");
                intent.setPackage(context.getPackageName());
                intent.putExtra("com.yf.smart.weloopx.syncgpslocationservicestub.extra_key_device_id", deviceId);
                context.startService(intent);
            }
        });


    }

    private void removeGpsSync(final String deviceId) {
        // Counterpart of addGpsSync, called on every state other than connected, so a
        // connect-and-sync cycle adds GPS sync again.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("com.yf.smart.weloopx.syncgpslocationservicestub.action_sync_gps_remove");
                intent.putExtra("com.yf.smart.weloopx.syncgpslocationservicestub.extra_key_device_id", deviceId);
                intent.setPackage(context.getPackageName());
                context.startService(intent);
            }
        });

    }

}
