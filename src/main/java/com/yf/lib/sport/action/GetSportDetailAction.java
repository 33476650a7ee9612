/*
 * Produces one SportDataEntity for an activity, with the source chosen by the SportDataState given
 * at construction. NoSportDataHead unpacks the block stored in the local database under the
 * activity's UUID, using the W4 unpacker and converter. Every other state downloads the detail
 * file through SportDetailRequest and parses it with SportDataBlockPacker. That path caches the
 * result locally when no activity with the same start time is stored, and falls back to the
 * locally stored block when the download fails. Failures reach the emitter as ErrorCodeException
 * with codes 90004, 90008 or 90009.
 */
package com.yf.lib.sport.action;

import com.yf.lib.log.Logger;
import com.yf.lib.sport.algorithms.datapackage.SportDataBlockPacker;
import com.yf.lib.sport.algorithms.dataparser.SportDataHeadPacker;
import com.yf.lib.sport.algorithms.dataparser.W4SportDataConverter;
import com.yf.lib.sport.core.db.DbManager;
import com.yf.lib.sport.core.net.SportDetailRequest;
import com.yf.lib.sport.entities.BlockEntity;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.sport.SportDataEntity;
import com.yf.lib.util.callback.ResultCallback;
import com.yf.lib.util.callback.ResultError;
import com.yf.lib.util.gson.GsonUtil;
import com.yf.lib.util.net.ErrorCodeException;
import com.yf.lib.util.net.NetManager;
import com.yf.lib.util.net.ServerResult;
import com.yf.lib.w4.sport.W4SportDataEntity;
import com.yf.lib.w4.sport.W4SportDataPackage;

import org.apache.commons.io.FileUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GetSportDetailAction implements ObservableOnSubscribe<SportDataEntity> {

    /**
     * subscribe sends only NoSportDataHead down the local path; NormalSportData and OldSportData
     * both go to the network.
     */
    public enum SportDataState {
        NormalSportData,
        NoSportDataHead,
        OldSportData,
    }

    private ActivityEntity activityEntity;
    private SportDataState dataState;


    public GetSportDetailAction(ActivityEntity activityEntity, SportDataState dataState) {
        this.activityEntity = activityEntity;
        this.dataState = dataState;
    }


    /**
     * The local path emits before subscribe returns, while the network path emits later from
     * inside the request callback.
     */
    @Override
    public void subscribe(final ObservableEmitter<SportDataEntity> emitter) {
        if (SportDataState.NoSportDataHead == dataState) {
            Logger.debug( "GetSportDetailAction", " 运动详情：没有数据头");
            parseStoredBlock(emitter);
        } else {
            Logger.debug( "GetSportDetailAction", " 运动详情：网络刷新数据");
            fetchFromNetwork(emitter);
        }
    }
    private void parseStoredBlock(final ObservableEmitter<SportDataEntity> emitter) {
        if (activityEntity == null) {
            Logger.debug( "GetSportDetailAction", " 运动详情：activityEntity is null");
            emitter.onError(new ErrorCodeException(90004, "activityEntity can't be NULL."));
            return;
        }


        // Blank UUIDs are rejected along with null, e.g. "  " trims to length 0 and fails, because
        // the UUID is the key for the block lookup below.
        if (activityEntity.getUuid() == null || activityEntity.getUuid().trim().length() <= 0) {
            emitter.onError(new ErrorCodeException(90004, "UUID can't be NULL."));
            return;
        }

        // A block is found by the activity's UUID together with the sport-data block type.
        BlockEntity blockEntity = DbManager.getBlockDao().query(activityEntity.getUuid(),
                BlockEntity.TYPE_SPORT_DATA);
        if (blockEntity == null) {
            emitter.onError(new ErrorCodeException(90008, "buffer can not empty"));
            return;
        }
        byte[] sportData = blockEntity.getBlock();

        Logger.info("GetSportDetailAction", "运动详情：sportData = " + Logger.formatBytes(sportData));

        // Unpacks the whole stored buffer from offset 0 and converts the W4-format entity into the
        // app's SportDataEntity; a null conversion result ends the stream with code 90004.
        W4SportDataEntity w4SportDataEntity = W4SportDataPackage.unpack(sportData, 0, sportData.length, null);
        SportDataEntity sportDataEntity = W4SportDataConverter.convert(w4SportDataEntity);
        if (sportDataEntity == null) {
            emitter.onError(new ErrorCodeException(90004, "activityEntity can't be NULL."));
            return;
        }

        emitter.onNext(sportDataEntity);
        emitter.onComplete();
    }

    /**
     * Called only when the network request fails. Reads the same UUID-keyed block as
     * parseStoredBlock but rejects a missing or zero-length block with 90008, and parses it with
     * SportDataBlockPacker against the current activity instead of the W4 unpacker.
     */
    private void loadLocalSportData(final ObservableEmitter<SportDataEntity> emitter) {

        if( activityEntity == null ) {
            emitter.onError(new ErrorCodeException( 90004, "activityEntity can't be NULL."));
            return;
        }

        Logger.info("GetSportDetailAction", "运动详情：读取运动数据在cache中"
                + "activityEntity.getLabelId() = " + activityEntity.getLabelId()
                + "activityEntity.getUuid()=" + activityEntity.getUuid());

        if( activityEntity.getUuid() == null || activityEntity.getUuid().trim().length() <= 0 ) {
            emitter.onError(new ErrorCodeException( 90004, "UUID can't be NULL."));
            return;
        }

        BlockEntity blockEntity = DbManager.getBlockDao().query(activityEntity.getUuid(), BlockEntity.TYPE_SPORT_DATA);

        // The row must exist and carry at least one byte, a stricter check than the stored-block
        // path makes.
        if( blockEntity == null || blockEntity.getBlock() == null || blockEntity.getBlock().length <= 0 ) {
            emitter.onError(new ErrorCodeException( 90008 , "buffer can not empty"));
            return;
        }

        byte[] sportData = blockEntity.getBlock();


        if( SportDataState.NoSportDataHead == dataState ) {
            List<ActivityEntity> activities = new ArrayList<>();
            List<byte[]> blocks = new ArrayList<>();
            activities.add(activityEntity);
            blocks.add(sportData);
            sportData = SportDataHeadPacker.pack(activities, blocks);
        }

        Logger.info("GetSportDetailAction", "运动详情sportData = " + Logger.formatBytes(sportData));
        SportDataEntity sportDataEntity = SportDataBlockPacker.parseSportData(sportData, activityEntity);
        Logger.info("GetSportDetailAction", "运动详情GetSportData from local, activity = " + sportDataEntity.getActivityEntity());
        emitter.onNext(sportDataEntity);
        emitter.onComplete();
    }

    /**
     * Requests the detail file for the activity's UUID, and the callback settles the result: an
     * error switches to local data, and a success reads and parses the downloaded file.
     */
    private void fetchFromNetwork(final ObservableEmitter<SportDataEntity> emitter) {
        if (activityEntity == null) {
            Logger.error("GetSportDetailAction", " 运动详情：activity is null");
            emitter.onError(new ErrorCodeException(90004, "activityEntity can't be NULL."));
            return;
        }

        SportDetailRequest.loadSportDetail(activityEntity.getUuid(), new ResultCallback<File>() {
            @Override
            public void onError(final ResultError result) {
                // The network error itself is dropped, so whatever the local path emits, including
                // its own errors, becomes the result.
                loadLocalSportData(emitter);
            }

            @Override
            public void onSuccess(final File data) {
                try {
                    // Reads the downloaded file fully into memory; an IOException from the read
                    // jumps to the catch block below.
                    byte[] sportData = FileUtils.readFileToByteArray(new File(data.getAbsolutePath()));
                    Logger.info("GetSportDetailAction", "运动详情：buffer = " + Logger.formatBytes(sportData));
                    // An empty download is reported as error 90008 instead of being parsed into an
                    // empty result.
                    if (sportData != null && sportData.length == 0) {
                        Logger.error("GetSportDetailAction", " Error !!! 运动详情的buffer empty");
                        emitter.onError(new ErrorCodeException(90008, "buffer can not empty"));
                        return;
                    }
                    //根据服务器返回的buffer解析出来sportData
                    SportDataEntity sportDataEntity = SportDataBlockPacker.parseSportData(sportData, activityEntity);
                    Logger.debug( "GetSportDetailAction", " 运动详情：根据网络返回的buffer解析出来的 sportDataEntity = " + sportDataEntity);

                    //如果本地运动数据为空,将当前解析出来的运动数据缓存到本地
                    if( DbManager.getActivityDao().queryByStartTime(activityEntity.getStartTimestampInSecond()) == null ) {
                        Logger.info("GetSportDetailAction", "运动详情：当前运动原始数据已上传, 重新缓存运动数据....");
                        BlockEntity blockEntity = SportDataBlockPacker.toBlockEntity(sportDataEntity, sportData);
                        if( blockEntity != null ) {
                            //更新uuid，重新保存到运动表和运动详情里面
                            sportDataEntity.getActivityEntity().setUuid(activityEntity.getUuid());
                            blockEntity.setUuid(activityEntity.getUuid());
                            DbManager.getActivityDao().save(sportDataEntity.getActivityEntity(), true);
                            DbManager.getBlockDao().save(blockEntity);
                        }
                    }

                    Logger.debug( "GetSportDetailAction", " 运动详情，网络返回的sportDataEntity = " + sportDataEntity);
                    emitter.onNext(sportDataEntity);
                } catch (IOException e) {
                    e.printStackTrace();

                    //读取服务器返回的错误消息，结果码为1019时交给认证回调处理
                    try {
                        // Reads the same file again as text and treats it as a JSON server result.
                        // An invalid-token result goes to the registered auth listener and returns
                        // without emitting an error.
                        byte[] sportError = FileUtils.readFileToByteArray(new File(data.getAbsolutePath()));
                        String strSportError = new String(sportError);
                        Logger.warn("GetSportDetailAction", "运动详情：getSportData, exception = " + strSportError );

                        ServerResult serverResult = GsonUtil.getGson().fromJson(strSportError, ServerResult.class);
                        if (serverResult != null) {
                            if (serverResult.getResult() == NetManager.RESULT_INVALID_TOKEN &&
                                    NetManager.getInstance().getAuthListener() != null) {
                                NetManager.getInstance().getAuthListener().onAuthFailed();
                                return;
                            }
                        }
                    }catch( Exception ex ) {
                        // A failure while decoding the error body is only logged, and the 90009
                        // parse error below is still emitted.
                        Logger.warn("GetSportDetailAction", "运动详情：getSportData, exception = " + ex );
                    }

                    //解析发生错误
                    emitter.onError(new ErrorCodeException(90009, "parse exception"));
                }

                emitter.onComplete();
            }
        });
    }

}
