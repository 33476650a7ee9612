package com.yf.smart.weloopx.core.sign;

import com.yf.smart.weloopx.core.utils.ImageUtils;

/** Signs a request: the MD5 of its sorted parameters followed by the shared salt. */
public class RequestSigner {

    public String sign(String plain) {
        // Length 32 keeps the whole MD5 hex, thirty-two lowercase characters.
        return ImageUtils.encode(plain, 32);
    }
}
