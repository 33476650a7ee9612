package com.yf.smart.weloopx.core.model;

import com.yf.smart.weloopx.app.WeLoopApplication;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Takes in watch faces: a watch face is a PNG image of at most MAX_SIZE bytes; a good one is kept
 * among the faces that can be sent to the watch. Failures: ERROR_FORMAT (not a PNG), ERROR_SIZE
 * (too big), ERROR_READ (can't be read).
 */
public class WatchFaceParser {
    public static final int ERROR_READ = 90005;
    public static final int ERROR_FORMAT = 90006;
    public static final int ERROR_SIZE = 90007;
    /**
     * 256 * 1024 = 262144 bytes. A file of exactly that size is accepted.
     */
    public static final int MAX_SIZE = 256 * 1024;
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 26, '\n'};
    private static final WatchFaceParser instance = new WatchFaceParser();

    public static WatchFaceParser getInstance() {
        return instance;
    }

    private File dir() {
        return new File(WeLoopApplication.getAppContext().getFilesDir(), "watchfaces");
    }

    public void parse(String path, ResultCallback callback) {
        File file = new File(path);
        // Checked before reading, so an oversized file is never loaded. A missing file has length
        // 0 and fails at the read instead.
        if (file.length() > MAX_SIZE) {
            callback.onFailure(ERROR_SIZE, "watch face too big");
            return;
        }
        byte[] data;
        try {
            data = FileUtils.readFileToByteArray(file);
        } catch (IOException e) {
            callback.onFailure(ERROR_READ, e.getMessage());
            return;
        }
        // Only the leading signature is checked, not the rest of the image.
        if (data.length < PNG.length || !Arrays.equals(PNG, Arrays.copyOf(data, PNG.length))) {
            callback.onFailure(ERROR_FORMAT, "not a watch face");
            return;
        }
        try {
            // Stored under the source file's name, so a face with the same name is replaced. A
            // failed save is also reported as ERROR_READ.
            FileUtils.writeByteArrayToFile(new File(dir(), file.getName()), data);
        } catch (IOException e) {
            callback.onFailure(ERROR_READ, e.getMessage());
            return;
        }
        callback.onSuccess();
    }

    /** The watch faces taken in, by name. */
    public List<File> getWatchFaces() {
        File[] files = dir().listFiles();
        // listFiles returns null when the folder doesn't exist yet, as before the first face is
        // taken in.
        List<File> faces = files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
        // Sorted by path, which is the same as by name because all faces share one folder.
        java.util.Collections.sort(faces);
        return faces;
    }
}
