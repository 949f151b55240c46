/*
 * Checks whether the device is ready for an install and reports each result to a listener: storage
 * read/write permission, on Android 11 and later the persisted tree grants for Android/obb and
 * Android/data (through DocumentFileUtils.isGrant), and whether free external space covers the
 * size from getTotalSize. checkInstallEnv fires its callbacks synchronously in a fixed order:
 * permission, install permission, storage, then one summary. formatSize turns byte counts into
 * short B/K/M/G text.
 */
package com.dalmeria.i.a;

import android.Manifest;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;

import com.dalmeria.core.utils.Logger;
import com.dalmeria.core.utils.PermissionsHelper;
import com.dalmeria.core.utils.StorageUtils;
import com.dalmeria.i.p.DocumentFileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class InstallerHelper {
    /**
     * Static, so every caller shares one list; init empties it before collecting into it.
     */
    public static List<String> sObbAssetPath = new ArrayList<>();

    public static void init(Context context) {
        initObbAssetPath(context);
    }

    public static long getTotalSize(Context context) {
        long obbSize = 0;
        try {
            // Any exception from I.getITotalSize() or its conversion to a long is swallowed, so
            // the size stays 0 and the storage check in checkInstallEnv then passes whenever free
            // space is not negative.
            obbSize = Long.valueOf(I.getITotalSize());
        } catch (Exception e) {
        }
        Logger.d("pzl", "getTotalSize obbSize:" + obbSize);
        return obbSize;
    }

    private static void initObbAssetPath(Context context) {
        // Cleared first so a repeated init starts from an empty list instead of adding to the
        // previous contents.
        if(!sObbAssetPath.isEmpty()){
            sObbAssetPath.clear();
        }
        AssetManager am = context.getAssets();
        collect(am, "sdcard");
    }

    public static void collect(AssetManager am, String root) {
    }

    public interface OnCheckInstallEnvListener {
        /**
         * 检查权限结果
         *
         * @param isPermissionOk
         */
        void onCheckPermission(boolean isPermissionOk);

        /**
         * 检查安装权限结果
         *
         * @param isInstallPermissionOk
         */
        void onCheckInstallPermission(boolean isInstallPermissionOk);

        /**
         * 检查磁盘空间结果
         *
         * @param isStorageOk
         * @param totalSize
         * @param availableSize
         */
        void onCheckStorage(boolean isStorageOk, long totalSize, long availableSize);

        /**
         * 检查环境结果汇总
         *
         * @param isPermissionOk
         * @param isStorageOk
         * @param isInstallPermissionOk
         */
        void onCheckEnv(boolean isPermissionOk, boolean isStorageOk, boolean isInstallPermissionOk);
    }


    /**
     * 获取可读格式化字符串
     *
     * @param size
     * @return
     */
    public static String formatSize(long size) {
        // Each step divides by 1024. For example, 500 gives "500B", and 1536 gives 1536/1024f =
        // 1.5, so "1.5K". 5,000,000 becomes 4882 after the integer division, then 4882/1024f ≈
        // 4.77, so "4.8M". Negative sizes fall through to the G branch. The default locale decides
        // the decimal separator.
        if (size >= 0 && size < 1024) {
            return String.format(Locale.getDefault(), "%sB", size);
        } else if (size >= 1024 && size < 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.1fK", size / 1024f);
        } else if (size >= 1024 * 1024 && size < 1024 * 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.1fM", size / 1024 / 1024f);
        } else {
            return String.format(Locale.getDefault(), "%.1fG", size / 1024 / 1024 / 1024f);
        }
    }

    /**
     * 检查安装环境
     *
     * @param context
     * @param listener
     */
    public static void checkInstallEnv(Context context, OnCheckInstallEnvListener listener) {
        boolean isPermissionOk = false;
        boolean isStorageOk = false;
        boolean isInstallPermissionOk = false;

        // 权限校验 读写存储卡校验
        if (PermissionsHelper.checkPermissions(context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            isPermissionOk = true;
            listener.onCheckPermission(true);
        } else {
            isPermissionOk = false;
            listener.onCheckPermission(false);
        }
        // On Android 11 and later the permission result is decided again by
        // PermissionsHelper.checkStorage, replacing the first one, so the listener gets
        // onCheckPermission twice and the summary reflects only this second check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if(PermissionsHelper.checkStorage(context)){
                isPermissionOk = true;
                listener.onCheckPermission(true);
            }else{
                isPermissionOk = false;
                listener.onCheckPermission(false);
            }
        }
        // 安装权限校验
        if (isSelfApk(context)) {
            //全量包 暂未拆包 安装环境就是外部存储卡
            isInstallPermissionOk = true;
        }else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // 小于Android 11
            isInstallPermissionOk = true;
        } else {
            // 启动器的安装环境是外部存储卡 因此除了本身应用需要的 还需要Android目录 目录的读写权限
            // 检查android目录的obb data两个目录权限
            boolean[] hasAndroidFile = CopyObbHelper.checkAndroid11File(context);
            boolean isObbOK = DocumentFileUtils.isGrant(context, DocumentFileUtils.OBB_URI_STR);
            boolean isDataOK = DocumentFileUtils.isGrant(context, DocumentFileUtils.DATA_URI_STR);
            // Index 0 pairs with the obb grant and index 1 with the data grant. For example, obb
            // present and data missing gives isObbOK, both missing gives true, and both present
            // needs both grants.
            if (hasAndroidFile[0] && hasAndroidFile[1]) {
                // 确保这两个目录都有权限 设备实际必定这两个目录都有 不过也不排除设备将这两个目录删除了的情况
                isInstallPermissionOk = isObbOK && isDataOK;
            } else {
                // 两个目录都不存在时无需授权
                isInstallPermissionOk = true;
                if (hasAndroidFile[0]) {
                    //obb 放资源文件 可能为null
                    isInstallPermissionOk = isObbOK;
                }
                // This branch runs only when not both folders exist, so at most one of these two
                // ifs applies.
                if (hasAndroidFile[1]) {
                    //data 可能为null
                    isInstallPermissionOk = isDataOK;
                }
            }
        }
        listener.onCheckInstallPermission(isInstallPermissionOk);

        // 存储空间校验
        long totalSize = getTotalSize(context);
        long availableSize = StorageUtils.getExternalStorageAvailableSize();
        // The comparison includes equality, so an exact fit counts as enough space.
        if (totalSize <= availableSize) {
            isStorageOk = true;
            listener.onCheckStorage(true, totalSize, availableSize);
        } else {
            isStorageOk = false;
            listener.onCheckStorage(false, totalSize, availableSize);
        }
        listener.onCheckEnv(isPermissionOk, isStorageOk, isInstallPermissionOk);
    }

    /**
     * 是否是自身包 还是 启动器包
     *
     * @param context
     * @return
     */
    public static boolean isSelfApk(Context context) {
        //全量包 暂未拆包 安装环境就是外部存储卡
        return context.getPackageName().equals(I.APK_PACKAGE_NAME);
    }

}
