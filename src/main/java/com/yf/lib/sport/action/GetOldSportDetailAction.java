/*
 * Looks up the stored sport detail for one activity and sport type through SportDetailRepository
 * and emits it as a single-item Observable. A missing activity or a missing detail ends the stream
 * with ErrorCodeException code 90004 and emits nothing. On success the activity is attached to the
 * detail before it is emitted, and then the stream completes.
 */
package com.yf.lib.sport.action;

import com.yf.lib.log.Logger;
import com.yf.lib.sport.detail.SportDetailRepository;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.sport.SportDetailEntity;
import com.yf.lib.util.net.ErrorCodeException;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class GetOldSportDetailAction implements ObservableOnSubscribe<SportDetailEntity> {
    private ActivityEntity activityEntity;
    /**
     * The constructor always replaces this default, and the value goes unchanged to the repository
     * lookup.
     */
    private short sportType = 0x00AA;

    public GetOldSportDetailAction(ActivityEntity activityEntity, short sportType) {
        this.activityEntity = activityEntity;
        this.sportType = sportType;
    }


    @Override
    public void subscribe(final ObservableEmitter<SportDetailEntity> emitter) {
        if( activityEntity == null ) {
            Logger.info("GetOldSportDetailAction", "activityEntity is NULL.");
            emitter.onError(new ErrorCodeException( 90004, "activityEntity can't be NULL."));
            return;
        }

        //查询出相应的数据
        SportDetailEntity sportDetailEntity = SportDetailRepository.getInstance().getSportDetail( activityEntity, sportType);

        if (sportDetailEntity == null) {
            Logger.info("GetOldSportDetailAction", "sportDetailEntity is NULL.");
            emitter.onError(new ErrorCodeException( 90004, "sportDetailEntity can't be NULL."));
            return;
        }

        // Puts the caller's activity on the looked-up detail so subscribers get the activity
        // together with the detail.
        sportDetailEntity.setActivityEntity(activityEntity);

        emitter.onNext(sportDetailEntity);
        emitter.onComplete();
    }
}
