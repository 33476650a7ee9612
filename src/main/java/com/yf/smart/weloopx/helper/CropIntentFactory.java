package com.yf.smart.weloopx.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/** The request to a crop app: a square of the picture at imagePath, returned as a 200 px bitmap. */
public class CropIntentFactory {

    public static Intent create(Context context, String imagePath) {
        // The crop app opens the picture through this file Uri, hence the read grant. aspect 1:1
        // with output 200x200 makes the square, and return-data asks for the bitmap in the result
        // extras.
        return new Intent("com.android.camera.action.CROP")
                .setDataAndType(Uri.fromFile(new File(imagePath)), "image/*")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .putExtra("crop", "true")
                .putExtra("aspectX", 1).putExtra("aspectY", 1)
                .putExtra("outputX", 200).putExtra("outputY", 200)
                .putExtra("return-data", true);
    }
}
