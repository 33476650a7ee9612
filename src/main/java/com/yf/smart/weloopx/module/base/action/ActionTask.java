/*
 * Each step runs in the callback of the step before it. run starts a chain of reads, each read's
 * data is parsed on an io thread, and the next step runs back on the main thread. The upload then
 * walks the records, sending the next one only after the server answers the last. Every path
 * through the chain ends in one call to finish, which frees the dispatcher's slot, posts the
 * result and tells the listeners. The minutes field is the only state carried from the reading
 * steps to the upload steps.
 */
package com.yf.smart.weloopx.module.base.action;

import com.yf.lib.bluetooth.command.CommandCallbackAdapter;
import com.yf.lib.bluetooth.command.CommandResult;
import com.yf.lib.bluetooth.command.CommandType;
import com.yf.lib.bluetooth.command.TaskResultCode;
import com.yf.lib.bluetooth.command.result.DataResult;
import com.yf.lib.bus.EventBus;
import com.yf.lib.log.Logger;
import com.yf.lib.sport.action.ParseSportTask;
import com.yf.lib.sport.algorithms.dataparser.SportDataHeadPacker;
import com.yf.lib.sport.core.db.DbManager;
import com.yf.lib.sport.entities.BlockEntity;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.sport.DeviceMinuteDao;
import com.yf.lib.sport.entities.sport.DeviceMinuteEntity;
import com.yf.lib.sport.sdk.SportSdk;
import com.yf.lib.util.net.ServerResult;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.AppInitializer;
import com.yf.smart.weloopx.core.model.CityCallback;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.device.DeviceManager;
import com.yf.smart.weloopx.event.SyncDataSuccessEvent;
import com.yf.smart.weloopx.event.SyncDataUploadingMsgEvent;
import com.yf.smart.weloopx.event.SyncDeviceDataProgressEvent;
import com.yf.smart.weloopx.module.personal.qq.health.QqHealthSync;
import com.yf.smart.weloopx.module.personal.wechat.sport.WeChatBindState;
import com.yf.smart.weloopx.module.personal.wechat.sport.action.SendStepToWeChatAction;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * One data sync: the watch's sport records, then its tracks, each stored by ParseSportTask, then
 * its per-minute records (DeviceMinuteDao); then the records not yet on the server and the minutes
 * read are uploaded. A sync that stored the watch's data posts SyncDataSuccessEvent and sends
 * today's steps to WeChat sport when it is bound; every listener hears when it ends.
 */
public class ActionTask {
    private static final String TAG = "ActionTask";
    private final ActionEvent event;
    /**
     * Copy-on-write, so the dispatcher can add a listener, or a listener can remove itself, while
     * progress or finish is looping over the list.
     */
    private final List<SyncListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Taken when the dispatcher creates the task, and handed to the WeChat step send when the sync
     * ends.
     */
    private final long startTime = System.currentTimeMillis();
    /** The per-minute records read in this sync, uploaded after the sport records. */
    private byte[] minutes = new byte[0];

    ActionTask(ActionEvent event) {
        this.event = event;
    }

    void addListener(SyncListener listener) {
        // Null is skipped, since ActionDispatcher.dispatch starts a task with no listener.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(SyncListener listener) {
        listeners.remove(listener);
    }

    void run() {
        // With sync off only the upload runs. Since minutes then stays empty, the minute upload is
        // skipped too.
        if (event.isSyncEnabled()) {
            // Each read gets the step after it as a Runnable, so a failed read stops the chain and
            // nothing later is asked of the watch.
            read(CommandType.getSportOriginal, 0, new ParseSportTask(true, true),
                    () -> read(CommandType.getSportGPS, 1, new ParseSportTask(),
                            () -> read(CommandType.getSportMinute, 3, this::saveMinutes, this::upload)));
        } else {
            upload();
        }
    }

    /**
     * parser returns whether the data was stored, and only true goes on to next; the step number
     * is only used for progress.
     */
    private void read(CommandType type, int step, Function<byte[], Boolean> parser, Runnable next) {
        DeviceManager.getInstance().execute(type, null, new CommandCallbackAdapter() {
            @Override
            public void onProgress(long offset, long total) {
                progress(step, (int) offset, (int) total);
                // The bus gets a whole percentage: offset 512 of total 2048 gives 512 * 100 / 2048
                // = 25, and a total of 0 gives 0 instead of dividing by zero.
                EventBus.getInstance().post(new SyncDeviceDataProgressEvent(total > 0 ? (int) (offset * 100 / total) : 0));
            }

            @Override
            public void onComplete(TaskResultCode code, CommandResult result) {
                // A failed command, or a result that is not a DataResult, ends the sync unsynced
                // before any parsing.
                if (code != TaskResultCode.success || !(result instanceof DataResult)) {
                    Logger.warn(TAG, type + " failed: " + code);
                    finish(false);
                    return;
                }
                // The parser runs on an io thread. Its result comes back on the main thread, and
                // so does any exception it throws, which ends the sync just like a false result.
                Observable.just(((DataResult) result).getData()).map(parser)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(stored -> {
                            if (stored) {
                                next.run();
                            } else {
                                finish(false);
                            }
                        }, e -> finish(false));
            }
        });
    }

    /** Stores the watch's per-minute records (format: ReadBlobTask.KIND_MINUTE). */
    private Boolean saveMinutes(byte[] data) {
        // Each record is 12 big-endian bytes (ByteBuffer's default order): a 4-byte timestamp,
        // then four 2-byte values.
        List<DeviceMinuteEntity> list = new ArrayList<>();
        ByteBuffer in = ByteBuffer.wrap(data);
        // Bytes short of a whole record are left unread: 30 bytes give two records with 6 bytes
        // dropped, and fewer than 12 give an empty list.
        while (in.remaining() >= 12) {
            DeviceMinuteEntity minute = new DeviceMinuteEntity();
            // Masking reads every field unsigned, so the timestamp bytes FF FF FF FF give
            // 4294967295 rather than -1.
            minute.setTimestamp(in.getInt() & 0xFFFFFFFFL);
            minute.setStep(in.getShort() & 0xFFFF);
            minute.setDistance(in.getShort() & 0xFFFF);
            minute.setCalorie(in.getShort() & 0xFFFF);
            minute.setEnerge(in.getShort() & 0xFFFF);
            list.add(minute);
        }
        new DeviceMinuteDao(SportSdk.getInstance().getContext(), SportSdk.getInstance().getUserId())
                .saveDeviceMinuteEntities(list);
        // The raw bytes, not the parsed list, are kept for uploadMinutes. They are kept only after
        // the DAO call returns, so a save that throws leaves nothing to upload.
        minutes = data;
        return true;
    }

    private void upload() {
        // With upload off the sync still counts as synced, so the success event posts when sync
        // was on.
        if (!event.isUploadEnabled()) {
            finish(true);
            return;
        }
        EventBus.getInstance().post(new SyncDataUploadingMsgEvent(R.string.sport_data_uploading));
        upload(DbManager.getActivityDao().queryNotUploaded(), 0);
    }

    /** Uploads the records from index i on, each with its detail file (the headed record). */
    private void upload(List<ActivityEntity> records, int i) {
        // Progress is reported before the end check. The last call therefore reports total of
        // total, and an empty list reports 0 of 0 before moving to the minutes.
        progress(2, i, records.size());
        if (i == records.size()) {
            uploadMinutes();
            return;
        }
        ActivityEntity a = records.get(i);
        BlockEntity block = DbManager.getBlockDao().query(a.getUuid(), BlockEntity.TYPE_SPORT_DATA);
        // A record without its detail block is passed over: it is neither uploaded nor saved here.
        if (block == null) {
            upload(records, i + 1);
            return;
        }
        // One cache file serves every record and is overwritten each time. This works because each
        // write follows the previous server reply.
        File file = new File(SportSdk.getInstance().getContext().getCacheDir(), "sport-upload.bin");
        try {
            FileUtils.writeByteArrayToFile(file, SportDataHeadPacker.pack(Collections.singletonList(a),
                    Collections.singletonList(block.getBlock())));
        } catch (IOException e) {
            Logger.warn(TAG, "upload file: " + e);
            // A failed write ends the sync as synced. The records after this one and the minute
            // upload are not tried.
            finish(true);
            return;
        }
        // The summary fields go beside the file as decimal strings; start and end are in seconds.
        Map<String, String> params = new HashMap<>();
        params.put("uuid", a.getUuid());
        params.put("mode", String.valueOf(a.getMode()));
        params.put("startTime", String.valueOf(a.getStartTimestampInSecond()));
        params.put("endTime", String.valueOf(a.getEndTimestampInSecond()));
        params.put("duration", String.valueOf(a.getSportDurationInSecond()));
        params.put("distance", String.valueOf(a.getDistance()));
        params.put("calorie", String.valueOf(a.getCalorie()));
        UserManager.getInstance().post("/sport/upload", params, file, ServerResult.class, new CityCallback<ServerResult>() {
            @Override
            public void onSuccess(ServerResult result) {
                // The record is saved with true only after the server accepts it. The next record
                // is then sent from this callback.
                DbManager.getActivityDao().save(a, true);
                upload(records, i + 1);
            }

            @Override
            public void onError(int code, String msg) {
                // The records stay on the phone, marked not uploaded, for the next sync.
                Logger.warn(TAG, "upload failed: " + code + " " + msg);
                // Still finish(true), since the reading part already worked; the records after
                // this one are not tried in this sync.
                finish(true);
            }
        });
    }

    /** Uploads the per-minute records read (the server's daily steps come from them), then ends. */
    private void uploadMinutes() {
        // Empty when sync was off or the minute read returned no bytes.
        if (minutes.length == 0) {
            uploaded();
            return;
        }
        File file = new File(SportSdk.getInstance().getContext().getCacheDir(), "minute-upload.bin");
        try {
            FileUtils.writeByteArrayToFile(file, minutes);
        } catch (IOException e) {
            Logger.warn(TAG, "upload file: " + e);
            uploaded();
            return;
        }
        // Both replies lead to uploaded, so a failed minute upload never marks the sync unsynced.
        UserManager.getInstance().post("/sport/minutes", new HashMap<>(), file, ServerResult.class, new CityCallback<ServerResult>() {
            @Override
            public void onSuccess(ServerResult result) {
                uploaded();
            }

            @Override
            public void onError(int code, String msg) {
                Logger.warn(TAG, "minute upload failed: " + code + " " + msg);
                uploaded();
            }
        });
    }

    private void uploaded() {
        // Reached only through the minute step, whatever its outcome. A failed record upload or
        // file write calls finish directly and skips this clear.
        AppInitializer.getInstance().clear();
        finish(true);
    }

    private void progress(int step, int current, int total) {
        for (SyncListener listener : listeners) {
            listener.onSyncProgress(step, current, total);
        }
    }

    private void finish(boolean synced) {
        // The slot is freed first, so a sync started by a success-event subscriber or a listener
        // gets a new task instead of joining this finished one.
        ActionDispatcher.getInstance().finished(this);
        // An upload-only sync never posts success or sends steps, even when it ends synced.
        if (synced && event.isSyncEnabled()) {
            EventBus.getInstance().post(new SyncDataSuccessEvent());
            if (WeChatBindState.getInstance().isBound()) {
                new SendStepToWeChatAction(startTime, QqHealthSync.todaySteps()).execute();
            }
        }
        for (SyncListener listener : listeners) {
            listener.onSyncDataExit(-1, -1);
        }
    }
}
