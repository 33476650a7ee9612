package com.yf.smart.weloopx.app.entry.main;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.yf.lib.bluetooth.device.DeviceModel;
import com.yf.lib.event.EventBus;
import com.yf.lib.squareup.otto.Subscribe;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.core.model.user.UserDataManager;
import com.yf.smart.weloopx.event.InvalidAccessTokenEvent;
import com.yf.smart.weloopx.event.MainTabSelectEvent;
import com.yf.smart.weloopx.module.base.dialog.ConfirmDialog;
import com.yf.smart.weloopx.module.device.fragment.TabDeviceFragment;
import com.yf.smart.weloopx.module.login.activity.LoginActivity;
import com.yf.smart.weloopx.module.personal.profile.PersonalFragment;
import com.yf.smart.weloopx.module.sport.fragment.SportFragment;
import com.yf.smart.weloopx.module.statistic.fragment.StatisticsFragment;

/**
 * The main screen: the tabs (sport, statistics, device, Me) over the watch's state. A token the
 * server no longer knows ends the session and goes back to the login screen.
 */
public class MainEntryActivity extends BaseActivity implements MainEntryView {
    public static final int TAB_SPORT = 0;
    public static final int TAB_STATISTICS = 1;
    public static final int TAB_DEVICE = 2;
    public static final int TAB_ME = 3;
    private static final int[] TAB_IDS = {R.id.tab_sport, R.id.tab_statistics, R.id.tab_device, R.id.tab_me};
    private final Fragment[] tabs = new Fragment[TAB_IDS.length];
    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_entry);
        for (int i = 0; i < TAB_IDS.length; i++) {
            final int position = i;
            findViewById(TAB_IDS[i]).setOnClickListener(v -> selectTab(position));
        }
        selectTab(TAB_SPORT);
        EventBus.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * The fragment of a tab (null: an empty page). Each tab joins here once its fragment is in the
     * build, e.g. "case TAB_ME: return new PersonalFragment();".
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
        if (position == currentTab) {
            return;
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (currentTab >= 0 && tabs[currentTab] != null) {
            tabs[currentTab].setUserVisibleHint(false);
            ft.hide(tabs[currentTab]);
        }
        if (tabs[position] == null) {
            tabs[position] = createTab(position);
            if (tabs[position] != null) {
                ft.add(R.id.main_container, tabs[position]);
            }
        } else {
            ft.show(tabs[position]);
        }
        ft.commitAllowingStateLoss();
        // The tab is created before it is told it shows, so it loads its data at once.
        getFragmentManager().executePendingTransactions();
        if (tabs[position] != null) {
            tabs[position].setUserVisibleHint(true);
        }
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == position);
        }
        currentTab = position;
        EventBus.getInstance().post(new MainTabSelectEvent(position));
    }

    @Subscribe
    public void onInvalidAccessToken(InvalidAccessTokenEvent event) {
        UserDataManager.getInstance().clear();
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    public void showDeviceState(DeviceModel model, Object info, boolean upgradeAvailable) {
        ((TextView) findViewById(R.id.tvDeviceState)).setText(model == null ? getString(R.string.no_device)
                : getString(upgradeAvailable ? R.string.device_state_upgrade : R.string.device_state, model, info));
    }

    private void showTip(String tag, String message) {
        ConfirmDialog.show(getFragmentManager(), tag, null, message, null, getString(R.string.ok), 0);
    }

    @Override
    public void showFirmwareOldTip() {
        showTip("firmware_old", getString(R.string.tip_firmware_old));
    }

    @Override
    public void showUpgradeIncompleteTip() {
        showTip("upgrade_incomplete", getString(R.string.tip_upgrade_incomplete));
    }

    @Override
    public void showNotificationDisabledTip() {
        showTip("notification_disabled", getString(R.string.tip_notification_disabled));
    }

    @Override
    public void showNotificationNotRunningTip() {
        showTip("notification_not_running", getString(R.string.tip_notification_not_running));
    }

    @Override
    public void showErrorExitTip() {
        showTip("error_exit", getString(R.string.tip_error_exit));
    }

    @Override
    public void showServerMaintain(String message) {
        showTip("server_maintain", message);
    }

    @Override
    public void showCompleteUserInfo() {
        showTip("complete_user_info", getString(R.string.tip_complete_user_info));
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
