/*
 * Drives the main screen's startup. It reads launch flags from the intent, then runs a chain of
 * checks one at a time from a queue. Each check either calls runNextTask() to pass control on, or
 * stops the chain by clearing it or by waiting on a prompt shown in the view. Device-setting
 * readiness and notification-listener status arrive as listener callbacks; these add more checks
 * to the same queue and start it only when it is idle. Firmware context is uploaded and checked
 * against the server, and the result goes to the view and onto the EventBus. onDestroy() detaches
 * the listeners and callbacks that onCreate() and checkFirmware() attach.
 */
package com.yf.smart.weloopx.app.entry.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushManager;
import com.yf.gattlib.broadcast.BroadcastProxy;
import com.yf.gattlib.manager.GattManager;
import com.yf.lib.event.EventBus;
import com.yf.lib.util.AppInfoUtils;
import com.yf.lib.util.DurationFormatter;
import com.yf.lib.log.Logger;
import com.yf.lib.bluetooth.device.DeviceModel;
import com.yf.smart.weloopx.app.AppStateManager;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.app.config.AppConfigManager;
import com.yf.smart.weloopx.core.model.AppInitializer;
import com.yf.smart.weloopx.core.model.CityCallback;
import com.yf.smart.weloopx.core.model.FirmwareManager;
import com.yf.smart.weloopx.core.model.HarassVersionManager;
import com.yf.smart.weloopx.core.model.PromptState;
import com.yf.smart.weloopx.core.model.ResultCallback;
import com.yf.smart.weloopx.core.model.TokenApi;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.WatchFaceParser;
import com.yf.smart.weloopx.core.model.device.DeviceInfo;
import com.yf.smart.weloopx.core.model.device.DeviceManager;
import com.yf.smart.weloopx.core.model.entity.ContextParamEntity;
import com.yf.smart.weloopx.core.model.entity.RegisterDateEntity;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.core.model.entity.UserReaderEntity;
import com.yf.smart.weloopx.core.model.net.request.FirmwareRequest;
import com.yf.smart.weloopx.core.model.net.result.CheckAccessTokenResult;
import com.yf.smart.weloopx.core.utils.MetaDataUtils;
import com.yf.smart.weloopx.device.setting.feature.DeviceSettingManager;
import com.yf.smart.weloopx.device.setting.feature.FeatureItem;
import com.yf.smart.weloopx.device.setting.feature.FeatureListener;
import com.yf.smart.weloopx.event.FirmwareUpgradeEvent;
import com.yf.smart.weloopx.event.InvalidAccessTokenEvent;
import com.yf.smart.weloopx.module.base.action.ActionEvent;
import com.yf.smart.weloopx.module.base.action.ActionDispatcher;
import com.yf.smart.weloopx.module.base.presenter.BasePresenter;
import com.yf.smart.weloopx.module.device.presenter.DeviceFeaturePresenter;
import com.yf.smart.weloopx.module.personal.qq.health.QqHealthSync;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @desc 主界面的逻辑控制
 */

public class MainEntryPresenter extends BasePresenter {
    private final MainEntryView view;

    private final Context appContext;
    /**
     * Created in the constructor but only usable after onCreate() registers it, since register()
     * supplies its context and handler.
     */
    private NLServiceDetector detector;
    /**
     * Created in the constructor, so it posts to the looper of the thread that built the
     * presenter. nlStatusListener uses it to change the queue on that thread, and onDestroy()
     * drops whatever post is still pending.
     */
    private Handler handler;

    /**
     * Set from the launch intent in the constructor and read by serverMaintainChecker;
     * maintainMessage is the text shown with it.
     */
    private boolean serverMaintaining;
    private String maintainMessage;
    /**
     * Set from the launch intent and read by synchronizingChecker.
     */
    private boolean fromQqHealth;


    // Checks run one after another; each one calls runNextTask() when done.
    private final Queue<Runnable> taskQueue = new ArrayDeque<>();
    /**
     * Becomes true as soon as runNextTask() starts a task. It returns to false only when the queue
     * is found empty or clearTasks() runs. A task that waits on a prompt leaves it true, so
     * listeners then only queue their checks and do not start them.
     */
    private boolean busy = false;

    /**
     * Device software version last uploaded by refreshFirmwareVersion(). While it equals the
     * current version and is non-empty, the upload is skipped. It starts empty, so the first call
     * always uploads.
     */
    private String lastFirmwareVersion = "";

    /**
     * Registered with FirmwareManager by checkFirmware() and removed in onDestroy(). Both branches
     * end in checkUpgrade(), so a failed version lookup still leads to a server check.
     */
    private ResultCallback firmwareCallback = new ResultCallback() {
        @Override
        public void onSuccess() {
            Logger.debug("MainEntryPresenter"," versionCheckCallback   will call back showDeviceState()");
            view.showDeviceState(DeviceManager.getInstance().getDeviceModel(), DeviceManager.getInstance().getDeviceInfo(), FirmwareManager.getInstance().isUpgradeAvailable());
            DeviceManager.getInstance().setUpgradeAvailable(FirmwareManager.getInstance().isUpgradeAvailable());
            EventBus.getInstance().post(new FirmwareUpgradeEvent(FirmwareManager.getInstance().isUpgradeAvailable()));
            if (isForceUpgrade()) {
                Logger.warn("MainEntryPresenter", "versionCheckCallback, isForceUpgrade, showFirmwareOldTip");
                view.showFirmwareOldTip();
            }
            checkUpgrade();
        }

        @Override
        public void onError(int code, String msg) {
            Logger.warn("MainEntryPresenter","check firmware version error: "+code);
            checkUpgrade();
        }
    };

    /**
     * Fires on every feature change but acts only once the device is installed and the setting
     * manager reports ready. It then queues the firmware, resource and sync checks; addTask skips
     * any that are still waiting. It starts the queue only when busy is false, otherwise the
     * checks run when the current chain reaches them.
     */
    private final FeatureListener settingListener = new FeatureListener() {
        @Override
        public void onFeatureChanged(@Nullable List<FeatureItem> unfinished, @Nullable FeatureItem main) {
            DeviceInfo device = DeviceManager.getInstance().getDeviceInfo();
            if (device.isInstalled() && DeviceSettingManager.getInstance().isReady()) {
                Logger.debug("MainEntryPresenter", " 监听到初始化完毕，检测是否有新固件版本");
                refreshFirmwareVersion();

                view.showDeviceState(DeviceManager.getInstance().getDeviceModel(), device, FirmwareManager.getInstance().isUpgradeAvailable());
                addTask(firmwareVersionChecker);

                addTask(resourceUpdateChecker);
                addTask(synchronizingChecker);

                if (!busy) {
                    runNextTask();
                }
            }
        }

        @Override
        public void onFeatureReset() {

        }
    };

    /**
     * Enqueued like a check but it never calls runNextTask(), so the chain stays paused after the
     * tip until something calls runNextTask() again.
     */
    private final Runnable notificationDisabledTask = new Runnable() {
        @Override
        public void run() {
            view.showNotificationDisabledTip();
        }
    };
    /**
     * Same as the disabled-tip task: it shows its tip and leaves the chain paused.
     */
    private final Runnable notificationNotRunningTask = new Runnable() {
        @Override
        public void run() {
            view.showNotificationNotRunningTip();
        }
    };
    /**
     * Only the disabled and not-running statuses queue a tip; a running status is only logged. The
     * work is posted to handler so the queue is changed on the presenter's own thread.
     */
    private final NLServiceDetector.StatusListener nlStatusListener = new NLServiceDetector.StatusListener() {
        @Override
        public void onStatusChanged(int status) {
            Logger.info("MainEntryPresenter", "nlservice status = " + status);
            switch (status) {
                case NLServiceDetector.STATUS_DISABLED:
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            addTask(notificationDisabledTask);
                            if (!busy) {
                                runNextTask();
                            }
                        }
                    });
                    break;

                case NLServiceDetector.STATUS_NOT_RUNNING:
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                           addTask(notificationNotRunningTask);
                            if (!busy) {
                                runNextTask();
                            }
                        }
                    });
                    break;
            }
        }
    };

    /**
     * A login_result of "2020" marks server maintenance and keeps login_msg as the text to show. A
     * FROM value equal to "qqhealth", ignoring case, marks a launch from QQ Health. A null intent
     * or null extras leaves both flags false.
     */
    public MainEntryPresenter(@NonNull Context context, @NonNull MainEntryView view, Intent intent) {
        this.view = view;

        this.appContext = context;
        this.handler = new Handler();
        if (null != intent) {
            Bundle extras = intent.getExtras();
            if (null != extras) {
                String code = extras.getString("login_result");
                String msg = extras.getString("login_msg");
                String from = extras.getString("FROM");
                boolean isFromQqHealth = "qqhealth".equalsIgnoreCase(from);

                if ("2020".equals(code)) {
                    this.maintainMessage = msg;
                    serverMaintaining = true;
                }

                if (isFromQqHealth) {
                    fromQqHealth = true;
                }
            }
        }
        this.detector = new NLServiceDetector();
    }

    public void onCreate() {
        // Must come before detector.start(), because register() creates the detector's handler and
        // stores the context that start() uses.
        detector.register(appContext);

        DeviceSettingManager.getInstance().addListener(settingListener);

        // The queue is built here and started at the end; listener callbacks add their checks to
        // it, or start it again when they find it idle.
        buildTaskQueue();

        detector.setListener(nlStatusListener);
        detector.start();

        refreshHarassVersion();
        initPush();
        AppInitializer.getInstance().init();

        view.showDeviceState(DeviceManager.getInstance().getDeviceModel(), DeviceManager.getInstance().getDeviceInfo(), FirmwareManager.getInstance().isUpgradeAvailable());
        DeviceInfo device = DeviceManager.getInstance().getDeviceInfo();
        // Uploads firmware context only when a device is installed; buildTaskQueue() adds the
        // firmware version checker under the same condition.
        if (device.isInstalled()) {
            refreshFirmwareVersion();
        }
        // Starts the chain built above. Tip tasks that listeners queued before this point run
        // after the tasks already waiting.
        runNextTask();
    }

    /**
     * Only registers firmwareCallback; the result arrives later through FirmwareManager.
     */
    public void checkFirmware() {
        FirmwareManager.getInstance().addCallback(firmwareCallback);
    }

    /**
     * True only when the server marks the upgrade as forced, the device can take a firmware
     * upgrade, and a device is installed. The log line reads the same three values.
     */
    private boolean isForceUpgrade() {
        Logger.warn("MainEntryPresenter", "isForceUpgrade, firmwareModel.isForceUpgrade() = "
                + FirmwareManager.getInstance().isForceUpgrade() + ", btModel.getCanUpgradeFirmware() = "
                + DeviceManager.getInstance().getCanUpgradeFirmware());
        return FirmwareManager.getInstance().isForceUpgrade()
                && DeviceManager.getInstance().getCanUpgradeFirmware()
                && DeviceManager.getInstance().getDeviceInfo().isInstalled();
    }

    /**
     * unregister() ends the detector's check and clears its listener.
     * removeCallbacksAndMessages(null) drops nlStatusListener posts not yet run, so no tip task is
     * queued after clearTasks().
     */
    public void onDestroy() {
        detector.unregister(appContext);
        handler.removeCallbacksAndMessages(null);

        clearTasks();

        DeviceSettingManager.getInstance().removeListener(settingListener);
        FirmwareManager.getInstance().removeCallback(firmwareCallback);
    }


    /**
     * Builds the device and app context and uploads it on a background thread about 1.5 s later.
     * The device id is the last space-separated word of the device name, e.g. "Watch 3A7F" gives
     * "3A7F". A name without spaces is used whole, and a null name becomes "null" through the
     * string concatenation.
     */
    private void refreshFirmwareVersion() {
        final ContextParamEntity contextParam = new ContextParamEntity();
        DeviceManager deviceManager = DeviceManager.getInstance();
        Logger.info("MainEntryPresenter","refreshFirmwareVersion() 固件类型 = "+deviceManager.getModelNumber());
        String deviceName = deviceManager.getDeviceName()+"";
        String[] split = deviceName.split(" ");
        String deviceId = split[split.length-1];
        // Same non-empty version as the last upload, so the upload is skipped and the flow goes
        // straight to the server check.
        if (lastFirmwareVersion.equals(deviceManager.getSoftVersion()) && !TextUtils.isEmpty(lastFirmwareVersion)) {
            Logger.info("MainEntryPresenter", "not need to refreshFirmwareVersion");
            checkUpgrade();
            return;
        }
        // Recorded before the upload starts, so a later call with the same version skips the
        // upload whatever happens to this one.
        lastFirmwareVersion = deviceManager.getSoftVersion();
        contextParam.setAccessToken(UserManager.getInstance().getAccessToken())
                .setAppVersion(AppInfoUtils.getVersionName(appContext))
                .setDeviceId(deviceId)
                .setDeviceMac(deviceManager.getMacAddress())
                .setDeviceSoftVersion(deviceManager.getSoftVersion())
                .setSerialNumber(deviceManager.getSerialNumber())
                .setModelNumber(deviceManager.getModelNumber())
                .setReleaseType(AppConfigManager.getInstance().getReleaseType())
                .setProtocolVersion(deviceManager.getProtocolVersion());

        // The upload sits in finally, so it still runs when the sleep is interrupted.
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    FirmwareManager.getInstance().uploadContextParams(contextParam);
                }
                super.run();
            }
        }.start();
    }

    /**
     * Asks the server about firmware for the current model, app version and release type. Success
     * and error both end in notifyDeviceState(), so the view always gets a fresh state.
     */
    private void checkUpgrade() {
        DeviceModel model = DeviceManager.getInstance().getDeviceModel();
        if (model == null) {
            // The watch went away before the firmware answer came: nothing to check.
            notifyDeviceState();
            return;
        }
        FirmwareRequest request = new FirmwareRequest();
        request.setAppVersion(AppInfoUtils.getVersionName(WeLoopApplication.getInstance()));
        request.setModel(model.getModel());
        request.setReleaseType(String.valueOf(AppConfigManager.getInstance().getReleaseType()));
        FirmwareManager.getInstance().checkFirmware(request, new ResultCallback() {
            @Override
            public void onSuccess() {
                // On success, device features are reloaded through a new DeviceFeaturePresenter
                // before the state refresh.
                DeviceFeaturePresenter presenter = new DeviceFeaturePresenter();
                presenter.load();

                Logger.info("MainEntryPresenter", "isUpppp = "+FirmwareManager.getInstance().isUpgradeAvailable());
                notifyDeviceState();
            }

            @Override
            public void onError(int code, String msg) {
                notifyDeviceState();
            }
        });
    }

    /**
     * Same view refresh and EventBus post as firmwareCallback, but without copying availability
     * into DeviceManager.
     */
    private void notifyDeviceState() {
        view.showDeviceState(DeviceManager.getInstance().getDeviceModel(), DeviceManager.getInstance().getDeviceInfo(), FirmwareManager.getInstance().isUpgradeAvailable());
        EventBus.getInstance().post(new FirmwareUpgradeEvent(FirmwareManager.getInstance().isUpgradeAvailable()));
    }

    /**
     * Starts Baidu push with the api_key value from the app's manifest meta-data, then logs
     * whether push is enabled.
     */
    private void initPush() {
        PushManager.startWork(appContext.getApplicationContext(), 0, MetaDataUtils.getMetaData(appContext, "api_key"));
        Log.e("MainEntryPresenter", "baidu Push state is : " + PushManager.isPushEnabled(appContext.getApplicationContext()));
    }

    /**
     * The last check time is stored as "yyyy-MM-dd HH:mm". With no stored time the download always
     * runs. Otherwise it runs once the elapsed minutes exceed the interval: 10 when
     * KEY_SERVER_ALPHA is set, else 1440. E.g. a check 1440 minutes ago does not download, but
     * 1441 minutes ago does.
     */
    private void refreshHarassVersion() {
        String lastCheckTimes =GattManager.getInstance().getPreferences().getString("KEY_LAST_CHECK_HARASS_VERSION_TIME","");
        Logger.debug("MainEntryPresenter"," refreshHarassVersion() lastCheckTimes = "+lastCheckTimes);
        if (TextUtils.isEmpty(lastCheckTimes)) {
            Logger.debug("MainEntryPresenter"," lastCheckTimes is empty running download");
            HarassVersionManager.getInstance().download();
        } else {
            int elapseTime = DurationFormatter.getElapsedMinutes(lastCheckTimes, DurationFormatter.getDateFormat("yyyy-MM-dd HH:mm"));
            int timeInterval = GattManager.getInstance().getPreferences().getBoolean("KEY_SERVER_ALPHA", false)?10:1440;
            Logger.debug("MainEntryPresenter"," elapseTime = "+elapseTime+", timeInterval = "+timeInterval);
            if (elapseTime > timeInterval) {
                HarassVersionManager.getInstance().download();
            }
        }
    }

    /**
     * Null is ignored, and so is a task already waiting. Runnable keeps Object identity equality,
     * so each checker is queued at most once at a time. A task that has already been polled can be
     * added again.
     */
    private void addTask(Runnable task) {
        synchronized (taskQueue) {
            if ((task != null) && (!taskQueue.contains(task))) {
              taskQueue.add(task);
            }
        }
    }

    /**
     * Runs the next task on the calling thread while holding the queue lock. A task that calls
     * runNextTask() directly re-enters this method, which works because monitors are reentrant, so
     * synchronous checks run as nested calls. A task that continues from an async callback
     * re-enters later.
     */
    public void runNextTask() {
        synchronized (taskQueue) {
            busy = true;
            if (taskQueue.isEmpty()) {
                busy = false;
            } else {
                Runnable work = taskQueue.poll();
                if (work == null) {
                    busy = false;
                } else {
                    work.run();
                }
            }
        }
    }

    /**
     * Stops the chain by dropping pending tasks and resetting busy, so the next listener that adds
     * a task starts the queue at once.
     */
    public void clearTasks() {
        synchronized (taskQueue) {
            busy = false;
            taskQueue.clear();
        }
    }

    /**
     * Fixed startup order: the last run's error exit, user info, server maintenance, access token,
     * register date, then device checks if a device is installed, then resources and app version.
     * A check that stops the chain prevents every later one.
     */
    private void buildTaskQueue() {
        // Drops anything left from a previous chain and resets busy before the fixed order is
        // added.
        clearTasks();

        addTask(errorExitChecker);

        addTask(userInfoChecker);

        addTask(serverMaintainChecker);

        addTask(accessTokenChecker);

        addTask(registerTimeChecker);

        DeviceInfo device = DeviceManager.getInstance().getDeviceInfo();
        // Without an installed device these checks are left out here; settingListener queues them
        // once a device is installed and ready.
        if (device.isInstalled()) {
            addTask(firmwareVersionChecker);
            addTask(synchronizingChecker);
        }

        addTask(resourceUpdateChecker);

        addTask(appVersionChecker);
    }

    /**
     * A forced upgrade always counts as too old. Otherwise a missing model, an empty version or "V
     * 0.00" is not too old. Past that, each model has a minimum major.minor: 4.7 for BN01L02 and
     * BN01SH02, 4.9 for NOW2, 4.3 for WN02B01 and WN08B08. WELOOPXH3, WELOOPHEY3S and any other
     * model are never too old.
     */
    private boolean isDeviceFirmwareTooOld() {
        if (isForceUpgrade()) {
            return true;
        }

        DeviceModel deviceModel = DeviceManager.getInstance().getDeviceModel();
        if (deviceModel == null) {
            return false;
        }

        String softVersion = DeviceManager.getInstance().getSoftVersion();
        if (TextUtils.isEmpty(softVersion) || softVersion.equals("V 0.00")) {
            return false;
        }

        // The first number is the major version; of the second only the leading digit counts.
        Pattern pattern = Pattern.compile("[0-9]+");
        Matcher matcher = pattern.matcher(softVersion);
        int major = -1;
        int minor = -1;
        // E.g. "V 4.72" gives major 4 and second group "72", reduced to 7. "V 4.05" gives minor 0,
        // and "V 4.8" gives 8.
        while (matcher.find()) {
            if (major < 0) {
                major = Integer.parseInt(matcher.group());
            } else {
                String versionStr = matcher.group();
                if (versionStr.startsWith("0")) {
                    minor = 0;
                } else {
                    minor = Integer.parseInt(versionStr);
                    minor = minor >= 10 ? minor / 10 : minor;
                }
                break;
            }
        }
        // Listing default first does not change matching: it runs only for models without a case.
        // A named case below its minimum breaks out to the final return true. E.g. NOW2 with "V
        // 4.72" has minor 7, below 9, so it is too old.
        switch (deviceModel) {
            default:
                return false;
            case BN01L02:
            case BN01SH02:
                if (major > 4) {
                    return false;
                } else if (major == 4 && minor >= 7) {
                    return false;
                }
                break;
            case NOW2:
                if (major > 4) {
                    return false;
                } else if (major == 4 && minor >= 9) {
                    return false;
                }
                break;
            case WN02B01:
            case WN08B08:
                if (major > 4) {
                    return false;
                } else if (major == 4 && minor >= 3) {
                    return false;
                }
                break;
            case WELOOPXH3:
                return false;
            case WELOOPHEY3S:
                return false;
        }

        return true;
    }

    /**
     * Reads the same PromptState flag that resourceUpdateChecker tests.
     */
    public boolean isFontRestoreNeeded() {
        return PromptState.getInstance().isFontRestoreNeeded();
    }

    /**
     * Only a token reported as "N" stops the chain and posts InvalidAccessTokenEvent. Any other
     * answer, or a request error, continues, so a network failure does not block startup.
     */
    private final Runnable accessTokenChecker = new Runnable() {
        @Override
        public void run() {
            logCheck("accessTokenChecker");

            TokenApi.getInstance().checkAccessToken(new CityCallback<CheckAccessTokenResult>() {
                @Override
                public void onSuccess(CheckAccessTokenResult t) {
                    String isToken = t.getTokenIsValid();
                    if (!TextUtils.isEmpty(isToken) && isToken.equals("N")) {
                        clearTasks();

                        EventBus.getInstance().post(new InvalidAccessTokenEvent());
                    } else {
                        runNextTask();
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    runNextTask();
                }
            });
        }
    };

    /**
     * With no stored user it continues at once. Otherwise it fetches the register date only when
     * the stored one is empty. The result is not inspected, and the chain continues on success or
     * error.
     */
    private final Runnable registerTimeChecker = new Runnable() {
        @Override
        public void run() {
            logCheck("getRegisterTimeChecker");

            UserReaderEntity readerEntity = UserManager.getInstance().getUserReader();
            if (readerEntity == null) {
                runNextTask();
                return;
            }

            if (TextUtils.isEmpty(readerEntity.getRegisterDate())) {
                UserManager.getInstance().fetchRegisterDate(new CityCallback<RegisterDateEntity>() {
                    @Override
                    public void onSuccess(RegisterDateEntity registerDateEntity) {
                        runNextTask();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        runNextTask();
                    }
                });
            } else {
                runNextTask();
            }
        }
    };

    /**
     * An unfinished upgrade is tested first and wins over the too-old tip. Either one clears the
     * queue, so later checks such as resources and app version do not run in this chain.
     */
    private final Runnable firmwareVersionChecker = new Runnable() {
        @Override
        public void run() {
            logCheck("deviceFirmwareVersionChecker");

            if (DeviceManager.getInstance().isUpgradeIncomplete()) {
                clearTasks();

                view.showUpgradeIncompleteTip();
            } else if (isDeviceFirmwareTooOld()) {
                clearTasks();

                Logger.warn("MainEntryPresenter", "deviceFirmwareVersionChecker, isDeviceFirmwareTooOld, showFirmwareOldTip");
                view.showFirmwareOldTip();
            } else {
                runNextTask();
            }
        }
    };



    /**
     * With a connected device and a pending font restore, it clears the queue and broadcasts the
     * font-restore action, ending the chain; otherwise it continues.
     */
    private final Runnable resourceUpdateChecker = new Runnable() {
        @Override
        public void run() {
            Logger.info("MainEntryPresenter", "resourceUpdateChecker");
            if (DeviceManager.getInstance().getDeviceInfo().isConnected() && PromptState.getInstance().isFontRestoreNeeded()) {
                clearTasks();

                Intent restore = new Intent("com.yf.smart.weloop.action.FONT_RESTORE");
                BroadcastProxy.getInstance().sendBroadcastSafely(restore);
            } else {
                runNextTask();
            }
        }
    };

    /**
     * A launch from QQ Health dispatches an ActionEvent; the chain continues either way.
     */
    private final Runnable synchronizingChecker = new Runnable() {
        @Override
        public void run() {
            logCheck("synchronizingChecker");
            if (fromQqHealth) {
                ActionDispatcher.getInstance().dispatch(new ActionEvent());
            }
            runNextTask();
        }
    };

    /**
     * On a stored state of -1 it resets the state to 0, so the tip is shown once. The chain then
     * pauses with busy still true until runNextTask() is called again.
     */
    private final Runnable errorExitChecker = new Runnable() {
        @Override
        public void run() {
            logCheck("errorExitChecker");


            if (AppStateManager.getInstance().getState() != -1) {
                runNextTask();
            } else {
                AppStateManager.getInstance().setState(0);
                view.showErrorExitTip();
            }
        }
    };

    /**
     * Shows the message taken from the login extras and clears the queue, so nothing after it
     * runs.
     */
    private final Runnable serverMaintainChecker = new Runnable() {
        @Override
        public void run() {
            logCheck("serverMaintainChecker");

            if (serverMaintaining) {
                view.showServerMaintain(maintainMessage);

                clearTasks();
            } else {
                runNextTask();
            }
        }
    };

    /**
     * A missing user reader or account skips this check.
     */
    private final Runnable userInfoChecker = new Runnable() {
        @Override
        public void run() {
            logCheck("checkUserInfoComplete");

            UserReaderEntity readerEntity = UserManager.getInstance().getUserReader();
            if (readerEntity == null) {
                runNextTask();
                return;
            }

            UserAccountEntity account = readerEntity.getUserEntity();
            if (account == null) {
                runNextTask();
                return;
            }

            // A zero weight or height, or an empty nickname, shows the completion prompt. The
            // chain waits until the view calls runNextTask() when the prompt is closed.
            if (account.getWeight() == 0
                    || account.getStature() == 0
                    || TextUtils.isEmpty(account.getNickname())) {
                view.showCompleteUserInfo();
            } else {
                runNextTask();
            }
        }
    };

    /**
     * Last in the fixed order. Its runNextTask() finds the queue empty unless listeners added
     * checks, and then resets busy.
     */
    private final Runnable appVersionChecker = new Runnable() {
        @Override
        public void run() {
            Logger.info("MainEntryPresenter", "checkAppVersion");
            runNextTask();
        }
    };

    private static void logCheck(String detail) {
        Logger.trace("MainEntryPresenter", detail);
    }

    /**
     * Each call runs a new QqHealthSync; nothing is kept on the presenter.
     */
    public void syncQqHealth() {
        new QqHealthSync().sync();
    }

    /**
     * Logs start and end times and maps the parser's error code to a view callback: format error,
     * size error, or a general failure for any other code.
     */
    public void parseWatchFace(String path) {
        long beginTime = System.currentTimeMillis();
        Log.i("MainEntryPresenter", "------>  1. start parse watchface file startTime = " + beginTime);
        WatchFaceParser.getInstance().parse(path, new ResultCallback() {
            @Override
            public void onSuccess() {
                Log.i("MainEntryPresenter", "------>success end.  parse watchface file success endTime = " + System.currentTimeMillis());
                view.onWatchFaceParsed();
            }

            @Override
            public void onError(int code, String msg) {
                Log.i("MainEntryPresenter", "------>error end.  parse watchface file success endTime = " + System.currentTimeMillis());
                if (code == WatchFaceParser.ERROR_FORMAT) {
                    view.onWatchFaceFormatError();
                } else if (code == WatchFaceParser.ERROR_SIZE) {
                    view.onWatchFaceSizeError();
                } else {
                    view.onWatchFaceParseFailed();
                }
            }
        });
    }
}
