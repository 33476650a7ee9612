/*
 * Drives a firmware upgrade of a connected device and reports each stage to a FirmwareUpgradeView.
 * start() must run first: it registers with the event bus and FirmwareManager and sets the
 * managers and the Handler that later steps use; stop() undoes that and detaches the view.
 * Firmware bytes come either from a local file or from a download, and both paths fill
 * firmwareData and end in startTransfer. startTransfer sends the bytes through DeviceManager, and
 * transferCallback handles progress, timeouts and the result. When a download finishes before
 * device data is synced, a sync action runs first, and its exit callbacks start the transfer a
 * second later.
 */
package com.yf.smart.weloopx.module.device.module.firmware;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.yf.lib.bluetooth.command.CommandCallback;
import com.yf.lib.bluetooth.command.CommandResult;
import com.yf.lib.bluetooth.command.CommandTask;
import com.yf.lib.bluetooth.command.CommandType;
import com.yf.lib.bluetooth.command.TaskResultCode;
import com.yf.lib.bluetooth.command.params.FirmwareParam;
import com.yf.lib.bluetooth.device.DeviceModel;
import com.yf.lib.bus.EventBus;
import com.yf.lib.log.Logger;
import com.yf.lib.squareup.otto.Subscribe;
import com.yf.lib.util.AppInfoUtils;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.app.config.AppConfigManager;
import com.yf.smart.weloopx.core.model.FirmwareManager;
import com.yf.smart.weloopx.core.model.ResultCallback;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.device.DeviceManager;
import com.yf.smart.weloopx.core.model.entity.ContextParamEntity;
import com.yf.smart.weloopx.core.model.net.callback.DownloadCallback;
import com.yf.smart.weloopx.core.model.net.request.FirmwareRequest;
import com.yf.smart.weloopx.event.SyncDataExitEvent;
import com.yf.smart.weloopx.event.SyncDataUploadingMsgEvent;
import com.yf.smart.weloopx.event.SyncDeviceDataProgressEvent;
import com.yf.smart.weloopx.module.base.action.ActionDispatcher;
import com.yf.smart.weloopx.module.base.action.ActionEvent;
import com.yf.smart.weloopx.module.base.action.ActionTask;
import com.yf.smart.weloopx.module.base.action.SyncListener;
import com.yf.smart.weloopx.module.base.presenter.BasePresenter;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FirmwareUpgradePresenter extends BasePresenter implements SyncListener {
    /**
     * Non-null only while a sendFirmware command is running; isTransferring() reads it, and
     * cancelTransfer() and onComplete clear it.
     */
    private CommandTask transferTask;
    private FirmwareUpgradeView view;
    private CommandCallback transferCallback = new CommandCallback() {
        @Override
        public void onStart() {
            if (view != null) view.onTransferStart();
        }

        @Override
        public void onProgress(long progress, long total) {
            // Stored so that a timeout in onComplete can tell whether the transfer was still
            // moving.
            lastProgressTime = System.currentTimeMillis();
            // The offset follows the bytes the watch acknowledged, so a retry after a timeout
            // resumes there rather than from zero.
            firmwareData.setOffset((int) progress);
            if (view != null) view.onTransferProgress(progress, total);
        }

        @Override
        public void onComplete(TaskResultCode code, CommandResult result) {
            // Cleared first so isTransferring() is false during handling and a retry can store its
            // new task.
            transferTask = null;
            logUpgrade("stop code= " + code);
            switch (code) {
                case success:
                    if (view != null)
                        view.onUpgradeFinished(true, firmwareManager.getNewVersion());
                    upgrading = false;
                    break;
                case errorTimeout:
                    firmwareData.setTimeoutTime(System.currentTimeMillis());
                    logUpgrade("time out");
                    // retry while the last progress was reported less than a minute ago
                    if (firmwareData.getTimeoutTime() - lastProgressTime < 60 * 1000) {
                        startTransfer();
                    } else {
                        upgrading = false;
                        if (view != null)
                            view.onUpgradeFinished(false, firmwareManager.getNewVersion());
                    }
                    break;
                // A low battery ends the upgrade and is reported through its own view call rather
                // than onUpgradeFinished.
                case batteryLower:
                    upgrading = false;
                    if (view != null) view.onBatteryLow();
                    break;
                default:
                    if (view != null)
                        view.onUpgradeFinished(false, firmwareManager.getNewVersion());
                    break;
            }
        }
    };
    private FirmwareManager firmwareManager;
    private DeviceManager deviceManager;
    /**
     * Holds the firmware image and the offset the next send starts from; each new file or download
     * replaces it with offset 0.
     */
    private FirmwareParam firmwareData;
    private long lastProgressTime;
    /**
     * True from the start of a pre-transfer sync until that sync exits; while it is true, sync
     * positions and upload messages are passed to the view.
     */
    private boolean synchronizing;
    private Handler handler;
    /**
     * Only the first downloaded image that finds device data unsynced starts a sync; later
     * downloads transfer right away.
     */
    private boolean firstCheck = true;
    private ActionTask syncTask;
    /**
     * Static, so every presenter instance and isUpgrading() see the same value; startTransfer sets
     * it, and it is cleared on success, on a timeout give-up, on low battery and in stop().
     */
    private static boolean upgrading;
    /**
     * Registered with FirmwareManager in start(); on success it asks the server for firmware
     * matching the app version, device model and release type.
     */
    private ResultCallback callback = new ResultCallback() {

        @Override
        public void onSuccess() {
            final FirmwareRequest request = new FirmwareRequest();
            request.setAppVersion(AppInfoUtils.getVersionName(WeLoopApplication.getAppContext()));
            request.setModel(DeviceManager.getInstance().getDeviceModel().getModel());
            request.setReleaseType(String.valueOf(AppConfigManager.getInstance().getReleaseType()));
            // Either outcome reports, through notifyFinished, whatever state FirmwareManager holds
            // at that point.
            firmwareManager.checkFirmware(request, new ResultCallback() {
                @Override
                public void onSuccess() {
                    notifyFinished();
                }

                @Override
                public void onFailure(int code, String desc) {
                    notifyFinished();
                }
            });
        }

        @Override
        public void onFailure(int code, String desc) {
            if (view != null) {
                // Code 1037 is reported as a finished check with no upgrade and an empty version
                // and operator; any other failure is reported as an unfinished check with nulls.
                if (code == 1037) {
                    view.onUpgradeInfo(true, false, "", 0, "");
                } else view.onUpgradeInfo(false, false, null, 0, null);
            }
        }
    };

    public FirmwareUpgradePresenter(FirmwareUpgradeView view) {
        super();
        this.view = view;
    }

    public static boolean isUpgrading() {
        return upgrading;
    }

    /**
     * Passes finish = true along with the availability, new version, release date and operator
     * that FirmwareManager holds after the check.
     */
    private void notifyFinished() {
        if (view != null)
            view.onUpgradeInfo(true, firmwareManager.isUpgradeAvailable(), firmwareManager.getNewVersion(),
                    firmwareManager.getReleaseDate(), firmwareManager.getOperator());
    }

    private static void logUpgrade(String s) {
        Logger.e("UpgradePresenter", s);
    }

    /**
     * Must be called before the transfer and sync methods, which use the managers and the Handler
     * set here; the Handler is bound to the calling thread's looper.
     */
    public void start() {
        synchronizing = false;
        deviceManager = DeviceManager.getInstance();
        EventBus.getInstance().register(this);
        firmwareManager = FirmwareManager.getInstance();
        firmwareManager.addCallback(callback);
        deviceManager = DeviceManager.getInstance();

        if (view != null) view.onVersionLoaded(DeviceManager.getInstance().getSoftVersion());
        handler = new Handler();
        logUpgrade("start");
    }

    /**
     * Undoes start(): afterwards the view is null, so any late callback skips the UI, and a
     * running transfer is cancelled.
     */
    public void stop() {
        logUpgrade("stop");
        EventBus.getInstance().unregister(this);
        firmwareManager.removeCallback(callback);
        firmwareManager.release();
        cancelTransfer();
        upgrading = false;
        if (syncTask != null) {
            syncTask.removeListener(this);
            syncTask = null;
        }
        if (this.view != null) this.view = null;
        this.callback = null;
    }

    public void resumeSync() {
        firmwareManager.resumeSync();
    }

    /**
     * Tells the view first, then builds a ContextParamEntity from the user token, app version and
     * device details and hands it to FirmwareManager.
     */
    public void uploadContextParams(Context context) {
        if (view != null) view.onUploadStart();
        ContextParamEntity contextParamEntity = new ContextParamEntity();
        DeviceManager deviceManager = DeviceManager.getInstance();
        // Appending "" turns a null device info into the text "null" instead of throwing; for info
        // "A B C" the id becomes "C".
        String[] deviceStrInfo = (deviceManager.getDeviceInfo() + "").split(" ");
        // the device id is the last space-separated token
        String deviceId = deviceStrInfo[deviceStrInfo.length - 1];
        contextParamEntity.setAccessToken(UserManager.getInstance().getAccessToken()).setAppVersion(AppInfoUtils.getVersionName(context))
                .setDeviceId(deviceId).setDeviceMac(deviceManager.getMacAddress())
                .setDeviceSoftVersion(deviceManager.getSoftVersion()).setSerialNumber(deviceManager.getSerialNumber()).setModelNumber(deviceManager.getModelNumber()).setReleaseType(AppConfigManager.getInstance().getReleaseType())
                .setProtocolVersion(deviceManager.getProtocolVersion());
        firmwareManager.uploadContextParams(contextParamEntity);
    }

    /**
     * Reads the whole file into memory and starts sending at offset 0, without the sync step that
     * downloadAndUpgrade uses; a read error reports a failed upgrade.
     */
    public void startUpgradeFromFile(final File file) {
        Logger.log("UpgradePresenter", "startUpgradeFromLocal");
        try {
            final byte[] firmware = FileUtils.readFileToByteArray(file);
            if (firmware == null) {
                return;
            }
            firmwareData = new FirmwareParam();
            firmwareData.setData(firmware);
            firmwareData.setOffset(0);
            startTransfer();
        } catch (IOException e) {
            e.printStackTrace();
            if (view != null) view.onUpgradeFinished(false, firmwareManager.getNewVersion());
        }
    }

    public void downloadAndUpgrade() {
        if (view != null) view.onDownloadStart();
        // Transfers at once when device data is already synced; otherwise it first runs a sync
        // action with this presenter as listener, and onSyncDataExit starts the transfer.
        firmwareManager.downloadFirmware(new DownloadCallback<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                firmwareData = new FirmwareParam();
                firmwareData.setData(bytes);
                firmwareData.setOffset(0);
                if (DeviceManager.getInstance().isDataSynced()) {
                    startTransfer();
                } else {
                    synchronizing = true;
                    logUpgrade("downloadFirmware onSuccess");
                    if (firstCheck) {
                        firstCheck = false;
                        // The returned task is kept so that stop() can remove this listener from
                        // it.
                        syncTask = ActionDispatcher.getInstance().start(new ActionEvent().setSyncEnabled(true).setUploadEnabled(true), FirmwareUpgradePresenter.this);
                    } else {
                        startTransfer();
                    }
                }
            }

            @Override
            public void onProgress(long downloadedLength, long totalLength, boolean finished) {
                super.onProgress(downloadedLength, totalLength, finished);
                if (view != null) view.onDownloadProgress(downloadedLength, totalLength);
            }

            @Override
            public void onFailure(int error, String msg) {
                if (view != null) view.onDownloadError(error, msg);
            }
        });
    }

    public void cancelTransfer() {
        if (transferTask != null) {
            transferTask.cancel();
            transferTask = null;
        }
    }

    public boolean isTransferring() {
        return transferTask != null;
    }

    /**
     * Used for the first send and for each timeout retry; a retry keeps firmwareData and so
     * resumes at its offset.
     */
    private void startTransfer() {
        logUpgrade(Logger.format("startTransferFirmware"));
        // With no firmware loaded nothing is sent, and neither auto sync nor upgrading changes.
        if (firmwareData == null) {
            logUpgrade("paramsendFirmware == null");
            Logger.e("UpgradePresenter", "paramSendFirmware == null");
            return;
        }
        // Auto sync is switched off before the send, and nothing in this class switches it back
        // on.
        deviceManager.setAutoSync(false);
        upgrading = true;
        // The transfer starts (or resumes) at the offset, of the whole image.
        if (view != null) view.onTransferProgress(firmwareData.getOffset(), firmwareData.getData().length);
        transferTask = DeviceManager.getInstance().execute(CommandType.sendFirmware, firmwareData, transferCallback);
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void onSyncDataExitEvent(SyncDataExitEvent event) {
        logUpgrade("onSyncDataExitEvent event=" + event.index + ", isSynchronizing=" + synchronizing);
        synchronizing = false;
        // Unlike onSyncDataExit, this does not check synchronizing, so any sync exit posted on the
        // bus while registered schedules a transfer one second later; startTransfer does nothing
        // if no firmware is loaded.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startTransfer();
            }
        }, 1000);
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void onSyncDataUploadingMsgEvent(SyncDataUploadingMsgEvent event) {
        logUpgrade("onSyncDataUploadingMsgEvent event=" + event.msgId + ", isSynchronizing=" + synchronizing);
        if (!synchronizing) return;
        if (view != null) view.onUploadingMsg(event.msgId);
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void onSyncOriDataProgress(SyncDeviceDataProgressEvent event) {
        if (!synchronizing) return;
        if (view != null) view.onSyncPosition(event.position);
    }

    @Override
    public void onSyncDataExit(int lastSummaryDaySeq, int lastDetailMinuteSeq) {
        logUpgrade("onSyncDataExitEvent event=" + lastSummaryDaySeq + ", isSynchronizing=" + synchronizing);
        // Ignored unless a sync was started for this upgrade; the transfer is posted one second
        // after the sync ends.
        if (!synchronizing) return;
        synchronizing = false;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startTransfer();
            }
        }, 1000);
    }

    @Override
    public void onSyncProgress(int step, int current, int total) {

    }

    /**
     * True only when FirmwareManager reports an available upgrade and the device is both connected
     * and installed.
     */
    private boolean isReady() {
        DeviceManager deviceManager = this.deviceManager;
        return firmwareManager.isUpgradeAvailable()
                && deviceManager.isConnected()
                && deviceManager.getDeviceInfo().isInstalled();
    }

    /**
     * Returns true at once when isReady() holds. Otherwise it decides from the device model and
     * the version numbers parsed below, and returns false for a missing model or for an empty or
     * "V 0.00" version.
     */
    public boolean isUpgradeSupported() {
        if (isReady()) return true;
        DeviceModel deviceModel = DeviceManager.getInstance().getDeviceModel();
        if (deviceModel == null) return false;

        String deviceVersion = DeviceManager.getInstance().getSoftVersion();
        if (TextUtils.isEmpty(deviceVersion) || deviceVersion.equals("V 0.00")) {
            return false;
        }

        // h: first number of the version, l: first digit of the second number
        int h = -1, l = -1;
        // Example: "V 4.12" gives h = 4 and l = 1 (12 divided by 10), and "V 4.05" gives l = 0. A
        // version with a single number leaves l at -1, which passes every h == 4 test below.
        Matcher matcher = Pattern.compile("[0-9]+").matcher(deviceVersion);
        while (matcher.find()) {
            if (h < 0) {
                h = Integer.parseInt(matcher.group());
            } else {
                String ls = matcher.group();
                if (ls.startsWith("0")) {
                    l = 0;
                } else {
                    l = Integer.parseInt(ls);
                    if (l >= 10) {
                        l = l / 10;
                    }
                }
                break;
            }
        }

        // BN01L02 and BN01SH02 accept h below 4, or h of 4 with l below 7; NOW2 needs l below 9,
        // and WN02B01 and WN08B08 need l below 3. WELOOPHEY3S, WELOOPXH3 and unlisted models are
        // refused.
        switch (deviceModel) {
            case WELOOPHEY3S:
            case WELOOPXH3:
                return false;
            case BN01L02:
            case BN01SH02:
                if (h > 4) {
                    return false;
                } else if (h == 4) {
                    if (l >= 7) return false;
                }
                break;
            case NOW2:
                if (h > 4) {
                    return false;
                } else if (h == 4) {
                    if (l >= 9) return false;
                }
                break;
            case WN02B01:
            case WN08B08:
                if (h > 4) {
                    return false;
                } else if (h == 4) {
                    if (l >= 3) return false;
                }
                break;
            default:
                return false;
        }
        return true;
    }

    public boolean isFirmwareReady() {
        return firmwareManager.isFirmwareReady();
    }
}
