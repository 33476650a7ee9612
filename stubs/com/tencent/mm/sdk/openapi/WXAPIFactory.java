package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbiz.JumpToBizProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the old WeChat SDK (not served): WeChat is not installed on this machine unless a
 * test sets installed; requests handed to an installed WeChat are kept in sent.
 */
public class WXAPIFactory {
    public static boolean installed;
    public static final List<JumpToBizProfile.Req> sent = new ArrayList<>();

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /**
     * checkSignature is ignored here; the WeChat SDK uses it to check WeChat's signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return installed;
            }

            @Override
            public boolean isWXAppInstalled() {
                return installed;
            }

            @Override
            public boolean sendReq(JumpToBizProfile.Req req) {
                return installed && sent.add(req);
            }
        };
    }
}
