package com.yf.smart.weloopx.module.base.action;

/**
 * What a data sync does: read the watch's records (syncEnabled) and upload the new ones to the
 * server (uploadEnabled), both by default. An automatic sync (the watch asked, or the settings were
 * synced) doesn't run while a firmware transfer is incomplete.
 */
public class ActionEvent {
    /**
     * False by default, so an event counts as a manual sync unless set.
     */
    private boolean autoSync;
    private boolean syncEnabled = true;
    private boolean uploadEnabled = true;

    /**
     * Each setter returns this so an event is built in one chain, e.g. new
     * ActionEvent().setAutoSync(true).setUploadEnabled(false).
     */
    public ActionEvent setAutoSync(boolean autoSync) {
        this.autoSync = autoSync;
        return this;
    }

    /**
     * When false, ActionTask skips all reads, goes straight to upload, and never posts
     * SyncDataSuccessEvent.
     */
    public ActionEvent setSyncEnabled(boolean syncEnabled) {
        this.syncEnabled = syncEnabled;
        return this;
    }

    public ActionEvent setUploadEnabled(boolean uploadEnabled) {
        this.uploadEnabled = uploadEnabled;
        return this;
    }

    public boolean isAutoSync() { return autoSync; }
    public boolean isSyncEnabled() { return syncEnabled; }
    public boolean isUploadEnabled() { return uploadEnabled; }
}
