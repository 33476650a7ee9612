package com.yf.smart.weloopx.device.setting.feature;

/**
 * The repair run after setting up a watch. No watch the app serves here needs one: isNeedRepair
 * is false, so it never starts.
 */
class Hey3sRepairer {
    interface RepairListener {
        void onRepairSuccess(int typeInfo);

        void onRepairFailed();
    }

    private final RepairListener listener;

    Hey3sRepairer(RepairListener listener) {
        this.listener = listener;
    }

    boolean isNeedRepair() {
        return false;
    }

    /**
     * Reports success with typeInfo 1 at once, on the caller's thread, and sends nothing to the
     * watch.
     */
    void startRepair() {
        listener.onRepairSuccess(1);
    }

    /**
     * Holds nothing to release.
     */
    void finishRepair() {
    }
}
