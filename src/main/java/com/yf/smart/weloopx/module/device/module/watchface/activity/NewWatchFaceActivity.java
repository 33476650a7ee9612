/*
 * Lists the watch-face files from WatchFaceParser by file name. A tap reads the whole chosen file
 * and sends it with SyncCommand, with the tapped position as the face id.
 */
package com.yf.smart.weloopx.module.device.module.watchface.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.yf.lib.bluetooth.command.CommandType;
import com.yf.lib.bluetooth.command.params.IntParam;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.core.model.WatchFaceParser;
import com.yf.smart.weloopx.module.device.SyncCommand;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The watch faces taken in; a tap sends one to the watch (its place in the list is its id). */
public class NewWatchFaceActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.feature_watchface);
        // Kept final so the click listener indexes the same list the names came from; both lists
        // share positions.
        final List<File> faces = WatchFaceParser.getInstance().getWatchFaces();
        List<String> names = new ArrayList<>();
        for (File face : faces) {
            names.add(face.getName());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> send(position, faces.get(position)));
        setContentView(list);
        // With no faces, the screen shows an empty list plus a toast.
        if (faces.isEmpty()) {
            showToast(R.string.no_watch_face);
        }
    }

    private void send(int id, File face) {
        IntParam param = new IntParam();
        param.setValue(id);
        try {
            // The whole file goes into memory; a read failure shows the failure toast and sends
            // nothing.
            param.setData(FileUtils.readFileToByteArray(face));
        } catch (IOException e) {
            showToast(R.string.sync_fail);
            return;
        }
        // No callback is given, so nothing here reacts to the result.
        SyncCommand.send(this, CommandType.sendWatchFace, param, null);
    }
}
