/*
 * Wraps a URL in xUtils request parameters without adding any settings.
 */
package com.yf.lib.util.net;

import org.xutils.http.RequestParams;

public class ParamsFactory {

    public static RequestParams create(String url) {
        return new RequestParams(url);
    }
}
