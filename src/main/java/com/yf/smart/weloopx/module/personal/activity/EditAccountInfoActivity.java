/*
 * Lets the signed-in user edit nickname, avatar, sex, birth year, height, weight and daily step
 * goal, then save them through AccountInfoPresenter. onCreate injects the views and reads the
 * stored account before building the pickers, because the pickers need that account's values.
 * Pickers report choices through onPickerValueChanged, which writes display text. saveUserInfo
 * later parses that text back into the entity, so the on-screen text is the only copy of the
 * edits. An avatar change runs the camera (request 1) or gallery (request 2), then a crop (request
 * 3), all chained in onActivityResult.
 */
package com.yf.smart.weloopx.module.personal.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yf.lib.log.Logger;
import com.yf.lib.ui.activities.PermissionActivity;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.AppManager;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.util.ErrorMessageUtil;
import com.yf.smart.weloopx.core.model.device.DeviceManager;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.core.utils.ImageUtils;
import com.yf.smart.weloopx.helper.CropIntentFactory;
import com.yf.smart.weloopx.module.base.dialog.ConfirmDialog;
import com.yf.smart.weloopx.module.base.widget.AlphaImageView;
import com.yf.smart.weloopx.module.base.widget.AlphaTextView;
import com.yf.smart.weloopx.module.base.widget.AvatarPopupWindow;
import com.yf.smart.weloopx.module.base.widget.DialogHelper;
import com.yf.smart.weloopx.module.base.widget.PickerPopupWindow;
import com.yf.smart.weloopx.module.goal.widget.chatview.CircularImageView;
import com.yf.smart.weloopx.module.login.presenter.AccountInfoPresenter;
import com.yf.smart.weloopx.module.login.presenter.AccountInfoView;
import com.yf.smart.weloopx.module.login.register.SyncUserInfoFragment;
import com.yf.smart.weloopx.module.login.widget.CustomEditText;
import com.yf.smart.weloopx.module.personal.entity.ProfileField;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class EditAccountInfoActivity extends BaseActivity implements View.OnClickListener, SyncUserInfoFragment.SyncResultListener, AccountInfoView {

    /**
     * Log tag, also used as the fragment tag when the loading dialog is shown.
     */
    public final String tag = "EditAccountInfoActivity";

    /**
     * requestPermissionThen uses this one array for both the camera and the gallery action, so all
     * three must be granted before either opens.
     */
    private String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

    @ViewInject(R.id.btnLeft)
    AlphaImageView backButton;

    @ViewInject(R.id.tvRight)
    AlphaTextView saveButton;

    @ViewInject(R.id.llHeadPic)
    View headPicLayout;
    @ViewInject(R.id.btnHeadPic)
    CircularImageView headPic;



    @ViewInject(R.id.nick_name)
    View nickNameLayout;
    @ViewInject(R.id.sex)
    View sexLayout;
    @ViewInject(R.id.birth)
    View birthLayout;
    @ViewInject(R.id.height)
    View heightLayout;
    @ViewInject(R.id.weight)
    View weightLayout;
    @ViewInject(R.id.goal)
    View goalLayout;

    ImageUtils imageUtils;

    private TextView sexValue;
    private TextView birthValue;
    private TextView heightValue;
    private TextView weightValue;
    private TextView goalValue;

    private CustomEditText nickNameEdit;
    private ImageView nickNameIcon;
    private TextWatcher nickNameWatcher;

    //文件路径
    private String tempPhotoPath = "";

    /**
     * File the camera writes to and the candidate avatar upload; the presenter can replace it
     * through setPhotoFile, and camera or gallery results point it back at tempPhotoPath.
     */
    private File photoFile;
    /**
     * Set only when a crop result arrives, so saveUserInfo attaches the avatar only after a crop
     * made during this screen's life.
     */
    private boolean photoChanged = false;

    private AvatarPopupWindow photoPopup;

    private View rootView;

    private PickerPopupWindow sexPicker;
    private PickerPopupWindow birthPicker;
    private PickerPopupWindow heightPicker;
    private PickerPopupWindow weightPicker;
    private PickerPopupWindow goalPicker;
    /**
     * Holds the same five popups as the fields above, so their keyboard settings can be applied in
     * one loop.
     */
    private PickerPopupWindow [] pickers;

    private AccountInfoPresenter accountPresenter;
    /**
     * Account shown on screen at start; saveUserInfo fetches a fresh one before writing the edits
     * into it.
     */
    private UserAccountEntity userAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_edit_account_info);

        // Fills the @ViewInject fields; initData and initView rely on them, so this call comes
        // first.
        x.view().inject(this);
        // initData must run before initView, because the pickers and loadUserInfo read userAccount
        // and the presenter.
        initData();
        initView();
    }

    private void initData() {
        accountPresenter = new AccountInfoPresenter(this,this);


        // The presenter is initialised before any of its getters are used, including
        // createPhotoFile and getUserAccount below.
        accountPresenter.init();
        // Registers the screen with AppManager so that exitApp can finish it along with the other
        // registered activities.
        AppManager.getInstance().addActivity(this);

        imageUtils = new ImageUtils();
        // Fixed path in the app's external cache; camera shots and gallery results both use this
        // one path, so a new photo replaces the previous one.
        tempPhotoPath = getExternalCacheDir().getPath() + File.separator + "temp.jpg";

        photoFile = accountPresenter.createPhotoFile(tempPhotoPath);
        userAccount = accountPresenter.getUserAccount(false);
    }


    private void initView() {

        // Prepares loadingDialog with empty text; showLoadingDialog rebuilds it with the real text
        // later.
        initLoadingDialog("");

        headPicLayout.setOnClickListener(this);

        // The screen's own window is the popups' anchor: showAtLocation needs its token.
        rootView = getWindow().getDecorView();

        ((TextView)findViewById(R.id.tvTitle)).setText(R.string.setting_info);

        ((TextView) sexLayout.findViewById(R.id.attribute_name)).setText(getString(R.string.sex));
        sexValue = sexLayout.findViewById(R.id.attribute_value);
        sexLayout.setOnClickListener(this);

        ((TextView) birthLayout.findViewById(R.id.attribute_name)).setText(getString(R.string.birth));
        birthValue = birthLayout.findViewById(R.id.attribute_value);
        birthLayout.setOnClickListener(this);

        ((TextView) heightLayout.findViewById(R.id.attribute_name)).setText(getString(R.string.height_without_unit));
        heightValue = heightLayout.findViewById(R.id.attribute_value);

        heightLayout.setOnClickListener(this);
        ((TextView) weightLayout.findViewById(R.id.attribute_name)).setText(getString(R.string.weight_without_unit));
        weightValue = weightLayout.findViewById(R.id.attribute_value);

        weightLayout.setOnClickListener(this);
        ((TextView) goalLayout.findViewById(R.id.attribute_name)).setText(getString(R.string.daily_goal));
        goalValue = goalLayout.findViewById(R.id.attribute_value);

        goalLayout.setOnClickListener(this);

        // The nickname row reuses the attribute_value id, but here it resolves to a CustomEditText
        // rather than a plain TextView.
        nickNameEdit = nickNameLayout.findViewById(R.id.attribute_value);
        // Bound here and unbound in onDestroy; the two calls must stay paired.
        nickNameEdit.bindActivity(this);
        nickNameIcon = findViewById(R.id.ivNickName);
        // The edit icon is hidden while an input method is composing text and shown again when
        // composing ends.
        nickNameEdit.setOnFinishComposingListener(new CustomEditText.ComposingListener() {
            @Override
            public void onFinishComposing() {
                nickNameIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStartComposing() {
                nickNameIcon.setVisibility(View.INVISIBLE);
            }
        });
        // Tapping anywhere in the row focuses the field and toggles the soft keyboard, so a second
        // tap while it shows hides it.
        nickNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nickNameEdit.requestFocus();//获取焦点 光标出现
                InputMethodManager imm = (InputMethodManager) nickNameEdit.getContext().getSystemService(INPUT_METHOD_SERVICE);

                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

            }
        });

        createNickNameWatcher();
        nickNameEdit.addTextChangedListener(nickNameWatcher);
        // NameLengthFilter lets all input through, so the width limit is enforced only by
        // nickNameWatcher after each edit.
        nickNameEdit.setFilters(new InputFilter[]{new NameLengthFilter()});

        initTitleBar();

        photoPopup = new AvatarPopupWindow(this, pickerClickListener);

        // Each picker starts at the stored value and reports changes back to this activity through
        // onPickerValueChanged, using the presenter's unit type.
        sexPicker = new PickerPopupWindow(this,
                pickerClickListener, userAccount.getSex(), ProfileField.SEX, this,
                accountPresenter.getUnitType());
        // getBirthday must hold a plain decimal integer, or parseInt throws and onCreate fails.
        birthPicker = new PickerPopupWindow(this,
                pickerClickListener, Integer.parseInt(userAccount.getBirthday()),
                ProfileField.BIRTH, this, accountPresenter.getUnitType());
        heightPicker = new PickerPopupWindow(this,
                pickerClickListener, userAccount.getStature(), ProfileField.HEIGHT,
                this, accountPresenter.getUnitType());
        weightPicker = new PickerPopupWindow(this,
                pickerClickListener, userAccount.getWeight(), ProfileField.WEIGHT,
                this, accountPresenter.getUnitType());
        goalPicker = new PickerPopupWindow(this,
                pickerClickListener, userAccount.getStepValue(),
                ProfileField.GOAL, this, accountPresenter.getUnitType());

        // let the pickers work together with the soft keyboard
        pickers = new PickerPopupWindow [] {sexPicker, birthPicker, heightPicker, weightPicker,
                goalPicker};
        for (PickerPopupWindow picker : pickers){
            picker.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            picker.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        // Runs last, after the value TextViews and the pickers exist.
        loadUserInfo();
    }

    /**
     * Builds the watcher that cuts the nickname to a width budget of 14 after every change.
     */
    private void createNickNameWatcher() {
        nickNameWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence ss, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String newString = s.toString();
                // Detached while it rewrites the text, otherwise setText would call
                // afterTextChanged again from inside itself.
                nickNameEdit.removeTextChangedListener(nickNameWatcher);

                //昵称可包含空中英文，最大长度为14英文字符 注：汉字算2个英文字符,但不能从一个汉字的中间截断
                int length = 0;
                // length is the running width. chInNum counts characters for which isLongChar
                // holds but isDoubleWidth does not. count is how many characters have been read.
                int chInNum = 0;
                int count = 0;
                for (int i = 0; i < s.length(); i++) {
                    String str_temp = String.valueOf(newString.charAt(i));
                    boolean isLongChar = accountPresenter.isLongChar(newString.charAt(i));
                    count++;
                    // Double-width characters cost 2, all others 1. For example, "ab" followed by
                    // four double-width characters adds up to 1, 2, 4, 6, 8, 10.
                    if (accountPresenter.isDoubleWidth(str_temp)) {
                        length += 2;
                    } else {
                        if (isLongChar) {
                            chInNum++;
                            length++;
                        } else {
                            length++;
                        }
                    }
                    // A long character that takes the width past 13 while chInNum is odd is
                    // dropped, along with everything after it, keeping only the first count-1
                    // characters.
                    if(isLongChar && length > 13 && chInNum % 2 == 1) {//避免汉字被截断
                        String edittext = newString.substring(0, count-1);
                        nickNameEdit.setText(edittext);
                        nickNameEdit.setSelection(edittext.length());
                        break;
                    }
                    // Otherwise the text is cut right after the character that reached 14.
                    // Thirteen single-width characters then a double-width one give widths 13 then
                    // 15, so all 14 characters stay. With fifteen single-width characters, the
                    // fifteenth is dropped.
                    if (length >= 14) {
                        String edittext = newString.substring(0, count);
                        nickNameEdit.setText(edittext);
                        nickNameEdit.setSelection(edittext.length());
                        break;
                    }
                }
                // Reattached even when no cut was made, since the listener was removed at the top.
                nickNameEdit.addTextChangedListener(nickNameWatcher);
            }
        };
    }

    private void initTitleBar(){
        saveButton.setText(R.string.account_info_save);
        saveButton.setOnClickListener(this);
        saveButton.setVisibility(View.VISIBLE);

        backButton.setVisibility(View.VISIBLE);
        backButton.setImageResource(R.drawable.back_black);

        backButton.setOnClickListener(this);
    }

    private void loadUserInfo(){

        // The avatar URL is loaded only when it is set; otherwise headPic keeps its layout
        // background.
        if(!TextUtils.isEmpty(userAccount.getHeadPicAddress())) {
            headPic.setBackgroundDrawable(null);
            ImageOptions imageOptions = new ImageOptions.Builder().setUseMemCache(true).setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    .setLoadingDrawableId(R.drawable.default_head).setFailureDrawableId(R.drawable.default_head).build();

            // Loading is asynchronous. default_head shows while loading and on failure, and only a
            // successful load reaches the presenter.
            x.image().bind(headPic, userAccount.getHeadPicAddress(), imageOptions, new Callback.CommonCallback<Drawable>() {
                @Override
                public void onSuccess(Drawable result) {
                    Logger.info(tag, "initUserInfo, bind onSuccess, result = " + result);
                    // The cast assumes the loader returns a BitmapDrawable; any other Drawable
                    // type would throw here.
                    BitmapDrawable bd = (BitmapDrawable) result;
                    accountPresenter.setHeadDrawable(bd);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Logger.info(tag, "initUserInfo, onError, ex = " + ex);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    Logger.info(tag, "initUserInfo, onCancelled, cex = " + cex);
                }

                @Override
                public void onFinished() {
                    Logger.verbose(tag, "initUserInfo, onFinished");
                }
            });
        }

        // The caret is placed after the text so editing starts at the end.
        if(!TextUtils.isEmpty(userAccount.getNickname())) {
            nickNameEdit.setText(userAccount.getNickname());
            nickNameEdit.setSelection(nickNameEdit.getText().length());
        }

        if(accountPresenter.isMetric()){
            // Sex 0 is shown as male and any other value as female; saveUserInfo maps the text
            // back the same way.
            sexValue.setText(userAccount.getSex() == 0 ? this.getString(R.string.male) : this.getString(R.string.female));
        }else {
            sexValue.setText(userAccount.getSex() == 0 ? this.getString(R.string.male) : this.getString(R.string.female));
        }

        birthValue.setText(String.valueOf(userAccount.getBirthday()));

        // The unit string appended here is stripped again by saveUserInfo before parsing, so the
        // two must match.
        heightValue.setText(String.valueOf(userAccount.getStature()) + getString(R.string.height_unit));

        weightValue.setText(String.valueOf(userAccount.getWeight()) + getString(R.string.weight_unit));

        goalValue.setText(String.valueOf(userAccount.getStepValue()) + getString(R.string.step_unit));
    }

    @Override
    public void onClick(View v) {
        // The ids come from the title bar and the attribute rows; any other id does nothing.
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;

            case R.id.tvRight:
                saveUserInfo();
                break;

            case R.id.llHeadPic:
                // Every popup opens at the bottom centre of the decor view.
                photoPopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;

            case R.id.birth:
                birthPicker.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;

            case R.id.sex:
                sexPicker.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;

            case R.id.height:
                heightPicker.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;

            case R.id.weight:
                weightPicker.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;

            case R.id.goal:
                goalPicker.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Handles the avatar popup's two buttons: action 0 opens the camera and 1 the gallery, each
     * only after permissions are granted. The pickers get this listener too, but only these two
     * ids act.
     */
    private View.OnClickListener pickerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.btn_takePhone:
                    requestPermissionThen(permissions,0);
                    break;
                case R.id.btn_selectPhoto:
                    requestPermissionThen(permissions,1);
                    break;
            }

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result, such as a cancelled camera, gallery or crop, is only logged, and
        // photoChanged keeps its value.
        if (resultCode == RESULT_OK) { //RESULT_OK是系统定义的一个整型常量，值为-1，在一些资料中也会看到RESULT_OK的值为0，其实是错误的，活动管理器ActivityManager中定义的是-1。
            switch (requestCode) {
                case 0:

                    break;
                // Camera result: takePhoto's EXTRA_OUTPUT wrote the shot to tempPhotoPath, so that
                // file is passed on to be cropped.
                case 1:
                    photoFile = new File(tempPhotoPath);
                    accountPresenter.cropPhoto(Uri.fromFile(photoFile), getContentResolver());
                    break;
                // Gallery result: the picked content URI is cropped, while photoFile is pointed
                // back at the temp path.
                case 2:
                    if (data != null && data.getData() != null && !"".equals(data)) {
                        photoFile = new File(tempPhotoPath);
                        accountPresenter.cropPhoto(data.getData(), getContentResolver());
                    }
                    break;
                // Crop result, started by startCrop; marks the avatar as changed and passes the
                // returned data to the presenter.
                case 3:
                    if (data != null && !"".equals(data)) {
                        photoChanged = true;
                        accountPresenter.handleCropResult( data);
                    }
                    break;
            }
        } else {
            Logger.error(tag, "onActivityResult, resultCode = " + resultCode);
        }
    }

    private void requestPermissionThen(final String[] requested, final int action){

        // Asks through PermissionActivity using the application context; the same rationale
        // strings serve both the camera and the gallery.
        PermissionActivity.requestPermission(getApplication(), requested, getString(R.string.require_camera_permission), new String [] {getString(R.string.require_camera_permission_tips)},
                new PermissionActivity.PermissionCallback() {

                    @Override
                    public void onResult(@NonNull String[] permissions, @NonNull final int[] grantResults) {

                        // Posts the outcome to the UI thread before any activity is started or any
                        // toast is shown.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Proceeds only if every requested permission is granted; a single
                                // refusal shows no_camera_permission and opens nothing.
                                if (PermissionActivity.isAllGranted(grantResults)){
                                    // Any exception from starting the camera or gallery becomes a
                                    // toast instead of a crash.
                                    try {
                                        if (action == 0) {
                                            takePhoto();
                                        } else if (action == 1) {
                                            pickPhoto();
                                        }
                                    } catch (Exception e){
                                        showToast(R.string.require_permission_tips_comment);
                                        e.printStackTrace();
                                    }
                                }else {
                                    showToast(R.string.no_camera_permission);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * 拍照
     */
    public void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // photoFile must already be set here: the camera writes the full image there and returns
        // with request code 1.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));//指定图片输出地址
        startActivityForResult(intent, 1);// 启动相机程序

        // The popup is closed after launching, so it is gone when the user comes back.
        if (photoPopup != null) {
            photoPopup.dismiss();
        }
    }

    /**
     * 从相册选择
     */
    public void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null); //选择图片
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Request code 2; the result carries the chosen image's URI.
        startActivityForResult(intent, 2);

        if (photoPopup != null) {
            photoPopup.dismiss();
        }
    }

    @Override
    public void setHeadBitmap(Bitmap head) {
        if (headPic == null) return;
        headPic.setBackgroundDrawable(null);
        // The bitmap is made round before display, and the background is cleared so it does not
        // show around the circle.
        headPic.setImageBitmap(ImageUtils.toRoundBitmap(head));
    }

    @Override
    public void startCrop(String tempPhotoPath) {
        // Request code 3 routes the crop result to the matching case in onActivityResult.
        startActivityForResult(CropIntentFactory.create(EditAccountInfoActivity.this, tempPhotoPath),
                3);
    }

    @Override
    public void onPickerValueChanged(int value, ProfileField field) {

        // Pickers report an index, not the final value; each case turns that index into display
        // text.
        switch (field) {
            case SEX:
                sexValue.setText((getString(value == 0 ? R.string.male:R.string.female)));
                break;
            case BIRTH:
                // The birth index is an offset from the presenter's minimum year: with a minimum
                // of 1900, index 95 shows 1995.
                birthValue.setText(String.valueOf((accountPresenter.getMinBirthYear() + value)));
                break;
            case HEIGHT:
                // Height and weight also add the presenter's minimum, then the unit that
                // saveUserInfo strips again.
                heightValue.setText(String.valueOf(value + accountPresenter.getMinHeight())  + getString(R.string.height_unit));
                break;
            case WEIGHT:
                weightValue.setText(String.valueOf(value + accountPresenter.getMinWeight()) + getString(R.string.weight_unit));
                break;
            case GOAL:
                // The goal counts in thousands, starting at 1000: index 0 shows 1000 and index 4
                // shows 5000.
                goalValue.setText(String.valueOf((value + 1) * 1000) + getString(R.string.step_unit));
                break;
        }
    }

    @Override
    public void onSyncRequest() {
        // Called through SyncResultListener when a sync is asked for.
        syncBeforeExit();
    }

    @Override
    public void onSyncSkipped() {
        // Only hides the loading dialog; the screen stays open.
        hideLoadingDialog();
    }

    @Override
    public void showLoadingDialog(String text) {
        // The dialog is rebuilt with the new text, then shown under this activity's tag.
        initLoadingDialog(text);
        DialogHelper.show(loadingDialog, getFragmentManager(), tag);
    }

    @Override
    public void setPhotoFile(File file) {
        // Lets the presenter replace the file that saveUserInfo may attach as the avatar.
        photoFile = file;
    }

    private void saveUserInfo() {
        // A nickname equal to the unnamed placeholder counts as empty.
        if (getString(R.string.unnamed).equals(nickNameEdit.getText().toString()) || TextUtils.isEmpty(nickNameEdit.getText())) {
            showMessageDialog("", this.getString(R.string.nickname_null));
            return;
        }

        // Rejects nicknames made only of whitespace; the saved name is trimmed the same way.
        String nameTrim = nickNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(nameTrim)){
            showMessageDialog("", this.getString(R.string.nickname_all_empty));
            return;
        }

        // Any field still showing the unset text stops the save.
        if ( getString(R.string.unset).equals(sexValue.getText())
                || getString(R.string.unset).equals(birthValue.getText())
                || getString(R.string.unset).equals(heightValue.getText())
                || getString(R.string.unset).equals(weightValue.getText())
                || getString(R.string.unset).equals(goalValue.getText())
                ) {
            showMessageDialog("", this.getString(R.string.account_info_not_complete));
            return;
        }

        // Reads a fresh account from the presenter, so the edits go into its current copy rather
        // than the one read at start.
        userAccount = accountPresenter.getUserAccount(false);
        userAccount.setNickname(nickNameEdit.getText().toString().trim());
        // Any sex text other than the male string is saved as 1.
        userAccount.setSex((sexValue.getText().equals(getString(R.string.male))) ? 0 : 1);
        userAccount.setBirthday(birthValue.getText().toString());
        // Strips the unit and parses the rest. The text must be exactly a number plus the unit, or
        // parseInt throws: "170" plus the height unit saves 170.
        userAccount.setStature(Integer.parseInt(heightValue.getText().toString().replace(getString(R.string.height_unit), "")));
        userAccount.setWeight(Integer.parseInt(weightValue.getText().toString().replace(getString(R.string.weight_unit), "")));
        userAccount.setStepValue(Integer.parseInt(goalValue.getText().toString().replace(getString(R.string.step_unit), "")));
        // The avatar is sent only after a crop was confirmed in this session, and only from a
        // non-empty file; a photo whose crop was cancelled, or one left from an earlier session,
        // stays on the phone.
        if (photoChanged
                && photoFile != null && photoFile.exists() && photoFile.length() > 0) { // 修改了图像
            Logger.debug(tag, "photoFile length = " + photoFile.length());
            userAccount.setHeadPic(photoFile);
        }

        accountPresenter.saveUserAccount(userAccount);
    }

    private void syncBeforeExit() {
        // With a connected device, a sync through SyncUserInfoFragment is tried first. If no sync
        // starts, or no device is connected, all registered activities are finished at once.
        if (DeviceManager.getInstance().getDeviceInfo().isConnected()) {
            // A true result means the sync is running and onSyncResult will close this screen
            // later.
            if (!SyncUserInfoFragment.trySyncUserInfo(getFragmentManager(),getString(R.string.synchronizing_to_device))) {
                exitApp();
            }
        } else {
            exitApp();
        }
    }

    private void exitApp() {
        // Finishes every activity registered with AppManager, this one included.
        AppManager.getInstance().finishAllActivities();
    }

    @Override
    public void onSyncResult(int result) {
        finish();
    }

    private void showMessageDialog(String title, String message) {
        String positiveText = this.getString(R.string.ok);
        // When the message matches ErrorMessageUtil's text for code 1013, the button reads
        // back_login instead of ok.
        String errorToLogin = ErrorMessageUtil.getMessage(this, 1013, "");
        if (message.equals(errorToLogin)) {
            positiveText = getString(R.string.back_login);
        }
        ConfirmDialog.show(getFragmentManager(), title, message, positiveText, false);
    }

    @Override
    protected void onDestroy() {
        // Undoes bindActivity from initView; the null check covers a screen destroyed before
        // initView ran.
        if (nickNameEdit != null) {
            nickNameEdit.unbindActivity();
        }

        // Releases the presenter, with the same guard against early destruction.
        if(accountPresenter != null) accountPresenter.destroy();
        super.onDestroy();
    }

    @Override
    public void onUploadProgress(String file, int percent) {

    }

    @Override
    public void onUploadFinished(String file, File uploadFile) {

    }

    private class NameLengthFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {

            // Returning null keeps the typed text unchanged, so this filter accepts every input.
            return null;
        }

    }
}
