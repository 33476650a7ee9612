package com.yf.lib.util.db;

/** DbUtils under the name ContactUtils uses. */
public class DbHelper extends DbUtils {
}
