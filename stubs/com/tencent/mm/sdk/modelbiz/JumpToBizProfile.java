package com.tencent.mm.sdk.modelbiz;

/** Stand-in for the old WeChat SDK (not served): a request to open an official account's profile. */
public class JumpToBizProfile {

    public static class Req {
        public String toUserName;
        public int profileType;
        public String extMsg;
    }
}
