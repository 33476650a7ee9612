/*
 * Turns a service interface into a Retrofit proxy, using static builders set to the SportUrls base
 * URL plus a separator and to Gson conversion.
 */
package com.yf.lib.sport.core.net;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.File;

public class RetrofitFactory {
    private static OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
    private static Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
            .baseUrl(SportUrls.getBaseUrl() + File.separator)
            .addConverterFactory(GsonConverterFactory.create());


    public static <S> S createService(Class<S> serviceClass) {
        // Builds a fresh client and Retrofit instance on every call.
        return retrofitBuilder.client(clientBuilder.build()).build().create(serviceClass);
    }
}
