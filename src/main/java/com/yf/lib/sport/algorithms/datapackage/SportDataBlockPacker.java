package com.yf.lib.sport.algorithms.datapackage;

import com.yf.lib.sport.algorithms.dataparser.SportDataHeadPacker;
import com.yf.lib.sport.algorithms.dataparser.W4SportDataConverter;
import com.yf.lib.sport.detail.SportDetailRepository;
import com.yf.lib.sport.entities.BlockEntity;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.sport.SportDataEntity;
import com.yf.lib.w4.sport.W4SportDataPackage;

/** Stores an activity's W4 block (type 102) and reads it back; see W4Parser for the format. */
public class SportDataBlockPacker {

    /** The block to store: the W4 block itself, taken out of headed data when it has a head. */
    public static BlockEntity toBlockEntity(SportDataEntity entity, byte[] data) {
        ActivityEntity activity = entity.getActivityEntity();
        // Data without a head comes back unchanged and is stored as is.
        byte[] block = SportDataHeadPacker.unpack(data, activity.getStartTimestampInSecond());
        // Null when headed data holds no block for this start time. The start time is part of the
        // block table's (type, start_time) key.
        return block == null ? null
                : new BlockEntity(activity.getUuid(), BlockEntity.TYPE_SPORT_DATA, activity.getStartTimestampInSecond(), block);
    }

    /** Saves the rows derived from the record: its laps, read by SportDetailRepository. */
    public static void saveDerivedData(SportDataEntity entity) {
        // saveLaps replaces every lap row of this uuid.
        SportDetailRepository.getInstance().saveLaps(entity.getActivityEntity().getUuid(), entity.getLaps());
    }

    /** The detail of the activity from headed data or from its bare W4 block; null if not there. */
    public static SportDataEntity parseSportData(byte[] data, ActivityEntity activity) {
        byte[] block = SportDataHeadPacker.unpack(data, activity.getStartTimestampInSecond());
        // convert passes a null unpacked entity through as null.
        return block == null ? null : W4SportDataConverter.convert(W4SportDataPackage.unpack(block, 0, block.length, null));
    }
}
