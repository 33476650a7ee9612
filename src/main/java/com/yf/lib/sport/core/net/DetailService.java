package com.yf.lib.sport.core.net;

import d.ad;

import f.b_2;
import f.b.f_2;
import f.b.w;
import f.b.x;

/**
 * The whole URL, query included, is passed as the argument, so the base URL set in RetrofitFactory
 * is not what selects the endpoint.
 */
public interface DetailService {
    @f_2
    @w
    b_2<ad> fetchDetail(@x String fileUrl);
}
