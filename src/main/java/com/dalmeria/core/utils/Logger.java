/*
 * Thin wrappers over android.util.Log: debug with a caller tag, info with the fixed tag
 * "dalmeria", or info joining several strings.
 */
package com.dalmeria.core.utils;

import android.util.Log;

public class Logger {
    private static final String TAG = "dalmeria";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * 使用默认 tag 输出
     */
    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * 将多段内容直接拼接后输出
     */
    public static void i(String tag, String... msgs) {
        StringBuilder builder = new StringBuilder();
        // Parts are joined with no separator, so ("a", "b") logs "ab"; a null part appends "null".
        for (String msg : msgs) {
            builder.append(msg);
        }
        Log.i(tag, builder.toString());
    }
}
