/*
 * Shows the device header and a grid of device features, and sends each tap to the screen for that
 * feature. DeviceFeaturePresenter is created and attached in onCreateView and pushes lists into
 * showFeatures, which fills the header and the adapter. It is started and stopped by onResume,
 * onPause and setUserVisibleHint, which also register the fragment on EventBus so
 * FirmwareUpgradeEvent can reveal the firmware upgrade entry. Some features go through
 * ActivityLauncher with a numeric code that handleFeatureAction matches. On the alpha server with
 * a firmware file present, a FirmwareUpgradePresenter drives a test label whose text also serves
 * as its upgrade state.
 */
package com.yf.smart.weloopx.module.device.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.yf.gattlib.manager.GattManager;
import com.yf.lib.bus.EventBus;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseFragment;
import com.yf.smart.weloopx.util.ActivityLauncher;
import com.yf.smart.weloopx.core.model.PromptState;
import com.yf.smart.weloopx.core.model.device.DeviceInfo;
import com.yf.smart.weloopx.core.model.device.DeviceManager;
import com.yf.smart.weloopx.core.model.net.api.ApiUrls;
import com.yf.smart.weloopx.device.setting.feature.FeatureItem;
import com.yf.smart.weloopx.event.FirmwareUpgradeEvent;
import com.yf.smart.weloopx.event.UnBindDeviceEvent;
import com.yf.smart.weloopx.event.third.StatisticsActiveDisconnect;
import com.yf.smart.weloopx.module.device.adapter.FeatureAdapter;
import com.yf.smart.weloopx.module.device.activity.MoreProductActivity;
import com.yf.smart.weloopx.module.device.activity.ProblemDiagnosisActivity;
import com.yf.smart.weloopx.module.device.activity.VCardActivity;
import com.yf.smart.weloopx.module.device.model.DeviceAddressCache;
import com.yf.smart.weloopx.module.device.model.DeviceType;
import com.yf.smart.weloopx.module.device.presenter.DeviceFeaturePresenter;
import com.yf.smart.weloopx.module.device.presenter.DeviceFeatureView;
import com.yf.smart.weloopx.module.device.module.alarm.AlarmClockActivity;
import com.yf.smart.weloopx.module.device.module.firewall.activity.IncomingCallActivity;
import com.yf.smart.weloopx.module.device.module.firmware.FirmwareUpgradeActivity;
import com.yf.smart.weloopx.module.device.module.firmware.FirmwareUpgradePresenter;
import com.yf.smart.weloopx.module.device.module.firmware.FirmwareUpgradeView;
import com.yf.smart.weloopx.module.device.module.reminder.activity.RemindersActivity;
import com.yf.smart.weloopx.module.device.module.setting.DeviceSettingActivity;
import com.yf.smart.weloopx.module.device.module.setting.DisturbActivity;
import com.yf.smart.weloopx.module.device.module.watchface.activity.NewWatchFaceActivity;
import com.yf.smart.weloopx.module.device.module.whitelist.WhiteListActivity;

import java.io.File;
import java.util.List;

import pl.gatti.dgcam.CameraActivity;

public class BigFeatureFragment extends BaseFragment implements DeviceFeatureView, FirmwareUpgradeView {
    private static final String TAG = "BigFeatureFragment";

    /**
     * Maps the tapped item's type to a destination. Camera, card, message push and incoming-call
     * types return early after handing ActivityLauncher the codes 1, 3, 4 and 5, which
     * handleFeatureAction matches. Every other known type builds an intent and breaks to the
     * shared startActivity. The default branch returns, so startActivity is only reached with an
     * assigned intent.
     */
    private final AdapterView.OnItemClickListener featureClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes the list that showFeatures last gave the adapter.
            FeatureItem featureItem = (FeatureItem) featureAdapter.getItem(position);
            Intent intent;

            switch (featureItem.getType()) {
                case messagePush:
                    ActivityLauncher.launch(4, BigFeatureFragment.this);
                    return;
                case scheduleRemind:
                    intent = new Intent(getActivity(), RemindersActivity.class);
                    break;
                case antiDisturb:
                    intent = new Intent(getActivity(), DisturbActivity.class);
                    break;
                case alarm:
                    intent = new Intent(getActivity(), AlarmClockActivity.class);
                    break;
                case myCard:
                    ActivityLauncher.launch(3, BigFeatureFragment.this);
                    return;
                case incomingCallIdentify:
                    ActivityLauncher.launch(5, BigFeatureFragment.this);
                    return;
                case camera:
                    ActivityLauncher.launch(1, BigFeatureFragment.this);
                    return;
                case watchface:
                    intent = new Intent(getActivity(), NewWatchFaceActivity.class);
                    break;
                case firmwareUpgrade:
                    intent = new Intent(getActivity(), FirmwareUpgradeActivity.class);
                    break;
                case basicSettings:
                    intent = new Intent(getActivity(), DeviceSettingActivity.class);
                    break;
                case diagnosis:
                    intent = new Intent(getActivity(), ProblemDiagnosisActivity.class);
                    // The diagnosis screen gets the device type from the presenter, not from the
                    // feature item.
                    intent.putExtra("KEY_DEVICE_TYPE", presenter.getDeviceType());
                    break;
                case moreProduct:
                    intent = new Intent(getActivity(), MoreProductActivity.class);
                    intent.putExtra("title", getStringSafe(R.string.device_weloop_product));
                    // The address comes from ApiUrls at tap time and is passed as a string extra
                    // next to the localized title.
                    intent.putExtra("url", ApiUrls.getMoreProductUrl().toString());
                    break;
                default:
                    Logger.e(TAG, "Can not handle feature " + featureItem.getType());
                    return;
            }

            startActivity(intent);
        }
    };

    private View rootView;
    private FeatureAdapter featureAdapter;
    private DeviceFeaturePresenter presenter;

    private TextView otaTestText;
    private FirmwareUpgradePresenter firmwareUpgrader;

    private AlertDialog unbindDialog;
    private PopupWindow guidePopup;

    private ImageView deviceIcon;
    private TextView deviceName;
    private TextView deviceProblem;
    private ImageView settingIcon;
    private TextView deviceId;
    private View firmwareUpgradeLayout;
    private Button firmwareUpgradeButton;
    private ImageView sleepMoonIcon;
    private ImageView arrowIcon;
    private TextView descText;
    private ImageView arrowIcon2;
    private TextView descText2;
    private View personLayout;
    private Button finishButton;
    private View popupView;

    /**
     * Reports whether the default camera can be used by opening it and writing its own parameters
     * back. Any exception gives false, whether the camera is busy, not permitted or absent.
     * Camera.open returns null when there is no back camera, so getParameters throws and that case
     * is caught too.
     */
    private boolean isCameraAvailable() {
        Camera camera = null;
        boolean result = true;
        try {
            camera = Camera.open();
            camera.setParameters(camera.getParameters());

        } catch (Exception e) {
            result = false;
        }
        // The release sits outside the first try, so a camera that opened but failed setParameters
        // is still freed before CameraActivity tries to open it.
        if (camera != null) {
            try {
                camera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    // Called back by ActivityLauncher with the request code passed to it
    @Override
    public void handleFeatureAction(int featureFlag, int flagState) {
        // Code 1 opens the camera or asks for permission, 3 opens the card screen and 5 opens
        // incoming-call handling. Code 4 opens the white list only when flagState is 0. Any other
        // code or combination does nothing.
        if (featureFlag == 1) {
            if (isCameraAvailable()) {
                Intent intent = new Intent(getActivity(), CameraActivity.class);
                startActivity(intent);
            } else {
                // When the camera cannot be opened, a permission request with code 1 is made
                // instead of starting CameraActivity. The cast needs the host activity to be an
                // AppCompatActivity.
                ActivityLauncher.PermissionRequest permissionRequest = ActivityLauncher.createPermissionRequest(getActivity(), 1);
                ActivityLauncher.requestPermission((AppCompatActivity) getActivity(), permissionRequest);
            }
        } else if (featureFlag == 3) {
            Intent intent = new Intent(getActivity(), VCardActivity.class);
            startActivity(intent);
        } else if (featureFlag == 4 && flagState == 0) {
            Intent intent = new Intent(getActivity(), WhiteListActivity.class);
            startActivity(intent);
        } else if (featureFlag == 5) {
            Intent intent = new Intent(getActivity(), IncomingCallActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout is not attached to the container here, and
        // its root layout params are not resolved against it.
        rootView = inflater.inflate(R.layout.fragment_big_feature, null);
        GridView featureGrid = rootView.findViewById(R.id.gv_feature);
        featureAdapter = new FeatureAdapter(getActivity());
        featureGrid.setAdapter(featureAdapter);

        // The presenter exists only from this point. onResume uses it without a check, and
        // setUserVisibleHint skips its work while it is still null.
        presenter = new DeviceFeaturePresenter();
        presenter.attachView(this);

        featureGrid.setOnItemClickListener(featureClickListener);

        View headerView = rootView.findViewById(R.id.device_header);
        deviceIcon = headerView.findViewById(R.id.device_icon);
        deviceId = headerView.findViewById(R.id.device_id);
        deviceName = headerView.findViewById(R.id.device_name);

        firmwareUpgradeLayout = headerView.findViewById(R.id.rlFirmwareUpgrade);
        firmwareUpgradeButton = firmwareUpgradeLayout.findViewById(R.id.btnFirmwareUpgrade);
        firmwareUpgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The upgrader exists only in the alpha-server test setup below, so normally this
                // just opens the upgrade screen.
                if (firmwareUpgrader != null) {
                    firmwareUpgrader.resumeSync();
                }

                Intent intent = new Intent(getActivity(), FirmwareUpgradeActivity.class);
                startActivity(intent);
            }
        });

        deviceProblem = headerView.findViewById(R.id.device_problem);
        deviceProblem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUnbindDialog();
            }
        });

        settingIcon = headerView.findViewById(R.id.ivSetting);
        settingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceManager deviceManager = DeviceManager.getInstance();
                // Settings open only when the device info equals protocolInstalled. Any other
                // state shows a toast and leaves the upgrader untouched.
                if (deviceManager.getDeviceInfo() != DeviceInfo.protocolInstalled) {
                    showToast(R.string.base_settings_unused);
                } else {
                    if (firmwareUpgrader != null) {
                        firmwareUpgrader.resumeSync();
                    }

                    Intent intent = new Intent(getActivity(), DeviceSettingActivity.class);
                    startActivity(intent);
                }
            }
        });

        otaTestText = headerView.findViewById(R.id.ota_test);
        // On the alpha server, a firmware file on external storage enables a test upgrade entry
        if (GattManager.getInstance().getPreferences().getBoolean("KEY_SERVER_ALPHA", false)) {
            // The file is looked up at a fixed name in the external storage root. Its absence
            // hides the test label.
            final File firmwareFile = new File(Environment.getExternalStorageDirectory() + "/app_rel.bin");
            if (firmwareFile.exists()) {
                // A view made again without onDestroy stops the upgrader of the earlier one.
                if (firmwareUpgrader != null) {
                    firmwareUpgrader.stop();
                }
                firmwareUpgrader = new FirmwareUpgradePresenter(this);
                firmwareUpgrader.start();

                otaTestText.setVisibility(View.VISIBLE);
                otaTestText.setText(DeviceManager.getInstance().getFirmwareVersion());
                otaTestText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The label text doubles as the upgrade state: showUpgradingText sets
                        // "upgrade...", so taps during an upgrade only toast instead of starting a
                        // second one from the file.
                        if (TextUtils.equals(otaTestText.getText().toString(), "upgrade...")) {
                            Toast.makeText(getActivity(), "upgrading...", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        firmwareUpgrader.startUpgradeFromFile(firmwareFile);
                    }
                });

                // Without a connection the label reads "null" instead of the firmware version set
                // just above.
                if (!presenter.isConnected()) {
                    otaTestText.setText("null");
                }
            } else {
                otaTestText.setVisibility(View.GONE);
            }
        } else {
            otaTestText.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        Logger.i(TAG, "onResume");
        super.onResume();
        // When the hint is false the presenter is not started here. setUserVisibleHint(true)
        // starts it later, while the firmware entry check runs either way.
        if (getUserVisibleHint()) {
            presenter.start();
            EventBus.getInstance().register(this);
        }
        updateFirmwareEntry(DeviceManager.getInstance().getCanUpgradeFirmware());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering and stopping happen unconditionally here, matching the registration done
        // in onResume or setUserVisibleHint.
        EventBus.getInstance().unregister(this);
        presenter.stop();
    }

    @Override
    public void onDestroy() {
        Logger.i(TAG, "onDestroy()");
        super.onDestroy();
        // Nulling the upgrader makes the header click handlers skip resumeSync afterwards.
        if (firmwareUpgrader != null) {
            firmwareUpgrader.stop();
            firmwareUpgrader = null;
        }
    }

    @Override
    public void onStop() {
        Logger.i(TAG, "onStop()");
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before onCreateView has made the presenter, hint changes are ignored and onResume does
        // the start instead.
        if (presenter != null) {
            if (isVisibleToUser) {
                EventBus.getInstance().register(this);
                presenter.start();
            } else {
                presenter.stop();
            }
        }
    }

    @Override
    public void showFeatures(final List<FeatureItem> list) {
        // The presenter may call this off the main thread, so all view updates are posted to the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The header icon always uses the Geely type, whatever device is bound.
                DeviceType deviceType = DeviceType.Geely;

                deviceIcon.setImageResource(deviceType.getIconFaceRes());
                deviceIcon.setVisibility(View.VISIBLE);

                String deviceUserId = presenter.getDeviceId();
                // A non-empty id is formatted by DeviceAddressCache and shown with the id prefix.
                // An empty or null id clears the text.
                if (!TextUtils.isEmpty(deviceUserId)) {
                    deviceUserId = DeviceAddressCache.formatDeviceId(deviceUserId);
                    deviceId.setText(getFormattedString(R.string.id_prefix, deviceUserId));
                } else {
                    deviceId.setText("");
                }

                if (presenter.isConnected()) {
                    setConnectedAppearance(true);

                    deviceName.setText(getStringSafe(R.string.ble_connected));
                    // The connected label is the connected string followed directly by the app key
                    // name, with nothing added between them.
                    deviceName.append(getString(R.string.geely_app_key_name));

                    promptWhiteList();
                } else {
                    deviceName.setText(getStringSafe(R.string.ble_disconnect));

                    // Only this disconnected path hides the upgrade layout, because
                    // updateFirmwareEntry can show it but never hides it.
                    firmwareUpgradeLayout.setVisibility(View.GONE);
                    setConnectedAppearance(false);
                }
                featureAdapter.setData(list);

                // An empty list does not ask the presenter to refresh the features.
                if (list.size() > 0) {
                    presenter.refreshFeatures();
                }
            }
        });
    }

    /**
     * A disconnected state dims the device icon to 0.4 and the settings icon to 0.3. Connected,
     * both are fully opaque.
     */
    private void setConnectedAppearance(boolean isConnected) {
        final float enableAlpha = 1.0f;
        final float disableAlpha = 0.3f;

        deviceIcon.setAlpha(isConnected ? enableAlpha : 0.4f);
        settingIcon.setAlpha(isConnected ? enableAlpha : disableAlpha);
    }

    /**
     * Launches the white-list prompt through code 4 on the first connection, then sets the shared
     * PromptState flag so later connections skip it while the flag stays set.
     */
    private void promptWhiteList() {
        if (PromptState.getInstance().isShown()) {
            return;
        }

        ActivityLauncher.launch(4, 1, BigFeatureFragment.this);

        PromptState.getInstance().setShown(true);
    }

    /**
     * Delivered only while the fragment is registered on EventBus, that is, between onResume or
     * setUserVisibleHint(true) and onPause.
     */
    @com.yf.lib.squareup.otto.Subscribe
    public void changeUpgradeState(FirmwareUpgradeEvent isUpgradeEvent) {
        Logger.d(TAG, " changeUpgradeState() isCanUpgradeFirmware = " + isUpgradeEvent.isCanUpgradeFirmware());
        updateFirmwareEntry(isUpgradeEvent.isCanUpgradeFirmware());
    }

    /**
     * Shows the upgrade layout only when an upgrade is available and the device info is
     * protocolInstalled. A false value leaves the current visibility unchanged.
     */
    private void updateFirmwareEntry(final boolean canUpgrade) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DeviceManager deviceManager = DeviceManager.getInstance();
                boolean prepared = deviceManager.getDeviceInfo() == DeviceInfo.protocolInstalled;

                if (canUpgrade && prepared) {
                    firmwareUpgradeLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void showUnbindDialog() {
        // Any dialog still showing is cancelled first, so a repeated tap leaves one dialog on
        // screen.
        if (unbindDialog != null && unbindDialog.isShowing()) {
            unbindDialog.cancel();
        }

        unbindDialog = new AlertDialog.Builder(this.getActivity()).create();
        // The dialog is shown before its window content is replaced, so the confirm layout
        // replaces the default dialog layout. The transparent background lets that layout's own
        // shape show.
        unbindDialog.show();
        Window window = unbindDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setContentView(R.layout.confirm_dialog);
        }

        TextView title = window.findViewById(R.id.rv_tv_title);
        title.setText(R.string.unbind_device);
        TextView message = window.findViewById(R.id.rv_tv_msg);
        message.setText(R.string.disconnect_device_msg);

        TextView btnOK = window.findViewById(R.id.rv_tv_sure);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the unbind request, three events go out in order: one marking that no
                // upgrade is available, one for disconnect statistics and one announcing the
                // unbind.
                presenter.unbindDevice();

                EventBus.getInstance().post(new FirmwareUpgradeEvent(false));
                EventBus.getInstance().post(new StatisticsActiveDisconnect());
                EventBus.getInstance().post(new UnBindDeviceEvent());

                unbindDialog.cancel();
            }
        });

        TextView btnCancel = window.findViewById(R.id.rv_tv_cancel);
        btnCancel.setText(getString(R.string.cancel));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unbindDialog.cancel();
            }
        });
    }

    @Override
    public void showNoviceGuide(int step) {
        // The popup and its child views are built once and kept in fields, so step 2 can change
        // the same popup that step 1 showed.
        if (guidePopup == null) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            popupView = inflater.inflate(R.layout.ppw_device_novice_boot, null);

            finishButton = popupView.findViewById(R.id.btnFinish);

            personLayout = popupView.findViewById(R.id.llPerson);
            arrowIcon2 = popupView.findViewById(R.id.ivArrow2);
            descText2 = popupView.findViewById(R.id.tvDesc2);

            sleepMoonIcon = popupView.findViewById(R.id.ivSleepMoon);
            descText = popupView.findViewById(R.id.tvDesc);
            arrowIcon = popupView.findViewById(R.id.ivArrow);

            guidePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            guidePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            guidePopup.setOutsideTouchable(false);
        }

        // The finish listener is set again on every call and only dismisses the popup.
        finishButton.setOnClickListener((v) -> guidePopup.dismiss());

        if (step == 1) {
            // Step 1 shows the popup 600 ms later, full screen, at the top of the root view with
            // no offset.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    guidePopup.showAtLocation(rootView,
                            Gravity.TOP, 0, 0);
                }
            }, 600);
        } else if (step == 2) {
            // Step 2 changes the popup in place, swapping the first hint for the second and
            // relabelling the finish button. Any other step only resets the listener.
            sleepMoonIcon.setVisibility(View.GONE);
            arrowIcon.setVisibility(View.GONE);
            descText.setVisibility(View.GONE);
            finishButton.setText(R.string.sleep_novice_boot_finish);

            personLayout.setVisibility(View.VISIBLE);
            arrowIcon2.setVisibility(View.VISIBLE);
            descText2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void fixChildFragmentState() {
    }

    @Override
    public void showUpgradingText() {
        // The label is null only before onCreateView. The text set here is the marker that the
        // test label's click listener checks.
        if (otaTestText != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    otaTestText.setText("upgrade...");
                }
            });
        }
    }

    @Override
    public void showNewVersion(final boolean hasNew, final String newVersion) {
        Logger.d(TAG, "newVersion=" + newVersion);

        if (otaTestText != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With a new version the label shows it. Otherwise it falls back to the
                    // device's current firmware version.
                    if (hasNew) {
                        otaTestText.setText(newVersion);
                    } else {
                        otaTestText.setText(DeviceManager.getInstance().getFirmwareVersion());
                    }
                }
            });
        }
    }

    /**
     * This and the following view callbacks have empty bodies, so in this fragment upgrade
     * progress and state show only through the label texts set above.
     */
    @Override
    public void onSyncProgress(long max, long progress) {

    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onErrorResult(int errorCode, String errorMgs) {

    }

    @Override
    public void onCommandResult(int commandId) {

    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onProgress(long max, long progress) {

    }

    @Override
    public void onDeviceInfo(boolean isUpgrade, boolean isForce, String newVersion, long fileSize, String updateLog) {

    }

    @Override
    public void onMessageReceived(String message) {

    }

    @Override
    public void onStateChanged(int deviceState) {

    }
}
