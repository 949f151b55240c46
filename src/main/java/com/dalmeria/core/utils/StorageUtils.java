/*
 * Reports the free bytes available to the app on the primary external storage volume, read through
 * StatFs.
 */
package com.dalmeria.core.utils;

import android.os.Environment;
import android.os.StatFs;

public class StorageUtils {

    /**
     * 外部存储卡可用空间 单位字节
     */
    public static long getExternalStorageAvailableSize() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return statFs.getAvailableBytes();
    }
}
