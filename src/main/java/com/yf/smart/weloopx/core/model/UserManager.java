package com.yf.smart.weloopx.core.model;

import android.content.Context;
import android.text.TextUtils;

import com.yf.lib.sport.sdk.SportSdk;
import com.yf.lib.util.callback.ResultCallback;
import com.yf.lib.util.callback.ResultError;
import com.yf.lib.util.net.NetManager;
import com.yf.smart.weloopx.core.model.entity.RegisterDateEntity;
import com.yf.smart.weloopx.core.model.entity.UserReaderEntity;
import com.yf.smart.weloopx.core.model.net.api.ApiUrls;
import com.yf.smart.weloopx.core.model.net.result.WeChatSportBindResult;
import com.yf.smart.weloopx.core.model.net.result.WeChatSportStateResult;
import com.yf.smart.weloopx.core.model.storage.db.dao.config.UserConfigDao;
import com.yf.smart.weloopx.module.login.data.UserAccountStorage;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The user session: who is logged in, with which access token, and their account. */
public class UserManager {
    private static final UserManager INSTANCE = new UserManager();
    private Context context;
    private UserAccountStorage storage;
    /**
     * Never null. An empty entity stands for nobody logged in.
     */
    private UserReaderEntity user = new UserReaderEntity();

    public static UserManager getInstance() {
        return INSTANCE;
    }

    /** Loads the user kept on the phone; called when the app starts. */
    public void init(Context context) {
        // Keeps the application context, so a passed Activity is not held.
        this.context = context.getApplicationContext();
        storage = new UserAccountStorage(this.context);
        user = storage.getUser();
        // The sport SDK is told the user and token at every change of session.
        SportSdk.getInstance().init(this.context, user.getUserId(), user.getAccessToken());
    }

    /** Starts the session of a user who logged in (or registered) and keeps it. */
    public void setUser(UserReaderEntity user) {
        this.user = user;
        // storage is created in init, so init must run first.
        storage.save(user);
        SportSdk.getInstance().init(context, user.getUserId(), user.getAccessToken());
    }

    /** Keeps changes made to the user (account, register date). */
    public void saveUser() {
        storage.save(user);
    }

    /** Ends the session on this phone. */
    public void clear() {
        storage.clear();
        user = new UserReaderEntity();
        // The SDK gets empty strings rather than null.
        SportSdk.getInstance().init(context, "", "");
    }

    public boolean isLoggedIn() {
        // Logged in means a non-empty token. Both null and "" mean logged out.
        return !TextUtils.isEmpty(user.getAccessToken());
    }

    public String getAccessToken() {
        return user.getAccessToken();
    }

    /** The user's id; "" when nobody is logged in. */
    public String getUserId() {
        return user.getUserId();
    }

    /** The phone number the user logged in with. */
    public String getUserName() {
        return user.getUserEntity().getMobile();
    }

    public UserReaderEntity getUserReader() {
        return user;
    }

    public String getRegisterDate() {
        return user.getRegisterDate();
    }

    /** The logged-in user's settings on this phone. */
    public UserConfigDao getConfigDao() {
        // A new DAO on every call, keyed by the current user id, so after a switch it reads the
        // new user's settings.
        return new UserConfigDao(context, getUserId());
    }

    /** The music app the watch's music keys control (null for none). */
    public String getMusicPlayerPackage() {
        byte[] pkg = getConfigDao().getBytes("musicPlayerPackage");
        // Decodes with the platform's default charset, the same one the setter encodes with.
        return pkg == null ? null : new String(pkg);
    }

    public void setMusicPlayerPackage(String pkg) {
        getConfigDao().putBytes("musicPlayerPackage", pkg.getBytes());
    }

    /** Asks the server when the user registered and keeps the answer. */
    public void fetchRegisterDate(CityCallback<RegisterDateEntity> callback) {
        post("/account/registerDate", Collections.emptyMap(), null, RegisterDateEntity.class, new CityCallback<RegisterDateEntity>() {
            @Override
            public void onSuccess(RegisterDateEntity result) {
                // Stored before the caller is told, so getRegisterDate already returns the new
                // value inside the callback.
                user.setRegisterDate(result.getRegisterDate());
                saveUser();
                callback.onSuccess(result);
            }

            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }
        });
    }

    /**
     * WeChat sport calls: uid the user's id, sign the RequestSigner signature of the parameters.
     * alphaServer asks for the test server, which is the one server setting (ApiUrls) here.
     */
    public void bindWeChatSport(boolean alphaServer, String uid, String sign, CityCallback<WeChatSportBindResult> callback) {
        post("/wechat/sport/bind", weChatParams(uid, sign), null, WeChatSportBindResult.class, callback);
    }

    public void getWeChatSportBindState(boolean alphaServer, String uid, String sign, CityCallback<WeChatSportStateResult> callback) {
        post("/wechat/sport/state", weChatParams(uid, sign), null, WeChatSportStateResult.class, callback);
    }

    /** Relays the step total of the day that began at startTimeSeconds to WeChat sport. */
    public void sendWeChatSportStep(boolean alphaServer, String uid, int step, String sign, long startTimeSeconds,
                                    CityCallback<WeChatSportBindResult> callback) {
        Map<String, String> params = weChatParams(uid, sign);
        params.put("step", String.valueOf(step));
        params.put("startTime", String.valueOf(startTimeSeconds));
        post("/wechat/sport/step", params, null, WeChatSportBindResult.class, callback);
    }

    private static Map<String, String> weChatParams(String uid, String sign) {
        Map<String, String> params = new HashMap<>();
        // The server's field is named "uids", though a single id is sent.
        params.put("uids", uid);
        params.put("sign", sign);
        return params;
    }

    /** A server call with the user's access token added to params (file: an upload, or null). */
    public <T> void post(String path, Map<String, String> params, File file, Class<T> type, CityCallback<T> callback) {
        // Copied so the caller's map, which may be immutable like Collections.emptyMap, is never
        // changed.
        Map<String, String> all = new HashMap<>(params);
        // Put last, so it overrides any accessToken the caller passed.
        all.put("accessToken", getAccessToken());
        NetManager.getInstance().post(ApiUrls.get(path), all, file, type, new ResultCallback<T>() {
            @Override
            public void onSuccess(T data) {
                callback.onSuccess(data);
            }

            @Override
            public void onError(ResultError error) {
                // A log-in while the server is being serviced (2020) still starts the session it answers.
                if (error.getData() instanceof UserReaderEntity) {
                    setUser((UserReaderEntity) error.getData());
                }
                // The caller still hears the error even when a session was started from it.
                callback.onError(error.getCode(), error.getMessage());
            }
        });
    }
}
