/*
 * Implements FirmwareUpgradeView as a passive screen. FirmwareUpgradePresenter, created with this
 * view, runs the check, download, sync and transfer, and calls the on* methods. Those methods only
 * set the version and status texts, the progress bar and the upgrade button. The presenter is
 * started in onCreate and stopped in onDestroy. The button is shown and enabled only after a newer
 * version is found, a download error, a failed upgrade or low battery.
 */
package com.yf.smart.weloopx.module.device.module.firmware;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;

/**
 * The watch's firmware: its version, the server's newer one if any, then download, data sync,
 * transfer with progress and the outcome, all told by FirmwareUpgradePresenter.
 */
public class FirmwareUpgradeActivity extends BaseActivity implements FirmwareUpgradeView {
    private FirmwareUpgradePresenter presenter;
    private TextView version;
    private TextView status;
    private ProgressBar progress;
    private Button upgrade;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.firmware_upgrade);
        setContentView(R.layout.activity_firmware_upgrade);
        version = findViewById(R.id.tvFirmwareVersion);
        status = findViewById(R.id.tvFirmwareStatus);
        progress = findViewById(R.id.pbFirmware);
        upgrade = findViewById(R.id.btnFirmwareUpgrade);
        upgrade.setOnClickListener(v -> {
            // Disabled on tap, so a second tap cannot start another attempt until a callback
            // enables it again.
            upgrade.setEnabled(false);
            presenter.downloadAndUpgrade();
        });
        // The views are bound before the presenter is created and started, so its callbacks find
        // them set.
        presenter = new FirmwareUpgradePresenter(this);
        presenter.start();
        presenter.uploadContextParams(this);
    }

    @Override
    protected void onDestroy() {
        presenter.stop();
        super.onDestroy();
    }

    /**
     * Sets the status text and the button's visibility and enabled state together, so they always
     * change as one.
     */
    private void show(String text, boolean canUpgrade) {
        status.setText(text);
        upgrade.setVisibility(canUpgrade ? View.VISIBLE : View.GONE);
        upgrade.setEnabled(canUpgrade);
    }

    private void progress(long done, long total) {
        // Percent done, computed in long: 512 of 2048 gives 25. A total of 0 or less shows 0 and
        // avoids dividing by zero.
        progress.setProgress(total > 0 ? (int) (done * 100 / total) : 0);
    }

    @Override
    public void onVersionLoaded(String current) {
        version.setText(getString(R.string.firmware_current, current));
    }

    @Override
    public void onUploadStart() {
        show(getString(R.string.firmware_checking), false);
    }

    @Override
    public void onUpgradeInfo(boolean finish, boolean result, String newVersion, long date, String operator) {
        // finish false means the check did not complete. Otherwise result tells whether the server
        // has a newer version.
        if (!finish) {
            show(getString(R.string.firmware_check_failed), false);
        } else if (result) {
            // date is formatted as yyyy-MM-dd next to the new version and the operator, and the
            // button appears for the upgrade.
            show(getString(R.string.firmware_new, newVersion, DateFormat.format("yyyy-MM-dd", date), operator), true);
        } else {
            show(getString(R.string.firmware_latest), false);
        }
    }

    @Override
    public void onDownloadStart() {
        show(getString(R.string.firmware_downloading), false);
    }

    @Override
    public void onDownloadProgress(long done, long total) {
        progress(done, total);
    }

    @Override
    public void onDownloadError(int error, String msg) {
        // The message and the error code are put into the text, and the button returns so the user
        // can try again.
        show(getString(R.string.firmware_download_failed, msg, error), true);
    }

    @Override
    public void onUploadingMsg(int msg) {
        // msg is a string resource id, not text.
        status.setText(msg);
    }

    @Override
    public void onSyncPosition(int position) {
        status.setText(getString(R.string.firmware_syncing, position));
    }

    @Override
    public void onTransferStart() {
        status.setText(R.string.firmware_transferring);
    }

    @Override
    public void onTransferProgress(long done, long total) {
        progress(done, total);
    }

    @Override
    public void onUpgradeFinished(boolean result, String newVersion) {
        // On success the version line shows the new version. On failure the button returns so the
        // user can try again.
        if (result) onVersionLoaded(newVersion);
        show(getString(result ? R.string.firmware_done : R.string.firmware_failed, newVersion), !result);
    }

    @Override
    public void onBatteryLow() {
        // The button stays available so the user can try again once the watch is charged.
        show(getString(R.string.firmware_battery_low), true);
    }
}
