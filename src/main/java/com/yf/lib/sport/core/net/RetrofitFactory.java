package com.yf.lib.sport.core.net;

import d.x;

import f.m;

import java.io.File;

/**
 * The builders are static and shared. Each createService call builds a new client and a new
 * instance from them.
 */
public class RetrofitFactory {
    private static x.a_2 clientBuilder = new x.a_2();
    private static m.a_2 retrofitBuilder = new m.a_2()
            .a(SportUrls.getBaseUrl() + File.separator)
            .a(f.a.a.a_2.a());


    public static <S> S createService(Class<S> serviceClass) {
        return retrofitBuilder.a(clientBuilder.a()).a().a(serviceClass);
    }
}
