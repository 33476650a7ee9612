/*
 * Sends the user's body data and step goal to the connected device while a progress dialog is
 * shown. trySyncUserInfo reads the profile from UserManager and, only when it is complete, calls
 * showSyncDialog. showSyncDialog packs the values into fragment arguments and shows this dialog.
 * onAttach reads the arguments back and sends the sendUserInfo command; on completion it dismisses
 * the dialog and reports a number to the host's SyncResultListener.
 */
package com.yf.smart.weloopx.module.login.register;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.yf.lib.bluetooth.command.CommandCallbackAdapter;
import com.yf.lib.bluetooth.command.CommandResult;
import com.yf.lib.bluetooth.command.CommandType;
import com.yf.lib.bluetooth.command.TaskResultCode;
import com.yf.lib.bluetooth.command.params.UserInfoParam;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.device.DeviceManager;
import com.yf.smart.weloopx.core.model.entity.UserReaderEntity;
import com.yf.smart.weloopx.module.base.dialog.BaseDialogFragment;
import com.yf.smart.weloopx.module.base.widget.DialogHelper;

public class SyncUserInfoFragment extends BaseDialogFragment {

    private SyncResultListener syncListener;


    /**
     * Returns false without showing anything when there is no user name, or when step goal,
     * stature or weight is zero or less. Age and sex are not checked.
     */
    public static boolean trySyncUserInfo(FragmentManager fm, String message) {
        String userName = UserManager.getInstance().getUserName();
        if (TextUtils.isEmpty(userName)) {
            return false;
        }
        UserReaderEntity userReaderEntity = UserManager.getInstance().getUserReader();
        if (userReaderEntity.getStepValue() <= 0 || userReaderEntity.getStature() <= 0 || userReaderEntity.getWeight() <= 0) {
            return false;
        }
        showSyncDialog(fm, message, userReaderEntity.getWeight(), userReaderEntity.getStature(), userReaderEntity.getAgeInYear(), userReaderEntity.getStepValue(), userReaderEntity.getSex());
        return true;
    }

    public static void showSyncDialog(FragmentManager fragmentManager, String message, int weight, int height, int age, int stepGoal, int sex) {
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putInt("weight", weight);
        bundle.putInt("height", height);
        bundle.putInt("age", age);
        // The step goal travels under the "fragment_goal" key and the stature under "height";
        // onAttach reads the same keys.
        bundle.putInt("fragment_goal", stepGoal);
        bundle.putInt("sex", sex);

        SyncUserInfoFragment fragment = new SyncUserInfoFragment();
        fragment.setArguments(bundle);
        DialogHelper.show(fragment, fragmentManager, "synchronize user info");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The callback may be null; the completion handler then only dismisses the dialog.
        syncListener = (SyncResultListener) getCallback();
        Bundle bundle = getArguments();

        setMessage(bundle.getString("message", ""));

        UserInfoParam userInfoParam = new UserInfoParam();
        // Unit type is fixed at 0, and sex becomes a byte: 0 stays 0 and any other value, e.g. 2,
        // becomes 1.
        userInfoParam.setWeight(bundle.getInt("weight")).setHeight(bundle.getInt("height")).setAge(bundle.getInt("age")).setStepGoal(bundle.getInt("fragment_goal")).setUnitType((byte) 0).setSex(bundle.getInt("sex") != 0 ? (byte) 1 : (byte) 0);
        // The command is sent on every attach and uses only the argument values, not the current
        // profile.
        DeviceManager.getInstance().sendCommand(CommandType.sendUserInfo, userInfoParam, new CommandCallbackAdapter() {
            @Override
            public void onComplete(TaskResultCode code, CommandResult result) {
                SyncUserInfoFragment.this.dismissDialog();
                if (syncListener == null) {
                    return;
                }
                // Maps task codes to the listener's numbers: success gives 0, errorTimeout gives
                // -2, and any other code gives -1.
                switch (code) {
                    case success:
                        syncListener.onSyncResult(0);
                        break;
                    case errorTimeout:
                        syncListener.onSyncResult(-2);
                        break;
                    default:
                        syncListener.onSyncResult(-1);
                        break;
                }
            }
        });

    }


    public interface SyncResultListener {
        void onSyncResult(int code);//0 : ok -1 : fail -2 : timeout
    }
}
