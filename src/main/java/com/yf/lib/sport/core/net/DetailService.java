/*
 * Retrofit call that streams a GET response body from a caller-supplied URL.
 */
package com.yf.lib.sport.core.net;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface DetailService {
    @GET
    @Streaming
    Call<ResponseBody> fetchDetail(@Url String fileUrl);
}
