package com.yf.smart.weloopx.module.login.presenter;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;

import com.yf.lib.bluetooth.command.common.UnitSystem;
import com.yf.lib.util.gson.GsonUtil;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.AccountManager;
import com.yf.smart.weloopx.core.model.CityCallback;
import com.yf.smart.weloopx.core.model.RequestCallback;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.module.personal.entity.ProfileField;
import com.yf.smart.weloopx.util.ErrorMessageUtil;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * The profile editor's work: the logged-in user's account to edit, the pickers' ranges, the avatar
 * (photo, crop, round preview) and saving to the server, the new avatar first.
 */
public class AccountInfoPresenter {
    /** The birth year the picker starts at when the account has none. */
    private static final int DEFAULT_BIRTH_YEAR = 1990;
    private final Activity activity;
    private AccountInfoView view;
    private UserAccountEntity account;
    private File photoFile;

    public AccountInfoPresenter(Activity activity, AccountInfoView view) {
        this.activity = activity;
        this.view = view;
    }

    /** Reads the account to edit: a copy of the logged-in user's, with a birth year. */
    public void init() {
        UserAccountEntity user = UserManager.getInstance().getUserReader().getUserEntity();
        // The JSON round trip makes a separate copy, so edits leave the session's user untouched
        // until saved.
        account = GsonUtil.getGson().fromJson(GsonUtil.getGson().toJson(user), UserAccountEntity.class);
        // A birthday that is empty or not all digits, e.g. "1990-01-01", becomes
        // DEFAULT_BIRTH_YEAR so the picker has a year.
        if (TextUtils.isEmpty(account.getBirthday()) || !TextUtils.isDigitsOnly(account.getBirthday())) {
            account.setBirthday(String.valueOf(DEFAULT_BIRTH_YEAR));
        }
    }

    /** The account being edited; reload: read it again from the session first. */
    public UserAccountEntity getUserAccount(boolean reload) {
        // Without reload, only the first call reads; later calls return the same account with its
        // edits.
        if (reload || account == null) {
            init();
        }
        return account;
    }

    /** The file that photos are taken to and cropped into. */
    public File createPhotoFile(String path) {
        photoFile = new File(path);
        // Missing folders on the path are made so the picture can be written there.
        photoFile.getParentFile().mkdirs();
        return photoFile;
    }

    /** The user's unit system. */
    public UnitSystem getUnitType() {
        // The stored unit is an int, narrowed to a byte for UnitSystem.from.
        return UnitSystem.from((byte) UserManager.getInstance().getUserReader().getUnit());
    }

    public boolean isMetric() {
        return getUnitType() == UnitSystem.metricSystem;
    }

    /**
     * The pickers' lower bounds all come from ProfileField.
     */
    public int getMinBirthYear() {
        return ProfileField.BIRTH.min;
    }

    public int getMinHeight() {
        return ProfileField.HEIGHT.min;
    }

    public int getMinWeight() {
        return ProfileField.WEIGHT.min;
    }

    /** A half of a character made of two chars (an emoji). */
    public static boolean isLongChar(char c) {
        // True for either half of a surrogate pair.
        return Character.isSurrogate(c);
    }

    /** A Chinese character, which counts double in a nickname. */
    public static boolean isDoubleWidth(String text) {
        // Only the first code point is looked at: "中a" gives true, "a中" false, empty text false.
        return !text.isEmpty() && Character.UnicodeScript.of(text.codePointAt(0)) == Character.UnicodeScript.HAN;
    }

    /** Copies the picture at uri into the photo file (unless it is that file) and asks to crop it. */
    public void cropPhoto(Uri uri, ContentResolver resolver) {
        try {
            // When the picture already is the photo file, copying would read and write one file,
            // so it is skipped.
            if (!photoFile.getPath().equals(uri.getPath())) {
                try (InputStream in = resolver.openInputStream(uri)) {
                    FileUtils.copyInputStreamToFile(in, photoFile);
                }
            }
            view.startCrop(photoFile.getPath());
        } catch (IOException | RuntimeException e) {
            view.showToast(String.valueOf(e.getMessage()));
        }
    }

    /** Keeps the cropped picture (in the result, or at its URI) as the new avatar. */
    public void handleCropResult(Intent data) {
        // A cropper may return a bitmap in "data" or a URI to the file; the bitmap is tried first.
        Bitmap head = data.getParcelableExtra("data");
        if (head == null && data.getData() != null) {
            head = BitmapFactory.decodeFile(data.getData().getPath());
        }
        // With neither, the avatar and photo file stay as they were.
        if (head == null) {
            return;
        }
        try (OutputStream out = new FileOutputStream(photoFile)) {
            // Overwrites the photo file as JPEG at quality 90; the view gets the picture only
            // after the write succeeds.
            head.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            view.showToast(String.valueOf(e.getMessage()));
            return;
        }
        view.setHeadBitmap(head);
        view.setPhotoFile(photoFile);
    }

    /** The avatar loaded from the server, shown round. */
    public void setHeadDrawable(BitmapDrawable drawable) {
        view.setHeadBitmap(drawable.getBitmap());
    }

    /** Uploads the new avatar if there is one, then saves the profile; the view hears the outcome. */
    public void saveUserAccount(UserAccountEntity account) {
        // The dialog shows before either path, with or without a new avatar.
        view.showLoadingDialog(activity.getString(R.string.account_info_saving));
        File head = account.getHeadPic();
        if (head == null) {
            saveProfile(account);
            return;
        }
        // Avatar first: the profile is saved only after the upload succeeds, and a failed upload
        // skips the profile save.
        UserManager.getInstance().post("/personal/avatar", new HashMap<>(), head, UserAccountEntity.class,
                new CityCallback<UserAccountEntity>() {
                    @Override
                    public void onSuccess(UserAccountEntity result) {
                        // A destroyed presenter drops the answer and does not save the profile.
                        if (view != null) {
                            view.onUploadFinished(head.getPath(), head);
                            saveProfile(account);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        onSaveFailed(code, msg);
                    }
                });
    }

    private void saveProfile(UserAccountEntity account) {
        AccountManager.getInstance().saveUserAccount(account, new RequestCallback() {
            @Override
            public void onSuccess() {
                if (view != null) {
                    view.onSyncRequest();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                onSaveFailed(errorCode, msg);
            }
        });
    }

    /**
     * Shared by upload and profile failures: onSyncSkipped first, then the message from
     * ErrorMessageUtil.
     */
    private void onSaveFailed(int code, String msg) {
        if (view != null) {
            view.onSyncSkipped();
            view.showToast(ErrorMessageUtil.getMessage(activity, code, msg));
        }
    }

    /** Answers that arrive afterwards are dropped. */
    public void destroy() {
        view = null;
    }
}
