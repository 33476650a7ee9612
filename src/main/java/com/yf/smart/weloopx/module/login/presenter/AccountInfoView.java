package com.yf.smart.weloopx.module.login.presenter;

import android.graphics.Bitmap;

import com.yf.smart.weloopx.module.personal.entity.ProfileField;

import java.io.File;

/** The profile editor as AccountInfoPresenter and the pickers drive it. */
public interface AccountInfoView {
    /**
     * Called with the cropped picture and with the avatar loaded from the server.
     */
    void setHeadBitmap(Bitmap head);

    /** Crop the photo at the path. */
    void startCrop(String tempPhotoPath);

    /** value: the offset of the value picked for the field (see ProfileField). */
    void onPickerValueChanged(int value, ProfileField field);

    /** The profile is saved: send it to the watch, then close. */
    void onSyncRequest();

    /** The profile was not saved. */
    void onSyncSkipped();

    /** Shows the progress dialog with the text. */
    void showLoadingDialog(String text);

    void showToast(String text);

    void setPhotoFile(File file);

    void onUploadProgress(String file, int percent);

    /**
     * Called after a successful avatar upload, before the profile save; file is the path of
     * uploadFile.
     */
    void onUploadFinished(String file, File uploadFile);
}
