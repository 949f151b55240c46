/*
 * Closes a stream quietly: null is skipped and any exception thrown by close is swallowed.
 */
package com.dalmeria.core.utils;

import java.io.Closeable;

public class FileUtils {

    /**
     * 关闭流 忽略异常
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
