/*
 * Builds a multi-choice list of launcher activities with their labels and checks each one whose
 * package WhiteApp reports as listed. On every tap it adds or removes that package and broadcasts
 * an update action.
 */
package com.yf.smart.weloopx.module.device.module.whitelist;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.yf.gattlib.broadcast.BroadcastProxy;
import com.yf.gattlib.db.WhiteApp;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/** The apps whose notifications go to the watch: each installed app, checked when it is on the white list. */
public class WhiteListActivity extends BaseActivity {
    private static final String ACTION_UPDATE_WHITE_APP = "com.yf.gattlib.intent.action.ACTION_UPDATE_WHITE_APP";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.feature_messagePush);
        PackageManager pm = getPackageManager();
        // Gives one entry per launcher activity, so an app with several appears several times, all
        // rows acting on one package.
        List<ResolveInfo> apps = pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
        final List<String> packages = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        // packages and labels fill in step, so a list position indexes both.
        for (ResolveInfo app : apps) {
            packages.add(app.activityInfo.packageName);
            labels.add(String.valueOf(app.loadLabel(pm)));
        }
        final ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, labels));
        for (int i = 0; i < packages.size(); i++) {
            list.setItemChecked(i, WhiteApp.isWhiteApp(packages.get(i)));
        }
        list.setOnItemClickListener((parent, view, position, id) -> {
            // In multiple-choice mode the list flips the check before calling this listener, so
            // the check is the new state.
            if (list.isItemChecked(position)) {
                WhiteApp.addWhiteApp(packages.get(position));
            } else {
                WhiteApp.removeWhiteApp(packages.get(position));
            }
            // Sent after each single change, whether add or remove.
            BroadcastProxy.getInstance().sendBroadcastWithPackage(new Intent(ACTION_UPDATE_WHITE_APP));
        });
        setContentView(list);
    }
}
