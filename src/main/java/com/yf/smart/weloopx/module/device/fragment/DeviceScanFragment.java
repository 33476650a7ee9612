/*
 * Scans for nearby watches over Bluetooth through ScanPresenter, lists the matching ones, and
 * after the user confirms, hands the chosen device to ConnectingDialogFragment. Scanning follows
 * visibility: onResume and setUserVisibleHint(true) refresh the view and start a scan, while
 * onPause and a false hint stop it. The presenter calls onScanStart, onScanRefresh and
 * onScanError, which drive refreshScanView, and onDeviceFound, which adds rows. isTargetDevice is
 * the filter it asks about each device. A row tap either lets the presenter handle the device
 * already in use or opens a confirm dialog, whose answer arrives in onDialogResult.
 */
package com.yf.smart.weloopx.module.device.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yf.lib.bluetooth.scan.DeviceScanResult;
import com.yf.lib.bluetooth.util.BluetoothStateChecker;
import com.yf.lib.bus.EventBus;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseFragment;
import com.yf.smart.weloopx.app.config.AppConfigManager;
import com.yf.smart.weloopx.core.model.net.api.ApiUrls;
import com.yf.smart.weloopx.event.ReplaceFragmentEvent;
import com.yf.smart.weloopx.module.base.dialog.ConfirmDialog;
import com.yf.smart.weloopx.module.base.widget.AlphaImageView;
import com.yf.smart.weloopx.module.base.widget.AlphaTextView;
import com.yf.smart.weloopx.module.device.activity.MoreProductActivity;
import com.yf.smart.weloopx.module.device.adapter.ScanDeviceAdapter;
import com.yf.smart.weloopx.module.device.model.DeviceAddressCache;
import com.yf.smart.weloopx.module.device.model.DeviceType;
import com.yf.smart.weloopx.module.device.presenter.ScanPresenter;
import com.yf.smart.weloopx.module.device.presenter.ScanView;
import com.yf.smart.weloopx.module.device.registry.DeviceNameRegistry;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import pl.droidsonroids.gif.GifImageView;

/**
 * @description 搜索设备
 */
public class DeviceScanFragment extends BaseFragment implements ConfirmDialog.ConfirmDialogListener
        , ScanView {

    private static final String TAG = "ScanningFragment";
    /**
     * The fields marked ViewInject stay null until onCreateView runs x.view().inject, so any code
     * that touches them must run after that call.
     */
    @ViewInject(R.id.include_empty)
    View emptyView;
    @ViewInject(R.id.rl_bluetooth)
    RelativeLayout bluetoothLayout;
    @ViewInject(R.id.include_filter)
    View filterView;
    @ViewInject(R.id.etDeviceId)
    EditText deviceIdInput;
    @ViewInject(R.id.ivDeviceSearch)
    ImageView searchIcon;
    @ViewInject(R.id.rlDeviceSearchFail)
    RelativeLayout searchFailLayout;
    @ViewInject(R.id.listViewScanner)
    ListView scannerList;
    @ViewInject(R.id.gifView)
    GifImageView searchGif;
    @ViewInject(R.id.tvTitle)
    TextView titleText;
    @ViewInject(R.id.tvRight)
    AlphaTextView helpText;
    @ViewInject(R.id.btnResearch)
    Button researchButton;
    @ViewInject(R.id.btnLeft)
    AlphaImageView backButton;
    @ViewInject(R.id.tvGifContent)
    TextView gifContentText;
    private ScanDeviceAdapter deviceAdapter;
    private ScanPresenter scanPresenter;
    /**
     * Set on a row tap before the confirm dialog opens, and read back in onDialogResult.
     */
    private DeviceScanResult selectedDevice;
    private AnimationDrawable scanAnimation;
    /**
     * Upper-cased text from the filter box, captured only when the search button is pressed. Null
     * or empty means no ID filter.
     */
    private String deviceIdText;
    /**
     * Taken from the deviceType argument, which TabDeviceFragment sets when it creates this
     * fragment for a chosen model.
     */
    private String deviceType;
    /**
     * onScanError sets it and onScanStart clears it. refreshScanView uses it to choose between the
     * failure panel and the searching animation.
     */
    private boolean searchFailed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, deviceType stays null.
        Bundle arguments = getArguments();
        if (arguments != null) {
            deviceType = arguments.getString("deviceType");

        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_scanning, null, false);
        // Injection must come first, because initTitleBar, initDeviceList and bindListeners all
        // use the injected views.
        x.view().inject(DeviceScanFragment.this, rootView);
        initTitleBar();

        initPresenter();
        initDeviceList();
        bindListeners(rootView);


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info(TAG, "onResume");
        // onResume also runs while the visibility hint is false. In that case any scan is stopped
        // instead of started.
        if (getUserVisibleHint()) {
            Logger.info(TAG, "onResume, getUserVisibleHint is true, startScan");
            refreshScanView();
            startScan();
        } else {
            stopScan();
        }
    }

    private void initTitleBar() {
        backButton.setImageResource(R.drawable.back_black);
        backButton.setVisibility(View.VISIBLE);
        titleText.setText(R.string.search_device);
        helpText.setText(getStringSafe(R.string.device_help));
        helpText.setVisibility(View.GONE);

    }

    @Override
    public void onPause() {
        super.onPause();
        stopScan();
    }

    @Override
    public void onDestroyView() {
        // The presenter is destroyed together with the view and set to null. Later startScan and
        // stopScan calls then do nothing, and a row tap rebuilds it through ensurePresenter.
        if (scanPresenter != null) {
            scanPresenter.destroy();
            scanPresenter = null;
        }
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This can run before onCreateView. refreshScanView then returns early because emptyView
        // is null, and startScan does nothing while scanPresenter is null.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Logger.info(TAG, "setUserVisibleHint, isVisibleToUser = true, startScan");

            refreshScanView();
            startScan();
        } else {
            Logger.info(TAG, "setUserVisibleHint, isVisibleToUser = false, stopScan");
            stopScan();
        }
    }

    @Override
    public void onDialogResult(String tag, boolean confirm) {
        // Only the connectConfirm dialog opened by a row tap is handled here. If the user cancels,
        // nothing changes and the scan is not stopped.
        if ("connectConfirm".equals(tag)) {
            if (confirm) {
                // The scan stops before connecting. The chosen address and name are saved to
                // DeviceNameRegistry with an empty third value, and the connecting dialog gets the
                // raw Bluetooth device.
                stopScan();
                Logger.log("connect device name " + selectedDevice.getName());

                DeviceNameRegistry.getInstance()
                        .saveDeviceName(selectedDevice.getAddress(), selectedDevice.getName(), "");

                ConnectingDialogFragment.show(getActivity(), selectedDevice.device,
                        selectedDevice.getName());


            }
        }
    }

    @Override
    public void onScanStart() {
        searchFailed = false;
        refreshScanView();
    }

    @Override
    public void onScanRefresh() {
        refreshScanView();
    }

    @Override
    public void onScanError() {
        searchFailed = true;
        refreshScanView();
    }

    @Override
    public void onDeviceFound(final DeviceScanResult item) {
        // Posted to the UI thread so the adapter and its list are changed only from the main
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                deviceAdapter.addDevice(item);
            }
        });
    }

    @Override
    public boolean isTargetDevice(DeviceScanResult device) {
        if (device == null)
            return false;
        // A device that advertises no name has the name "", which holds no kind's prefix.
        String name = device.getName();
        // With an ID typed in the filter box, only watches whose name contains it are listed.
        if (!TextUtils.isEmpty(deviceIdText) && !name.toUpperCase().contains(deviceIdText)) {
            return false;
        }
        // The prefixes may appear anywhere in the name, not just at its start. For example, with
        // deviceIdText "A1", a name holding the Geely prefix and "a1" is listed. A name with
        // neither the Geely nor the GeelyBand prefix is dropped even if the ID matches.
        return name.contains(DeviceType.Geely.getDisplayNamePrefix()) || name.contains(DeviceType.GeelyBand.getDisplayNamePrefix());
    }

    private void bindListeners(View contentView) {
        contentView.findViewById(R.id.btn_turn_on_bluetooth)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Request code 1 is swallowed by onActivityResult. The new Bluetooth state
                        // is read on the next refreshScanView, which onResume runs when the
                        // fragment is visible.
                        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        DeviceScanFragment.this.startActivityForResult(intent, 1);
                    }
                });

        contentView.findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceIdText = deviceIdInput.getText().toString();
                // Upper-casing lets the typed ID match in any letter case when isTargetDevice
                // compares it; an empty input is kept as it is and lists every watch.
                if (!TextUtils.isEmpty(deviceIdText)) {
                    deviceIdText = deviceIdText.toUpperCase();
                }
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }

                InputMethodManager imm = (InputMethodManager) activity
                        .getSystemService(Activity.INPUT_METHOD_SERVICE);
                View currentFocus = activity.getCurrentFocus();
                // With no focused view there is no window token to hide the keyboard from; the
                // scan starts all the same.
                if (currentFocus != null) {
                    imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }

                // A running scan is stopped first, so the search starts a new one with the ID.
                stopScan();
                startScan();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty model tells TabDeviceFragment to go back. Since this scan fragment is
                // its current child, it does not send the task to the background; it shows the
                // device-type list if its presenter reports the device as disconnected.
                EventBus.getInstance().post(new ReplaceFragmentEvent(""));
            }
        });

        helpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MoreProductActivity.class);
                intent.putExtra("title", getStringSafe(R.string.question_and_help));
                intent.putExtra("url", ApiUrls.getHelpUrl().toString());
                startActivity(intent);

            }
        });

        researchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the search button, this neither stops a running scan first nor rereads
                // the ID box, so the last captured deviceIdText still filters.
                startScan();
            }
        });


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Bluetooth enable request's result is consumed here with no action; other codes go to
        // the superclass.
        switch (requestCode) {
            case 1:
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void initPresenter() {
        scanPresenter = new ScanPresenter();
        scanPresenter.attachView(this);
        scanPresenter.init();
    }

    private void initDeviceList() {
        searchGif.setImageResource(R.drawable.search_gif);

        String text = getFormattedString(R.string.searching_device,
                new Object[]{getStringSafe(R.string.geely_app_key_name)});
        gifContentText.setText(text);

        // The filter box is shown only when AppConfigManager enables filtering. Without it,
        // deviceIdText stays null and no ID filter applies.
        filterView.setVisibility(AppConfigManager.getInstance().isFilterEnabled() ? View.VISIBLE : View.GONE);
        // The search icon's background must be an AnimationDrawable or this cast throws.
        // refreshScanView stops it once rows are listed.
        scanAnimation = (AnimationDrawable) searchIcon.getBackground();
        deviceAdapter = new ScanDeviceAdapter(getActivity());
        scannerList.setAdapter(deviceAdapter);
        // The list toggles emptyView's visibility by its item count, and refreshScanView reads
        // that visibility to decide what to show.
        scannerList.setEmptyView(emptyView);
        scannerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The presenter may have been set to null by onDestroyView, so it is rebuilt
                // before isCurrentDevice is called.
                ensurePresenter();
                Logger.verbose(TAG, " You click on item number: " + id);
                // The row's tag is the adapter's ViewHolder. A missing holder or a missing scan
                // result ignores the tap.
                ScanDeviceAdapter.ViewHolder viewHolder = (ScanDeviceAdapter.ViewHolder) view.getTag();
                if (viewHolder == null) {
                    return;
                }
                if (viewHolder.scanResult == null) {
                    return;
                }

                DeviceScanResult item = viewHolder.scanResult;

                if (scanPresenter.isCurrentDevice(item)) {
                    scanPresenter.handleCurrentDevice();
                } else {
                    selectedDevice = item;

                    // The name comes from the registry, then the advertised name, then the MAC
                    // address. Only its last space-separated word is shown after the app name:
                    // "Geely Watch 7F3A" shows as "7F3A", and a name without spaces shows in full.
                    String name = getDeviceDisplayName(item);
                    if (TextUtils.isEmpty(name))
                        name = item.device.getAddress();
                    DeviceAddressCache.saveSelectedName(name);

                    String[] nameSplits = name.split(" ");

                    ConfirmDialog.show(getChildFragmentManager(), "connectConfirm", getStringSafe(R.string.ble_pair_request),
                            getFormattedString(R.string.connect_device_confirm_msg,
                                    new Object[]{getStringSafe(R.string.geely_app_key_name) + "  " + nameSplits[nameSplits.length - 1]})
                            , getStringSafe(R.string.cancel), getStringSafe(R.string.ok), 0);
                }
            }
        });

    }

    /**
     * A non-empty name saved in DeviceNameRegistry wins over the name from the scan.
     */
    private String getDeviceDisplayName(DeviceScanResult item) {
        String result = DeviceNameRegistry.getInstance().getDeviceName(item.device.getAddress());
        return TextUtils.isEmpty(result) ? item.getName() : result;
    }

    /**
     * Returns early until the views are injected.
     */
    private void refreshScanView() {
        if (emptyView == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Every refresh empties the device list first, so each scan starts from no rows.
                // When the empty view is showing, Bluetooth being off brings up the turn-on
                // prompt. Bluetooth on shows the failure panel if searchFailed is set, and
                // otherwise the searching gif and text. When rows are showing, only the search
                // icon animation is stopped.
                deviceAdapter.clearDevices();

                searchGif.setVisibility(View.GONE);
                gifContentText.setVisibility(View.GONE);
                if (emptyView.getVisibility() == View.VISIBLE) {
                    if (BluetoothStateChecker.isEnabled()) {
                        bluetoothLayout.setVisibility(View.GONE);
                        if (searchFailed) {
                            searchFailLayout.setVisibility(View.VISIBLE);
                        } else {
                            searchGif.setVisibility(View.VISIBLE);
                            gifContentText.setVisibility(View.VISIBLE);
                            searchFailLayout.setVisibility(View.GONE);
                        }
                    } else {
                        bluetoothLayout.setVisibility(View.VISIBLE);
                        searchFailLayout.setVisibility(View.GONE);
                    }
                } else {
                    scanAnimation.stop();
                }


            }
        });

    }

    /**
     * Does nothing while no presenter exists, that is, before onCreateView or after onDestroyView.
     */
    private void startScan() {
        if (scanPresenter != null) {
            scanPresenter.startScan(getActivity());
        }
    }

    private void stopScan() {
        if (scanPresenter != null) {
            scanPresenter.stopScan();
        }
    }


    private void ensurePresenter() {
        if (scanPresenter == null) {
            initPresenter();
        }
    }

}
