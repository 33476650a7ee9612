/*
 * Hosts the device tab and keeps one child fragment in the R.id.fragment container.
 * SelectDeviceTypeFragment is used to pick a model, DeviceScanFragment once a model is chosen, and
 * BigFeatureFragment once a device is bound or the presenter reports changed devices. It passes
 * its visibility hint and menu visibility on to the current child, and starts or stops
 * TabDevicePresenter to match. ReplaceFragmentEvent and UnBindDeviceEvent arrive through EventBus,
 * which is registered only from onResume to onPause.
 */
package com.yf.smart.weloopx.module.device.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yf.lib.bus.EventBus;
import com.yf.lib.log.Logger;
import com.yf.lib.squareup.otto.Subscribe;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseFragment;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.core.model.device.DeviceManager;
import com.yf.smart.weloopx.device.setting.feature.FeatureItem;
import com.yf.smart.weloopx.event.ReplaceFragmentEvent;
import com.yf.smart.weloopx.event.UnBindDeviceEvent;
import com.yf.smart.weloopx.module.device.presenter.TabDevicePresenter;
import com.yf.smart.weloopx.module.device.presenter.TabDeviceView;

import java.util.List;

/**
 * @description 设备
 */
public class TabDeviceFragment extends BaseFragment implements TabDeviceView {

    private LocationManager locationManager;

    private TabDevicePresenter devicePresenter;

    private Fragment currentFragment;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Created in onAttach, so onCreateView and any later setUserVisibleHint call can use it.
        devicePresenter = new TabDevicePresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context context = WeLoopApplication.getAppContext();
        // Taken from the application context rather than the activity.
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.info("TabDeviceFragment", "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_tab_device, null);

        // The view is attached before any child is swapped in.
        devicePresenter.attachView(this);

        // The device-type list is queued first. When a device is bound, BigFeatureFragment is put
        // into the container as well, committed with state loss allowed.
        attachDeviceFragment();

        if (DeviceManager.getInstance().hasBoundDevice()) {
            // 有绑定设备的...
            showBigFeatureFragment();
        }

        return rootView;
    }

    private void attachDeviceFragment() {
        runOnUiThread(() -> {
            try {
                FragmentManager fm = getChildFragmentManager();
                Fragment oldFragment = fm.findFragmentById(R.id.fragment);
                // The container is replaced only when it is empty or holds another kind, so
                // repeated calls do not recreate the list. Any exception from the transaction is
                // logged and leaves the container as it was.
                if ((oldFragment == null || !(oldFragment instanceof SelectDeviceTypeFragment))) {
                    if (getActivity() != null) {
                        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                        currentFragment = new SelectDeviceTypeFragment();
                        ft.replace(R.id.fragment, currentFragment);
                        ft.commit();
                    }

                }
            } catch (Exception e) {
                Logger.error("TabDeviceFragment", Log.getStackTraceString(e));
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.info("TabDeviceFragment", "onDestroyView");
        // The presenter is destroyed with the view but the field is kept; onAttach builds a new
        // one if the fragment is attached again.
        devicePresenter.destroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Events posted while the fragment is paused are not delivered.
        EventBus.getInstance().register(this);

        // It starts only when visible. setUserVisibleHint also starts and stops it later.
        if (getUserVisibleHint()) {
            devicePresenter.start();
        }
    }

    @Override
    public void onPause() {
        EventBus.getInstance().unregister(this);
        devicePresenter.stop();
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // setUserVisibleHint can be called before onAttach has created the presenter.
        if (devicePresenter != null) {
            if (isVisibleToUser) {
                devicePresenter.start();
            } else {
                devicePresenter.stop();
            }
        }

        // Forwarding the hint lets a DeviceScanFragment child start or stop its scan along with
        // this tab.
        if (currentFragment != null)
            currentFragment.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        if (currentFragment != null) {
            currentFragment.setMenuVisibility(menuVisible);
        }
    }

    @Override
    public void onDevicesChanged(List<FeatureItem> deviceList) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showBigFeatureFragment();
            }
        });
    }

    /**
     * Always replaces the current child, even with another BigFeatureFragment.
     * commitAllowingStateLoss lets this run after the state is saved, but such a change is not in
     * the saved state.
     */
    private void showBigFeatureFragment() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        currentFragment = new BigFeatureFragment();
        ft.replace(R.id.fragment, currentFragment);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onSyncProgress(int total, int cur) {
        // do nothing here ...
    }

    public void showSelectDeviceTypeFragment() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    FragmentManager fm = getChildFragmentManager();
                    Fragment oldFragment = fm.findFragmentById(R.id.fragment);
                    // Same guard as attachDeviceFragment: a device-type list already showing is
                    // kept.
                    if ((oldFragment == null || !(oldFragment instanceof SelectDeviceTypeFragment))) {

                        if (getActivity() != null) {
                            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                            currentFragment = new SelectDeviceTypeFragment();
                            ft.replace(R.id.fragment, currentFragment);
                            ft.commit();
                        }

                    }

                } catch (Exception e) {
                    Logger.error("TabDeviceFragment", Log.getStackTraceString(e));
                }
            }
        });
    }

    @Subscribe
    public void onSelectDeviceType(final ReplaceFragmentEvent event) {
        // A non-empty model opens the scan screen for that model, unless a scan screen is already
        // showing.
        if (!TextUtils.isEmpty(event.getModel())) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    FragmentManager fm = getChildFragmentManager();
                    Fragment oldFragment = fm.findFragmentById(R.id.fragment);
                    if ((oldFragment == null || !(oldFragment instanceof DeviceScanFragment))) {

                        if (getActivity() != null) {
                            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                            currentFragment = new DeviceScanFragment();
                            ft.replace(R.id.fragment, currentFragment);

                            Bundle arguments = new Bundle();
                            arguments.putString("deviceType", event.getModel());
                            // The arguments are set before commit, so DeviceScanFragment can read
                            // deviceType in onCreate.
                            currentFragment.setArguments(arguments);
                            ft.commitAllowingStateLoss();
                        }

                    }
                }
            });

        } else {

            // An empty model is the scan screen's back action. If the current child is not a scan
            // screen, the whole task moves to the background. Separately, a presenter reporting
            // disconnected brings the device-type list back, so going back from scanning with no
            // connection returns to model selection.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (currentFragment != null && !(currentFragment instanceof DeviceScanFragment)) {

                        if (getActivity() != null) {
                            getActivity().moveTaskToBack(true);
                        }
                    }
                }
            });
            if (devicePresenter.isDisconnected()) {
                //检测到设备未连接，这里需要初始化
                showSelectDeviceTypeFragment();
            }
        }
    }

    @Subscribe
    public void onUnBindDevice(UnBindDeviceEvent event) {
       Logger.debug("TabDeviceFragment", " 设备界面接收到解绑设备的bus event");

        // After an unbind, the device-type list replaces whatever child is showing, unless that
        // list is already there.
        showSelectDeviceTypeFragment();
    }



}
