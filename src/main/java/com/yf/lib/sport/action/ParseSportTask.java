/*
 * Parses a sport byte buffer and stores the results. It returns true on success or empty input and
 * false when any exception escapes parsing or saving. In device mode the buffer is split into W4
 * sport data blocks, and each block is unpacked, filtered by shouldSkipActivity, converted and
 * packed back into a block entity. Each kept activity is saved as an activity row, optional
 * derived data and a block, and one NewSportDataRecord event is posted when any activity was kept.
 * Otherwise, when parseRaw is set, the buffer is parsed as a SportDataCollection whose GPS,
 * dynamic heart rate and trust level lists are packed and saved as blocks.
 */
package com.yf.lib.sport.action;

import com.yf.lib.event.EventDispatcher;
import com.yf.lib.sport.algorithms.datapackage.GpsBlockPacker;
import com.yf.lib.sport.algorithms.datapackage.ItemBlockPacker;
import com.yf.lib.sport.algorithms.datapackage.SportDataBlockPacker;
import com.yf.lib.sport.algorithms.dataparser.SportDataCollectionParser;
import com.yf.lib.sport.algorithms.dataparser.W4SportDataConverter;
import com.yf.lib.sport.core.db.DbManager;
import com.yf.lib.sport.entities.BlockEntity;
import com.yf.lib.sport.entities.sport.SportDataCollection;
import com.yf.lib.sport.entities.sport.SportDataEntity;
import com.yf.lib.sport.event.NewSportDataRecord;
import com.yf.lib.log.Logger;
import com.yf.lib.w4.sport.W4ActivityEntity;
import com.yf.lib.w4.sport.W4Parser;
import com.yf.lib.w4.sport.W4SportDataEntity;
import com.yf.lib.w4.sport.W4SportDataPackage;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

/**
 * Used as an RxJava mapping function, so the Boolean result is the failure signal; exceptions are
 * caught and turned into false instead of being propagated.
 */
public class ParseSportTask implements Function<byte[],Boolean> {
    /**
     * Defaults are raw collection parsing on, device parsing off, saving on and derived-data
     * saving on; the two-argument constructor changes only fromDevice and saveDerivedData.
     */
    private boolean parseRaw = true;
    private boolean fromDevice = false;
    private String deviceAddress = "";
    private boolean skipSave = false;
    private boolean saveDerivedData = true;

    public ParseSportTask() {
    }

    public ParseSportTask(boolean fromDevice, boolean saveDerivedData) {
        this.fromDevice = fromDevice;
        this.saveDerivedData = saveDerivedData;
    }

    @Override
    public Boolean apply(byte[] sportBytes) {
        // Null or empty input counts as success with nothing to do.
        if (sportBytes == null || sportBytes.length == 0) {
            return true;
        }
        try {
            if (fromDevice) {
                // Raw blocks and unpacked entities share indexes, so index i below picks both an
                // entity and its original bytes.
                List<byte[]> w4SportDataBlocks = W4Parser.parseSportDataBlocksFromDevice(sportBytes, deviceAddress);
                List<W4SportDataEntity> w4SportDataEntities = new ArrayList<>();
                for (byte[] blockBuffer : w4SportDataBlocks) {
                    w4SportDataEntities.add(W4SportDataPackage.unpack(blockBuffer, 0, blockBuffer.length, null));
                }
                Logger.info("DeviceSyncTask ParseSport", "w4SportDataEntities=" + w4SportDataEntities.size());

                boolean hasNewData=false;
                for (int i = 0; i <= w4SportDataEntities.size() - 1; i++) {
                    W4SportDataEntity w4SportDataEntity = w4SportDataEntities.get(i);
                    W4ActivityEntity activityEntity = w4SportDataEntity.getActivityEntity();

                    if (shouldSkipActivity(activityEntity)) {
                        continue;
                    }

                    SportDataEntity sportDataEntity = W4SportDataConverter.convert(w4SportDataEntity);

                    //将sportDataEntity还原成data block
                    BlockEntity sportDataBlock = SportDataBlockPacker.toBlockEntity(sportDataEntity, w4SportDataBlocks.get(i));

                    Logger.info("DeviceSyncTask ParseSport", "Sport activity=" + sportDataEntity.getActivityEntity());
                    // The activity and block are saved only when a block could be rebuilt, but
                    // hasNewData is set for every activity that is not skipped.
                    if (sportDataBlock != null) {
                        Logger.info("DeviceSyncTask ParseSport", "Sport blockEntity=" + sportDataBlock.getBlock().length);
                        if( !skipSave ) {
                            DbManager.getActivityDao().save(sportDataEntity.getActivityEntity(), false);
                            // A derived-data failure is logged and swallowed so the block is still
                            // saved; the activity row is written first and the block last.
                            try {
                                if (saveDerivedData) SportDataBlockPacker.saveDerivedData(sportDataEntity);
                            } catch (Exception dse) {
                                dse.printStackTrace();
                                Logger.warn("DeviceSyncTask ParseSport", dse.getMessage());
                            }
                            DbManager.getBlockDao().save(sportDataBlock);
                        }
                    }
                    hasNewData=true;
                }
                // At most one event is posted per call, however many activities were kept.
                if (hasNewData) EventDispatcher.getInstance().post(new NewSportDataRecord());
            } else if (parseRaw) {
                SportDataCollection sportDataCollection = SportDataCollectionParser.parse(sportBytes, 0, sportBytes.length);
                saveCollectionData(sportDataCollection);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn("DeviceSyncTask ParseSport", e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Each list is saved only when non-null; an empty but non-null list is still packed and saved.
     */
    private void saveCollectionData(SportDataCollection collection) {
        if (collection.getGpsItemEntities() != null)
            DbManager.getBlockDao().save(GpsBlockPacker.pack(collection.getGpsItemEntities()));
        if (collection.getDynamicHeartRateEntities() != null)
            DbManager.getBlockDao().save(ItemBlockPacker.pack(collection.getDynamicHeartRateEntities()));
        if (collection.getTrustLevelEntities() != null)
            DbManager.getBlockDao().save(ItemBlockPacker.pack(collection.getTrustLevelEntities()));
    }

    /**
     * Gives the whole-second span from start to end, narrowed to int.
     */
    private int calcDuration(W4ActivityEntity entity) {
        return (int) (entity.getEndTimestampInSecond() - entity.getStartTimestampInSecond());
    }

    /**
     * Returns true for activities too short or empty to keep. The 0x0A sub-mode 1 case checks the
     * reported sport duration, while the default case checks the timestamp span from calcDuration.
     * For example, start 1000 and end 1119 give 119 s, which is under 120, so the activity is
     * skipped.
     */
    private boolean shouldSkipActivity(W4ActivityEntity w4Activity) {
        if (w4Activity.getMode() == 0x0A) {
            if (w4Activity.getSubMode() == 1) {
                if (w4Activity.getSportDurationInSecond() < 60) return true; //持续时间小于60s，跳过
            } else {
                if (w4Activity.getLapCount() <= 0) return true;//圈数等于0，跳过
            }
        } else if (w4Activity.getMode() == 0x0C) {
            if (w4Activity.getGroupCount() < 1) return true;//组数等于0，跳过
        } else {
            if (calcDuration(w4Activity) < 2 * 60) return true;//持续时间小于120s，跳过
        }
        return false;
    }

}
