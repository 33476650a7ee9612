package com.yf.smart.weloopx.event;

/** A message about the upload of synced data. */
public class SyncDataUploadingMsgEvent {
    public final int msgId;

    /**
     * A string resource id, such as R.string.sport_data_uploading as ActionTask posts it.
     */
    public SyncDataUploadingMsgEvent(int msgId) {
        this.msgId = msgId;
    }
}
