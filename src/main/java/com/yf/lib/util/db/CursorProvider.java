package com.yf.lib.util.db;

/** CursorSource under the name DbHelper's callers use. */
public interface CursorProvider extends CursorSource {
}
