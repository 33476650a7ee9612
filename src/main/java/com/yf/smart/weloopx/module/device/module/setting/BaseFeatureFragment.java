/*
 * Shows the connected device's settings as a sectioned RecyclerView list and turns the user's
 * answers into presenter calls. FeaturePresenter pushes FeatureItem records in through the
 * FeatureView callbacks. buildItemInfo maps each record to an ItemInfo with section, row type,
 * texts and colours, and FeatureAdapter draws the rows; the adapter also gets the presenter, so
 * row actions go straight to it. The presenter calls back the show and open methods, and answers
 * come back through onConfirmResult, onActivityResult and EventBus subscriptions that live from
 * onCreateView to onDestroyView. onAttach must run before onCreateView, because it creates the
 * presenter and reads the resources that onCreateView uses.
 */
package com.yf.smart.weloopx.module.device.module.setting;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yf.lib.bluetooth.command.entity.BackLightLevel;
import com.yf.lib.bluetooth.command.entity.TimeRange;
import com.yf.lib.bluetooth.command.entity.WearMode;
import com.yf.lib.bluetooth.command.result.SedentaryRemindResult;
import com.yf.lib.bus.EventBus;
import com.yf.lib.log.Logger;
import com.yf.lib.squareup.otto.Subscribe;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseFragment;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.util.ActivityLauncher;
import com.yf.smart.weloopx.core.model.device.DeviceManager;
import com.yf.smart.weloopx.core.model.net.api.ApiUrls;
import com.yf.smart.weloopx.device.setting.feature.FeatureItem;
import com.yf.smart.weloopx.device.setting.feature.FeatureType;
import com.yf.smart.weloopx.event.ChoiceWearModelEvent;
import com.yf.smart.weloopx.event.FinishDeviceSettingEvent;
import com.yf.smart.weloopx.event.LocationCityEvent;
import com.yf.smart.weloopx.event.RequestLocationEvent;
import com.yf.smart.weloopx.event.SyncWeatherSwitchEvent;
import com.yf.smart.weloopx.event.third.StatisticsResetDevice;
import com.yf.smart.weloopx.module.base.address.SelectCityActivity;
import com.yf.smart.weloopx.module.base.dialog.ConfirmDialog;
import com.yf.smart.weloopx.module.base.dialog.LoadingDialog;
import com.yf.smart.weloopx.module.base.dialog.WearModelDialog;
import com.yf.smart.weloopx.module.base.widget.DialogHelper;
import com.yf.smart.weloopx.module.device.activity.ChoiceMediaPlayerActivity;
import com.yf.smart.weloopx.module.device.activity.ScanIdActivity;
import com.yf.smart.weloopx.module.device.fragment.BackLightOptionFragment;
import com.yf.smart.weloopx.module.device.module.firmware.FirmwareUpgradeActivity;
import com.yf.smart.weloopx.module.device.module.setting.adapter.FeatureAdapter;
import com.yf.smart.weloopx.module.device.module.setting.adapter.FeatureItemDecoration;
import com.yf.smart.weloopx.module.device.module.setting.adapter.ItemInfo;
import com.yf.smart.weloopx.module.device.module.setting.adapter.ItemSection;
import com.yf.smart.weloopx.module.device.module.setting.adapter.ItemViewType;
import com.yf.smart.weloopx.module.device.module.setting.feature.FeaturePresenter;
import com.yf.smart.weloopx.module.device.module.setting.feature.FeatureView;
import com.yf.smart.weloopx.module.device.module.whitelist.WhiteListActivity;
import com.yf.smart.weloopx.module.login.activity.AboutUsActivity;
import com.yf.smart.weloopx.module.weather.WeatherManager;

import java.util.ArrayList;
import java.util.List;

public class BaseFeatureFragment extends BaseFragment implements ConfirmDialog.ConfirmDialogListener, FeatureView {
    private static final String TAG = "BaseFeatureFragment";
    /**
     * Request codes for startActivityForResult, matched in onActivityResult. REQUEST_SCAN_SMB is
     * also the code used by requestPermission and checked in handleRequestResult.
     * REQUEST_TRACK_GPS has no case in onActivityResult, so that result falls to default.
     */
    private static final int REQUEST_LOCATION = 1;
    private static final int REQUEST_GPS = 2;
    private static final int REQUEST_TRACK_GPS = 3;
    private static final int REQUEST_SCAN_SMB = 4;
    /**
     * Tags given to ConfirmDialog.show; onConfirmResult compares the returned tag with these to
     * tell which dialog answered.
     */
    private static final String RESTART_DEVICE = "restartDevice";
    private static final String RESET_DEVICE = "resetDevice";
    private static final String WEATHER_CONFIRM = "weatherConfirm";
    private static final String RUNNING_TRACK = "runningTrack";
    private static final String TRACK_LOCATION = "trackLocation";
    private static final String LANDSCAPE_DISPLAY = "landscapeDisplay";
    /**
     * Created in onCreateView, so every method that touches it assumes the view already exists.
     */
    private FeatureAdapter adapter;
    private Resources resources;
    /**
     * These colours are resolved once in onAttach and then reused for each row that buildItemInfo
     * creates.
     */
    private int mainTextColor;
    private FeaturePresenter presenter;
    /**
     * Kept so that showProgress can close an earlier dialog before opening a new one;
     * dismissProgress sets it back to null.
     */
    private DialogFragment progressDialog;//同步数据的Dialog
    private int warningColor;
    private int accentColor;
    private int grayColor;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        resources = getActivity().getResources();
        presenter = new FeaturePresenter();
        mainTextColor = resources.getColor(R.color.item_txt_main);
        warningColor = resources.getColor(R.color.base_setting_red);
        accentColor = resources.getColor(R.color.green);
        grayColor = resources.getColor(R.color.text_gray2);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registers this fragment as the presenter's view before the adapter is built, so
        // callbacks triggered by the list reach this fragment.
        presenter.setView(this);
        // The root of fragment_base_feature is cast directly, so that layout's root must be a
        // RecyclerView.
        RecyclerView view = (RecyclerView) inflater.inflate(R.layout.fragment_base_feature, null);
        view.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new FeatureAdapter(getActivity(), presenter);
        view.setAdapter(adapter);
        // Passes a grey divider drawable plus two heights, one named for items and one for
        // sections, so that gaps inside a section can differ from gaps between sections.
        view.addItemDecoration(new FeatureItemDecoration(
                new ColorDrawable(resources.getColor(R.color.device_bg_gray)),
                resources.getDimensionPixelSize(R.dimen.base_feature_item_divider_height),
                resources.getDimensionPixelSize(R.dimen.base_feature_section_divider_height)));
        // Registered with the view and unregistered in onDestroyView, so no handler fires for a
        // view that is gone.
        EventBus.getInstance().register(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no connected device the settings screen cannot work, so the host activity is closed
        // and the presenter is not started.
        if (DeviceManager.getInstance().getDeviceInfo().isDisconnected()) {
            getActivity().finish();
            return;
        }
        if (presenter != null) {
            // In a pager a resumed page may not be the one in view; the presenter runs only for
            // the visible page, and setUserVisibleHint switches it later.
            if (getUserVisibleHint()) {
                presenter.start();
            } else {
                presenter.stop();
            }
        }
    }

    @Override
    public void onPause() {
        // Stops presenter work before the fragment leaves the foreground; onResume or
        // setUserVisibleHint restarts it.
        presenter.stop();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onCreateView.
        EventBus.getInstance().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is checked only for the scan result. The location and GPS cases act on
        // whatever state the user left behind.
        switch (requestCode) {
            case REQUEST_LOCATION:
                // The city picker may return without data, for example on back; nothing changes
                // then.
                if (data == null) {
                    return;
                }
                Bundle extras = data.getExtras();
                if (extras != null) {
                    // The city picker marks a completed choice with the isChoiceCity extra. With a
                    // city name, weather is switched on; without one, the weather row stays
                    // enabled but shows the location-failure text.
                    if (extras.getBoolean("isChoiceCity")) {
                        if (!TextUtils.isEmpty(presenter.getWeatherCity().getCityName())) {
                            Logger.i(TAG, " onActivityResult() 开始设置天气开关，开始调用enableWeather()");
                            presenter.enableWeather(true);
                        } else {
                            Logger.i(TAG, " onActivityResult() 更新选择失败的文字,开始onUpdateFeature()");
                            refreshFeatureItem(new FeatureItem(FeatureType.weather, true, getStringSafe(R.string.gps_location_fail)));
                        }
                    }
                }
                break;
            case REQUEST_GPS:
                // The user comes back from the system location settings. Weather is enabled only
                // if GPS is now on; otherwise the row is left as it was.
                if (isGpsEnabled()) {
                    presenter.enableWeather(true);
                }
                break;

            case REQUEST_SCAN_SMB:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // The scan screen returns the scanned value under the "ID" extra;
                        // getStringExtra gives null if that extra is missing.
                        String macID = data.getStringExtra("ID");
                        presenter.setSmbMac(macID);
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (presenter != null) {
            if (isVisibleToUser) {
                presenter.start();
            } else {
                presenter.stop();
            }
        }
    }

    @Override
    public void updateFeatureList(List<FeatureItem> features) {
        Logger.i(TAG, " onUpdateFeatureList()");
        // A null or empty list, or a disconnected device, closes the host activity instead of
        // showing an empty screen.
        if (features == null || features.size() == 0 || DeviceManager.getInstance().getDeviceInfo().isDisconnected()) {
            getActivity().finish();
            return;
        }
        // Rows are built on the calling thread, and only the adapter swap is posted to the UI
        // thread.
        final List<ItemInfo> itemInfos = new ArrayList<>();
        for (FeatureItem n : features) {
            ItemInfo itemInfo = buildItemInfo(n);
            itemInfos.add(itemInfo);
        }
        runOnUiThread(() -> adapter.setItems(itemInfos));
    }

    @Override
    public void refreshFeatureItem(FeatureItem item) {
        final ItemInfo itemInfo = buildItemInfo(item);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.updateItem(itemInfo);
            }
        });
    }

    /**
     * Shared colours are set first and each case overrides what it needs. A type with no case
     * keeps only these defaults, with no section or row type.
     */
    private ItemInfo buildItemInfo(FeatureItem n) {
        ItemInfo itemInfo = new ItemInfo().setFeatureItem(n);
        itemInfo.setNameColor(mainTextColor).setMoreValueColor(accentColor).setMsgColor(grayColor);
        switch (n.getType()) {
            case weather:
                // The item's value is a city name. A non-empty city from WeatherManager, whether
                // located or picked, takes priority over it.
                String defaultCityName = (String) n.getValue();
                String currentCityData = WeatherManager.getInstance().getWeatherData().getCityName();//自动定位或手动选择的城市
                if (!TextUtils.isEmpty(currentCityData)) {
                    defaultCityName = currentCityData;
                }
                boolean enabled = itemInfo.getFeatureItem().isEnabled();
                final String showViewCity;
                // With no city known, the row shows the "locating" text. A location request is
                // posted only when the switch is on, so a disabled weather row triggers no
                // location work.
                if (TextUtils.isEmpty(defaultCityName)) {
                    showViewCity = getStringSafe(R.string.location_doing);
                    if (enabled) {//only request a location update when weather switch is opened
                        Logger.e(TAG, " 1. When init base feature 定位城市为空 send event to notify location service update location ");
                        EventBus.getInstance().post(new RequestLocationEvent(1));
                    }

                } else {
                    showViewCity = defaultCityName;
                }
                Logger.i(TAG, " Will show view's cityName = " + showViewCity);
                String showCityName = showViewCity;
                // Names longer than two characters are cut to two plus "...", for example a
                // four-character name "Abcd" becomes "Ab...". The "locating" placeholder is never
                // cut.
                if (showViewCity.length() > 2 && !showViewCity.equals(getStringSafe(R.string.location_doing))) {
                    showCityName = showViewCity.substring(0, 2) + "...";
                }
                itemInfo.setViewSection(ItemSection.second).setViewType(ItemViewType.toggle_text)
                        .setNameResId(R.string.real_time_weather).setMessageResId(R.string.weather_message)
                        .setShowTitle(true).setTitleResId(showCityName).setTitleColor(accentColor)
                        .setShowSet(true);
                // The row keeps the incoming enabled flag; the weather flag saved later reads it.
                itemInfo.getFeatureItem().setEnabled(enabled);
                Logger.i(TAG, " Weather‘s itemInfo = " + itemInfo);
                break;
            case messagePush:
                itemInfo.setViewSection(ItemSection.second).setViewType(ItemViewType.more).setNameResId(R.string.message_filter);
                break;
            case wearMode:
                // The watch may report rightHand or verticalRightHand, and both show as right
                // hand. Every other value, null included, shows as left hand.
                WearMode mode = (WearMode) n.getValue();
                if (mode == WearMode.rightHand || mode == WearMode.verticalRightHand) {
                    mode = WearMode.rightHand;
                } else {
                    mode = WearMode.leftHand;
                }
                itemInfo.setViewSection(ItemSection.first).setViewType(ItemViewType.more)
                        .setNameResId(R.string.wear_mode).setMoreValue(getStringSafe(mode == WearMode.leftHand ? R.string.left_hand : R.string.right_hand));
                break;
            case autoHeartRate:
                Logger.i(TAG, " case autoHeartRate");
                itemInfo.setViewSection(ItemSection.first).setViewType(ItemViewType.toggle)
                        .setNameResId(R.string.auto_heart_rate);
                break;
            case backLight:
                itemInfo.setViewSection(ItemSection.first).setViewType(ItemViewType.more)
                        .setNameResId(R.string.back_light).setMoreValue(getStateText((BackLightLevel) n.getValue()));
                break;
            case enhancedVibrate:
                itemInfo.setViewSection(ItemSection.first).setViewType(ItemViewType.toggle)
                        .setNameResId(R.string.ehanced_vibrate);
                break;
            case antiLost:
                itemInfo.setViewSection(ItemSection.second).setViewType(ItemViewType.toggle_text)
                        .setNameResId(R.string.anti_lost).setMessageResId(R.string.prompt_to_loss);
                break;
            case firmwareUpgrade:
                // The upgrade hint shows while a newer firmware is known; otherwise the text is
                // empty and drawn in white.
                boolean show = DeviceManager.getInstance().getCanUpgradeFirmware();
                // The upgrade flag is read from DeviceManager each time the row is built, not from
                // the FeatureItem.
                itemInfo.setViewSection(ItemSection.first).setViewType(ItemViewType.more)
                        .setNameResId(R.string.firmware_upgrade)
                        .setMoreValue(show ? getString(R.string.find_upgrade_firmware) : "")
                        .setMoreValueColor(show ? warningColor : resources.getColor(R.color.white));
                break;
            case sedentaryRemind:
                itemInfo.setViewSection(ItemSection.second).setViewType(ItemViewType.toggle_text)
                        .setNameResId(R.string.sedentary_remind).setMessageResId(R.string.sedentary_remind_message);
                break;
            case engine:
                itemInfo.setViewSection(ItemSection.third).setViewType(ItemViewType.toggle_text)
                        .setNameResId(R.string.start_engine).setMessageResId(R.string.start_engine_message);
                break;
            case runningTrack:
                itemInfo.setViewSection(ItemSection.second).setViewType(ItemViewType.toggle_text)
                        .setNameResId(R.string.trajectory).setMessageResId(R.string.running_track_message);
                break;
            case music:
                // Shows the presenter's device MAC as the row value, in the title_right colour
                // instead of the accent colour.
                itemInfo.setViewSection(ItemSection.second).setViewType(ItemViewType.more)
                        .setNameResId(R.string.music_player).setMoreValue(this.presenter.getDeviceMac()).setMoreValueColor(resources.getColor(R.color.title_right));
                break;
            case resetDevice:
                // The statistics event is posted each time this row is built, which means on every
                // list load or refresh that contains it.
                EventBus.getInstance().post(new StatisticsResetDevice());
                itemInfo.setViewSection(ItemSection.third).setViewType(ItemViewType.text)
                        .setNameResId(R.string.recover_device).setNameColor(warningColor);
                break;
            case restartDevice:
                itemInfo.setViewSection(ItemSection.third).setViewType(ItemViewType.text)
                        .setNameResId(R.string.restart_device).setNameColor(warningColor);
                break;
            case aboutUs:
                itemInfo.setViewSection(ItemSection.third).setViewType(ItemViewType.text)
                        .setNameResId(R.string.about_us);
                break;
            case scanId:
                itemInfo.setViewSection(ItemSection.first).setViewType(ItemViewType.text)
                        .setNameResId(R.string.scan_id);
                break;
            case antiDisturb:
                // The message text comes from getAntiDisturbText rather than a resource, so the
                // message resource id is set to -1, and the gray message colour is replaced by
                // green.
                itemInfo.setViewSection(ItemSection.second).setMsgColor(resources.getColor(R.color.green))
                        .setViewType(ItemViewType.toggle_text).setNameResId(R.string.night_anti_disturb)
                        .setMessageResId(-1).setMsgContent(getAntiDisturbText()).setShowTitle(true).setShowSet(true);
                break;
            case autoSync:
                itemInfo.setViewSection(ItemSection.second).setViewType(ItemViewType.toggle_text)
                        .setNameResId(R.string.auto_sync_data).setMessageResId(R.string.auto_sync_title);
                break;
            case messageLight:
                itemInfo.setViewSection(ItemSection.first)
                        .setViewType(ItemViewType.toggle)
                        .setNameResId(R.string.real_time_display);
                break;
            case highLight:
                itemInfo.setViewSection(ItemSection.first)
                        .setViewType(ItemViewType.toggle_text)
                        .setNameResId(R.string.high_light)
                        .setMessageResId(R.string.high_light_message);
                break;
            case verticalDisplay:
                itemInfo.setViewSection(ItemSection.first)
                        .setViewType(ItemViewType.toggle)
                        .setNameResId(R.string.vertical_screen);
                break;
            case landscapeDisplay:
                itemInfo.setViewSection(ItemSection.first)
                        .setViewType(ItemViewType.toggle)
                        .setNameResId(R.string.landscape_screen);
                break;
            case autoLockScreen:
                itemInfo.setViewSection(ItemSection.first)
                        .setViewType(ItemViewType.toggle)
                        .setNameResId(R.string.auto_lock_screen);
                break;
            case gestureLight:
                // The name resource of this row is chosen by the presenter instead of being fixed
                // here.
                itemInfo.setViewSection(ItemSection.first)
                        .setViewType(ItemViewType.toggle)
                        .setNameResId(this.presenter.getUnlockTitleRes());
                break;
            default:
                break;
        }
        return itemInfo;
    }

    /**
     * Maps the backlight level to text: on and night have their own strings, and any other level
     * shows as off.
     */
    private String getStateText(BackLightLevel state) {
        int res;
        switch (state) {
            case on:
                res = R.string.state_on;
                break;
            case night:
                res = R.string.state_nite;
                break;
            default:
                res = R.string.state_off;
                break;
        }
        return getStringSafe(res);
    }

    @Override
    public void showSetSuccess() {
        showToast(getStringSafe(R.string.set_success));
    }

    @Override
    public void showSetFailed() {
        showToast(getStringSafe(R.string.set_failed));
    }

    @Override
    public void showWearModelChoice(WearMode wearMode) {
        // The current mode is not passed on. The dialog's choice comes back as a
        // ChoiceWearModelEvent, which choiceWearModel forwards to the presenter.
        WearModelDialog.show(getFragmentManager(), "choiceWearModel");
    }

    @Override
    public void showBacklightChoice(BackLightLevel current) {
        // Shown with the child fragment manager; the current level is not passed to the option
        // fragment.
        BackLightOptionFragment.show(getChildFragmentManager());
    }

    @Override
    public void showCityList(String currentCity) {
        Logger.i(TAG, " showCityList() currentCity = " + currentCity);
        ItemInfo itemInfo = adapter.findItem(FeatureType.weather);
        if (itemInfo != null) {
            FeatureItem featureItem = itemInfo.getFeatureItem();
            if (featureItem != null) {
                WeatherManager.getInstance().setWeatherEnabled(featureItem.isEnabled());
            }
        }
        startActivityForResult(new Intent(getActivity(), SelectCityActivity.class), REQUEST_LOCATION);
    }

    @Override
    public void showWeatherConfirm() {
        // Asks the user to turn on GPS for weather. Cancel leads to the manual city list and
        // Settings leads to the system location page; both answers are handled in onConfirmResult
        // under WEATHER_CONFIRM.
        ConfirmDialog.show(getChildFragmentManager(), WEATHER_CONFIRM,
                getStringSafe(R.string.real_time_weather),
                getStringSafe(R.string.open_gps_tips),
                getStringSafe(R.string.cancel),
                getStringSafe(R.string.action_settings), 0);
    }

    @Override
    public boolean isGpsEnabled() {
        Logger.i(TAG, " isGpsLocationEnabled() ");
        // Uses the application context, so this works even when the fragment is detached. Only the
        // GPS provider is checked, not network location.
        LocationManager manager = (LocationManager) WeLoopApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public void showRestartDeviceConfirm() {
        // A positive answer makes onConfirmResult call presenter.restartDevice; cancel does
        // nothing.
        ConfirmDialog.show(getChildFragmentManager(), RESTART_DEVICE,
                getStringSafe(R.string.restart_device),
                getStringSafe(R.string.reset_device_msg),
                getStringSafe(R.string.cancel),
                getStringSafe(R.string.ok), 0);
    }

    @Override
    public void showResetDeviceConfirm() {
        // A positive answer makes onConfirmResult call presenter.resetDevice; cancel does nothing.
        ConfirmDialog.show(getChildFragmentManager(), RESET_DEVICE,
                getStringSafe(R.string.recover_device),
                getStringSafe(R.string.recover_remand_msg),
                getStringSafe(R.string.cancel),
                getStringSafe(R.string.ok), 0);
    }

    @Override
    public void showTrackLocationConfirm() {
        // A positive answer turns the running track on and opens the location settings; cancel
        // only redraws the running track row.
        ConfirmDialog.show(getChildFragmentManager(), TRACK_LOCATION,
                getStringSafe(R.string.location_need),
                getStringSafe(R.string.location_need_msg),
                getStringSafe(R.string.cancel),
                getStringSafe(R.string.action_settings), 0);
    }

    @Override
    public void onWeatherSwitchSet(boolean isOpen) {
        Logger.i(TAG, " 设置device天气开关成功之后,执行发送天气数据 isOpen = " + isOpen);
        if (isOpen) {
            sendWeatherData();
        } else {
            EventBus.getInstance().post(new SyncWeatherSwitchEvent(false));
        }
    }

    private void sendWeatherData() {
        EventBus.getInstance().post(new SyncWeatherSwitchEvent(true));
        EventBus.getInstance().post(new RequestLocationEvent(2));
    }

    @Override
    public void showWeatherSwitchFailed(boolean isOpen) {
        Logger.i(TAG, " setWeatherSwitchFailed()");
        // The weather row is redrawn with the state passed in, showing the known city or the
        // location-failure text when none is known.
        final String city = WeatherManager.getInstance().getWeatherData().getCityName();
        final String showViewCity = TextUtils.isEmpty(city) ? getStringSafe(R.string.gps_location_fail) : city;
        refreshFeatureItem(new FeatureItem(FeatureType.weather, isOpen, showViewCity));
    }

    @Override
    public void postFinishDeviceSetting() {
        // Both finish callbacks post the same event.
        EventBus.getInstance().post(new FinishDeviceSettingEvent());
    }

    @Override
    public void postFinishDeviceSettingAfterReset() {
        EventBus.getInstance().post(new FinishDeviceSettingEvent());
    }

    @Override
    public void openFirmwareUpgrade() {
        startActivity(new Intent(getActivity(), FirmwareUpgradeActivity.class));
    }

    @Override
    public void openScanId() {
        // The scanned value comes back in onActivityResult under REQUEST_SCAN_SMB and goes to
        // presenter.setSmbMac.
        startActivityForResult(new Intent(getActivity(), ScanIdActivity.class), REQUEST_SCAN_SMB);
    }

    @Override
    public void openDisturbSettings() {
        startActivity(new Intent(getActivity(), DisturbActivity.class));
    }

    @Override
    public void requestPermission() {
        // Reuses REQUEST_SCAN_SMB as the permission code; handleRequestResult opens the white list
        // when that code returns with result 0.
        ActivityLauncher.requestPermission(REQUEST_SCAN_SMB, this);
    }

    @Override
    public void applyToggle(boolean isOpen) {
        // Every toggle routed through this callback changes the auto lock screen setting.
        presenter.setAutoLockScreen(isOpen);
    }

    @Override
    public void handleRequestResult(int requestCode, int resultCode) {
        super.handleRequestResult(requestCode, resultCode);
        if (requestCode == REQUEST_SCAN_SMB && resultCode == 0) {
            startActivity(new Intent(getActivity(), WhiteListActivity.class));

        }
    }

    @Override
    public void showSynchronizing() {
        // The presenter may call this from any thread, so the dialog is shown on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgress(getStringSafe(R.string.synchronizing));
            }
        });
    }

    @Override
    public void dismissSynchronizing() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
            }
        });
    }

    private void showProgress(String msg) {
        // Closes any earlier dialog first, so that only one loading dialog is tracked.
        dismissProgress();
        progressDialog = LoadingDialog.show(getChildFragmentManager(), msg);
    }

    private void dismissProgress() {
        // Once the fragment is detached, the child fragment manager cannot be used, so the dialog
        // reference is kept as it is.
        if (!isAdded()) {
            return;
        }
        DialogHelper.dismiss(progressDialog);
        if (progressDialog != null) {
            DialogHelper.dismiss(progressDialog);
            progressDialog = null;
        }
    }

    @Override
    public void openAboutUs() {
        startActivity(new Intent(getActivity(), AboutUsActivity.class));
    }

    @Override
    public void openMediaPlayer() {
        startActivity(new Intent(getActivity(), ChoiceMediaPlayerActivity.class));
    }

    @Override
    public void onConfirmResult(String tag, boolean sure) {
        if (RESTART_DEVICE.equals(tag)) {
            if (sure) {
                presenter.restartDevice();
            }
        } else if (RESET_DEVICE.equals(tag)) {
            if (sure) {
                presenter.resetDevice();
            }
        } else if (WEATHER_CONFIRM.equals(tag)) {
            if (sure) {
                // The GPS result comes back to onActivityResult under REQUEST_GPS, which enables
                // weather only if GPS is now on.
                openLocationSourceSettings(REQUEST_GPS);
            } else {
                // On cancel the weather row is redrawn, its enabled flag is copied into
                // WeatherManager, and the user picks a city by hand instead.
                adapter.notifyFeatureChanged(FeatureType.weather);

                ItemInfo itemInfo = adapter.findItem(FeatureType.weather);
                if (itemInfo != null) {
                    FeatureItem featureItem = itemInfo.getFeatureItem();
                    if (featureItem != null) {
                        WeatherManager.getInstance().setWeatherEnabled(featureItem.isEnabled());
                    }
                }

                startActivityForResult(new Intent(getActivity(), SelectCityActivity.class), REQUEST_LOCATION);
            }
        } else if (RUNNING_TRACK.equals(tag)) {
            // Both answers are passed straight through as the running track state, and the row is
            // then redrawn to match.
            presenter.enableRunningTrack(sure);
            adapter.notifyFeatureChanged(FeatureType.runningTrack);
        } else if (TRACK_LOCATION.equals(tag)) {
            if (sure) {
                // Turns the track on first and then opens the system settings; if no settings
                // screen exists, the track stays on anyway.
                presenter.enableRunningTrack(true);
                adapter.notifyFeatureChanged(FeatureType.runningTrack);
                openLocationSourceSettings(REQUEST_TRACK_GPS);
            } else {
                adapter.notifyFeatureChanged(FeatureType.runningTrack);
            }
        } else if (LANDSCAPE_DISPLAY.equals(tag)) {
            // Landscape display is turned on whichever button is pressed. The negative button is
            // labelled as the about link in showLandscapeTips, so choosing it also opens the
            // explanation page.
            presenter.setLandscapeDisplay(true);
            if (!sure) {
                openAboutLandscapeDisplay();
            }
        }
    }

    private void openAboutLandscapeDisplay() {
        // Opens the page built by ApiUrls.getViewUrlBuilder in whatever app handles ACTION_VIEW.
        startActivity(new Intent(Intent.ACTION_VIEW, ApiUrls.getViewUrlBuilder().build()));
    }

    private void openLocationSourceSettings(int requestCode) {
        // When no app handles the location settings intent, the error is only printed, and no
        // result reaches onActivityResult.
        try {
            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    //<editor-fold desc="Otto">
    @Subscribe
    public void choiceWearModel(ChoiceWearModelEvent event) {
        // Receives the wear mode chosen in WearModelDialog and sends it to the device through the
        // presenter.
        Logger.i(TAG, " choiceWearModelEvent = " + event.getWearMode().name() + ", and to send device ");
        presenter.setWearMode(event.getWearMode());
    }

    @Subscribe
    public void receiveLocationCityChange(LocationCityEvent event) {
        // The city is read from WeatherManager, not from the event. An empty city shows the
        // failure text, and the on/off state comes from the presenter.
        String city = WeatherManager.getInstance().getWeatherData().getCityName();
        if (TextUtils.isEmpty(city)) {
            city = getStringSafe(R.string.gps_location_fail);
        }
        boolean isEnable = this.presenter.isWeatherEnabled();
        Logger.i(TAG, " 接收到更新界面的 city = " + city + ", isEnable = " + isEnable);
        refreshFeatureItem(new FeatureItem(FeatureType.weather, isEnable, city));
    }
    //</editor-fold>

    @Override
    public void showLandscapeTips() {
        // The negative button carries the about text, which is why onConfirmResult opens the about
        // page when sure is false.
        ConfirmDialog.show(getChildFragmentManager(), LANDSCAPE_DISPLAY,
                getStringSafe(R.string.title_tips_landscapeDisplay),
                getStringSafe(R.string.tips_landscapeDisplay),
                getStringSafe(R.string.about_landscapeDisplay),
                getStringSafe(R.string.ok), 0);
    }

    /**
     * Builds the night-mode range text; with no item or no TimeRange it returns an empty string.
     * An all-day setting always shows a fixed 23:00 to 07:00 on the next day.
     */
    public String getAntiDisturbText() {
        FeatureItem item = presenter.getAntiDisturbItem();
        if (item == null) {
            return "";
        }
        TimeRange config = (TimeRange) item.getValue();
        if (config == null) {
            return "";
        }

        String firstDay = getStringSafe(R.string.anti_disturb_first_day);
        String nextDay = getStringSafe(R.string.anti_disturb_next_day);
        if (config.isAllDay()) {
            return firstDay + formatTime(23, 0)
                    + "--" + nextDay + formatTime(7, 0);
        } else {
            int startH = config.getStartHour();
            int endH = config.getEndHour();
            int startM = config.getStartMinute();
            int endM = config.getEndMinute();
            String d;
            // The end time gets the first-day label when it is not earlier than the start, and the
            // next-day label otherwise. For example, 09:00 to 12:00 stays on the first day, while
            // 22:30 to 06:00 has 22 > 6, so the text is first-day 22:30 -- next-day 06:00. Equal
            // times count as the first day.
            if (startH < endH || (startH == endH && startM <= endM)) {
                d = firstDay;
            } else {
                d = nextDay;
            }

            // The start time always carries the first-day label, and only the end label varies.
            return getStringSafe(R.string.anti_disturb_first_day) + formatTime(config.getStartHour(), config.getStartMinute())
                    + "--" + d + formatTime(config.getEndHour(), config.getEndMinute());
        }
    }

    /**
     * Pads hour and minute to two digits each, so (7, 0) gives "07:00"; any formatting error
     * returns "00:00".
     */
    private String formatTime(int h, int min) {
        try {
            return String.format("%02d:%02d", h, min);
        } catch (Throwable e) {
            return "00:00";
        }
    }

    @Override
    public void onDeviceStatus(SedentaryRemindResult sedentaryRemindResult) {

    }
}
