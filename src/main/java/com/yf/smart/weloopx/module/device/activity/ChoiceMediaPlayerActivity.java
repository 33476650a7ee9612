/*
 * Lists the installed apps that have a receiver for ACTION_MEDIA_BUTTON, one row per package. The
 * row of the package stored in UserManager is checked in advance. A tap stores the tapped package
 * as the music player and closes the screen. packages and names are filled in step, so one row
 * position indexes both lists.
 */
package com.yf.smart.weloopx.module.device.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.core.model.UserManager;

import java.util.ArrayList;
import java.util.List;

/** Picks the music app that the watch's music keys control (the apps taking media buttons). */
public class ChoiceMediaPlayerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.music_player);
        PackageManager pm = getPackageManager();
        final List<String> packages = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // An app may declare several media-button receivers. The contains check keeps the label of
        // the first one and skips the rest, so a package with two receivers gives one row.
        for (ResolveInfo info : pm.queryBroadcastReceivers(new Intent(Intent.ACTION_MEDIA_BUTTON), 0)) {
            if (!packages.contains(info.activityInfo.packageName)) {
                packages.add(info.activityInfo.packageName);
                names.add(info.loadLabel(pm).toString());
            }
        }
        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        // indexOf gives -1 when no player is stored or the stored package has no receiver any
        // more; no row is then checked.
        int chosen = packages.indexOf(UserManager.getInstance().getMusicPlayerPackage());
        if (chosen >= 0) {
            list.setItemChecked(chosen, true);
        }
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The tapped position picks the package through the list filled in step with the
            // labels.
            UserManager.getInstance().setMusicPlayerPackage(packages.get(position));
            finish();
        });
        setContentView(list);
    }
}
