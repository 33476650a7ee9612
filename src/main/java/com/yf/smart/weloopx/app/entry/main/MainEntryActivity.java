/*
 * Hosts four tabs in main_container: each fragment is made on its first selection and afterwards
 * hidden or shown, and every switch posts a MainTabSelectEvent. MainEntryPresenter runs the
 * startup checks and the watch-face parsing, calling back through MainEntryView; this screen
 * answers with the status text, toasts and ConfirmDialog tips keyed by tag. onDialogResult maps
 * those tags back: most open a screen on OK and then call runNextTask so the presenter goes on,
 * while the firmware tips and server_maintain do not. Event bus subscriptions are live only
 * between onCreate and onDestroy.
 */
package com.yf.smart.weloopx.app.entry.main;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import com.yf.lib.bluetooth.device.DeviceModel;
import com.yf.lib.event.EventBus;
import com.yf.lib.squareup.otto.Subscribe;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.core.model.device.DeviceInfo;
import com.yf.smart.weloopx.core.model.user.UserDataManager;
import com.yf.smart.weloopx.event.InvalidAccessTokenEvent;
import com.yf.smart.weloopx.event.MainTabSelectEvent;
import com.yf.smart.weloopx.event.SyncDataSuccessEvent;
import com.yf.smart.weloopx.event.UnBindDeviceEvent;
import com.yf.smart.weloopx.module.base.dialog.ConfirmDialog;
import com.yf.smart.weloopx.module.device.fragment.TabDeviceFragment;
import com.yf.smart.weloopx.module.device.module.firmware.FirmwareUpgradeActivity;
import com.yf.smart.weloopx.module.login.activity.LoginActivity;
import com.yf.smart.weloopx.module.personal.activity.EditAccountInfoActivity;
import com.yf.smart.weloopx.module.personal.profile.PersonalFragment;
import com.yf.smart.weloopx.module.sport.fragment.SportFragment;
import com.yf.smart.weloopx.module.statistic.fragment.StatisticsFragment;

/**
 * The main screen: the tabs (sport, statistics, device, Me) over the watch's state, and the
 * startup checks' tips (closing one the chain waits on goes on to the next check). A token the
 * server no longer knows ends the session and goes back to the login screen. A watch-face file
 * opened with the app (intent data) is checked and taken in.
 */
public class MainEntryActivity extends BaseActivity implements MainEntryView, ConfirmDialog.ConfirmDialogListener {
    public static final int TAB_SPORT = 0;
    public static final int TAB_STATISTICS = 1;
    public static final int TAB_DEVICE = 2;
    public static final int TAB_ME = 3;
    /**
     * The tab bar's views, indexed by the TAB_* constants; their count also sizes tabs.
     */
    private static final int[] TAB_IDS = {R.id.tab_sport, R.id.tab_statistics, R.id.tab_device, R.id.tab_me};
    /** The words for each DeviceInfo, in its order. */
    private static final int[] STATE_TEXTS = {R.string.ble_disconnect, R.string.device_connecting,
            R.string.device_connected, R.string.device_connected};
    /**
     * Fragments made so far, null until a tab is first chosen; kept so that switching tabs
     * preserves their state.
     */
    private final Fragment[] tabs = new Fragment[TAB_IDS.length];
    /**
     * -1 until the first selectTab, so that call always goes through and has no old tab to hide.
     */
    private int currentTab = -1;
    private MainEntryPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_entry);
        for (int i = 0; i < TAB_IDS.length; i++) {
            // The index is copied to a final local so each listener selects its own tab.
            final int position = i;
            findViewById(TAB_IDS[i]).setOnClickListener(v -> selectTab(position));
        }
        // The sport tab shows first; its MainTabSelectEvent is posted before this activity
        // registers on the bus, so this screen does not receive it.
        selectTab(TAB_SPORT);
        EventBus.getInstance().register(this);
        presenter = new MainEntryPresenter(this, this, getIntent());
        presenter.checkFirmware();
        presenter.onCreate();
        // A watch-face file opened with the app arrives as the intent's data URI, and only its
        // path is passed on.
        Uri watchFace = getIntent().getData();
        if (watchFace != null) {
            presenter.parseWatchFace(watchFace.getPath());
        }
    }

    @Override
    protected void onDestroy() {
        presenter.onDestroy();
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * The fragment of a tab (null: an empty page).
     */
    private Fragment createTab(int position) {
        switch (position) {
            case TAB_SPORT:
                return new SportFragment();
            case TAB_STATISTICS:
                return new StatisticsFragment();
            case TAB_DEVICE:
                return new TabDeviceFragment();
            case TAB_ME:
                return new PersonalFragment();
            default:
                return null;
        }
    }

    public void selectTab(int position) {
        // Reselecting the current tab does nothing, so no repeated event is posted.
        if (position == currentTab) {
            return;
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // The old tab is hidden, not removed, and is told it is no longer visible.
        if (currentTab >= 0 && tabs[currentTab] != null) {
            tabs[currentTab].setUserVisibleHint(false);
            ft.hide(tabs[currentTab]);
        }
        // On the first visit the fragment is created and added; later visits only show it again.
        if (tabs[position] == null) {
            tabs[position] = createTab(position);
            if (tabs[position] != null) {
                ft.add(R.id.main_container, tabs[position]);
            }
        } else {
            ft.show(tabs[position]);
        }
        // Lets a switch go through even after the activity's state was saved, at the cost of the
        // change being lost if the activity is recreated.
        ft.commitAllowingStateLoss();
        // The tab is created before it is told it shows, so it loads its data at once.
        getFragmentManager().executePendingTransactions();
        if (tabs[position] != null) {
            tabs[position].setUserVisibleHint(true);
        }
        // Only the chosen tab's button is marked selected.
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == position);
        }
        currentTab = position;
        // For example, tapping the device tab posts MainTabSelectEvent(2).
        EventBus.getInstance().post(new MainTabSelectEvent(position));
    }

    @Subscribe
    public void onInvalidAccessToken(InvalidAccessTokenEvent event) {
        // Local user data is cleared before the login screen opens, and finish takes the main
        // screen off the stack so Back cannot return to it.
        UserDataManager.getInstance().clear();
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /** After a sync the launch from QQ Health asked for, today's steps go to QQ Health. */
    @Subscribe
    public void onSyncDone(SyncDataSuccessEvent event) {
        // Called on the constant, equalsIgnoreCase copes with a missing FROM extra and matches any
        // letter case.
        if ("qqhealth".equalsIgnoreCase(getIntent().getStringExtra("FROM"))) {
            presenter.syncQqHealth();
        }
    }

    /** The device tab unbound the watch. */
    @Subscribe
    public void onUnBindDevice(UnBindDeviceEvent event) {
        // With a null model the label reads no_device, whatever info says.
        showDeviceState(null, DeviceInfo.disconnected, false);
    }

    /** A tip closed without an answer counts as its cancel button, so a waiting chain goes on. */
    @Override
    public void onDialogCancel(String tag) {
        onDialogResult(tag, false);
    }

    @Override
    public void onDialogResult(String tag, boolean ok) {
        // Tags with no case here, such as server_maintain, do nothing when closed.
        switch (tag) {
            case "complete_user_info":
                if (ok) {
                    startActivity(new Intent(this, EditAccountInfoActivity.class));
                }
                // The chain continues whether the user accepted or not.
                presenter.runNextTask();
                break;
            case "notification_disabled":
            case "notification_not_running":
                if (ok) {
                    startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
                }
                presenter.runNextTask();
                break;
            // The error-exit tip has no cancel button, so closing it only moves on.
            case "error_exit":
                presenter.runNextTask();
                break;
            // These open the upgrade screen on OK but never call runNextTask, so the chain waits
            // here.
            case "firmware_old":
            case "upgrade_incomplete":
                if (ok) {
                    startActivity(new Intent(this, FirmwareUpgradeActivity.class));
                }
                break;
        }
    }

    /**
     * With a model, the label uses device_state_upgrade when an update is available, else
     * device_state, filled with the model and the state words; STATE_TEXTS is indexed by info's
     * ordinal, so it must hold one entry per DeviceInfo value in its order.
     */
    @Override
    public void showDeviceState(DeviceModel model, DeviceInfo info, boolean upgradeAvailable) {
        ((TextView) findViewById(R.id.tvDeviceState)).setText(model == null ? getString(R.string.no_device)
                : getString(upgradeAvailable ? R.string.device_state_upgrade : R.string.device_state, model,
                        getString(STATE_TEXTS[info.ordinal()])));
    }

    /**
     * leadsOn: the tip has a cancel button besides OK, which leads on to the screen it names. A tip
     * still up is not shown again.
     */
    private void showTip(String tag, String message, boolean leadsOn) {
        // Pending transactions run first, so a tip added a moment ago is found by its tag and not
        // shown twice.
        getFragmentManager().executePendingTransactions();
        if (getFragmentManager().findFragmentByTag(tag) == null) {
            // leadsOn is passed through as the dialog's cancel-button flag.
            ConfirmDialog.show(getFragmentManager(), tag, message, getString(R.string.ok), leadsOn);
        }
    }

    @Override
    public void showFirmwareOldTip() {
        showTip("firmware_old", getString(R.string.tip_firmware_old), true);
    }

    @Override
    public void showUpgradeIncompleteTip() {
        showTip("upgrade_incomplete", getString(R.string.tip_upgrade_incomplete), true);
    }

    @Override
    public void showNotificationDisabledTip() {
        showTip("notification_disabled", getString(R.string.tip_notification_disabled), true);
    }

    @Override
    public void showNotificationNotRunningTip() {
        showTip("notification_not_running", getString(R.string.tip_notification_not_running), true);
    }

    @Override
    public void showErrorExitTip() {
        showTip("error_exit", getString(R.string.tip_error_exit), false);
    }

    @Override
    public void showServerMaintain(String message) {
        // The server's own message is shown as is, with only an OK button.
        showTip("server_maintain", message, false);
    }

    @Override
    public void showCompleteUserInfo() {
        showTip("complete_user_info", getString(R.string.tip_complete_user_info), true);
    }

    @Override
    public void onWatchFaceParsed() {
        showToast(R.string.watch_face_parsed);
    }

    @Override
    public void onWatchFaceFormatError() {
        showToast(R.string.watch_face_format_error);
    }

    @Override
    public void onWatchFaceSizeError() {
        showToast(R.string.watch_face_size_error);
    }

    @Override
    public void onWatchFaceParseFailed() {
        showToast(R.string.watch_face_parse_failed);
    }
}
