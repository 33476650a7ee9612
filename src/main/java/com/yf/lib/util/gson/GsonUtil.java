package com.yf.lib.util.gson;

import com.google.gson.Gson;

/** One shared Gson; it is thread-safe. */
public class GsonUtil {
    /**
     * Plain Gson defaults: field names as declared, null fields left out when writing.
     */
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
