package pl.gatti.dgcam;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

/**
 * Stand-in for the DGCam camera screen, outside code that no registry serves. A camera is not
 * rebuilt: this screen shows that the camera is open and counts the shutter presses the watch
 * sends ("pl.gatti.dgcam.ACTION_TAKE" local broadcasts, as the app relays them).
 */
public class CameraActivity extends Activity {
    public static final String ACTION_TAKE = "pl.gatti.dgcam.ACTION_TAKE";
    private TextView status;
    private int taken;

    private final BroadcastReceiver takeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            taken++;
            status.setText("Camera: " + taken);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        status = new TextView(this);
        status.setText("Camera: " + taken);
        setContentView(status);
        LocalBroadcastManager.getInstance(this).registerReceiver(takeReceiver, new IntentFilter(ACTION_TAKE));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(takeReceiver);
        super.onDestroy();
    }
}
