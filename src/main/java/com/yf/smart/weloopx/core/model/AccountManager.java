package com.yf.smart.weloopx.core.model;

import com.yf.lib.util.net.ServerResult;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.core.model.entity.UserReaderEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * The account calls to the server: SMS code, register, log in, new password, log out, profile.
 * A successful log-in or registration starts the user's session in UserManager.
 */
public class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();
    /** Results of calls made before the last release() are dropped. */
    private int generation;

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    /** A Chinese mobile number: 11 digits starting with 1. */
    public boolean isMobileValid(String mobile) {
        // Ten digits after a leading 1: "12345678901" passes, while a number with "+86" in front,
        // a 10-digit number or null fails.
        return mobile != null && mobile.matches("1\\d{10}");
    }

    /** The logged-in user's account (empty when nobody is logged in). */
    public UserAccountEntity getUserAccount() {
        return UserManager.getInstance().getUserReader().getUserEntity();
    }

    /** Sends an SMS code of the type (RandomCodePresenter.TYPE_*) to the phone. */
    public void requestCode(String mobile, String type, RequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("type", type);
        // Only the outcome matters; the server's answer is dropped.
        post("/account/code", params, callback);
    }

    /** account: mobile, password hash, SMS code; the new user is logged in. */
    public void register(UserAccountEntity account, RequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", account.getMobile());
        params.put("pwd", account.getPwd());
        params.put("checkCode", account.getCheckCode());
        params.put("userType", String.valueOf(account.getUserType()));
        params.put("clientType", String.valueOf(account.getClientType()));
        // On success the server's answer becomes the session, even if release() came first.
        startSession("/account/register", params, callback);
    }

    /** pwdHash: ImageUtils.encode(password, 32), as at registration. */
    public void login(String mobile, String pwdHash, RequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("pwd", pwdHash);
        startSession("/account/login", params, callback);
    }

    /** Sets a new password hash, proven by an SMS code of the forgotten-password type. */
    public void resetPassword(String mobile, String pwdHash, String checkCode, RequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("pwd", pwdHash);
        params.put("checkCode", checkCode);
        post("/account/resetPassword", params, callback);
    }

    /** Ends the session at the server; the caller clears the local data. */
    public void logout(RequestCallback callback) {
        // No fields are sent; the session identifies the user.
        post("/account/logout", new HashMap<>(), callback);
    }

    /** Saves the profile fields of account at the server and in the session. */
    public void saveUserAccount(UserAccountEntity account, RequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("nickname", account.getNickname());
        params.put("sex", String.valueOf(account.getSex()));
        params.put("birthday", account.getBirthday());
        params.put("stature", String.valueOf(account.getStature()));
        params.put("weight", String.valueOf(account.getWeight()));
        params.put("stepValue", String.valueOf(account.getStepValue()));
        // The saved profile replaces the session's and is stored, even if the call was released.
        call("/account/saveProfile", params, UserAccountEntity.class, callback, saved -> {
            UserManager.getInstance().getUserReader().setUserEntity(saved);
            UserManager.getInstance().saveUser();
        });
    }

    /** Drops the results of calls still under way. */
    public void release() {
        // Calls under way still finish and still apply their results; only their callbacks are
        // skipped.
        generation++;
    }

    private void startSession(String path, Map<String, String> params, RequestCallback callback) {
        call(path, params, UserReaderEntity.class, callback, UserManager.getInstance()::setUser);
    }

    private void post(String path, Map<String, String> params, RequestCallback callback) {
        call(path, params, ServerResult.class, callback, result -> { });
    }

    private <T> void call(String path, Map<String, String> params, Class<T> type, RequestCallback callback,
                          Consumer<T> onResult) {
        // A release() after this point makes started differ from generation, so the caller is not
        // called back.
        final int started = generation;
        UserManager.getInstance().post(path, params, null, type, new CityCallback<T>() {
            @Override
            public void onSuccess(T result) {
                // Runs before the generation check, so a late log-in still sets the session.
                onResult.accept(result);
                if (started == generation) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (started == generation) {
                    callback.onFailure(code, msg);
                }
            }
        });
    }

    /**
     * A one-method callback for the server's answer.
     */
    private interface Consumer<T> {
        void accept(T t);
    }
}
