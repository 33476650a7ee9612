package com.yf.smart.weloopx.module.sport.event;

import com.yf.smart.weloopx.module.sport.entity.SportDetailViewEntity;

/** The detail of a record was loaded: the record screen's pages show it. */
public class UpdateFragmentEvent {
    /**
     * The loaded detail as it was passed in; each page reads it from here.
     */
    private final SportDetailViewEntity entity;

    public UpdateFragmentEvent(SportDetailViewEntity entity) {
        this.entity = entity;
    }

    public SportDetailViewEntity getEntity() {
        return entity;
    }
}
