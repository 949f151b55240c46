/*
 * Runs runtime permission requests for an Activity and reports the outcome to a listener. On
 * Android 11 (R) and later, requestPermission first sends the user to the all-files-access
 * settings page if that access is missing, and returns without requesting anything. Otherwise it
 * asks only for the permissions not yet granted, or calls onSuccess at once if none are missing.
 * The Activity must forward its permission result to onRequestPermissionsResult, which uses the
 * listener stored by the last request. On denial that method calls onFail and shows a dialog
 * leading to the app details page; settings results return through onActivityResult.
 */
package com.dalmeria.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;

import com.dalmeria.core.widget.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class PermissionsHelper {
    /**
     * Android 11 所有文件访问权限设置页的请求码
     */
    public static final int REQUEST_CODE_MANAGE_STORAGE = 1299;

    /**
     * Set by each requestPermission call and read by onRequestPermissionsResult, so only the most
     * recent request's listener gets results; it stays null until the first request.
     */
    private OnPermissionsListener mListener;

    /**
     * 权限是否全部已授予
     */
    public static boolean checkPermissions(Context context, String[] permissions) {
        // An empty array grants trivially and returns true.
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Android 11 及以上是否有所有文件访问权限
     */
    public static boolean checkStorage(Context context) {
        // Below Android 11 there is no all-files-access permission, so this reports true and
        // storage never blocks the request flow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        }
        return true;
    }

    /**
     * 申请权限 Android 11 及以上先跳转所有文件访问权限设置页
     */
    public void requestPermission(Activity activity, String[] permissions, int requestCode, OnPermissionsListener listener) {
        mListener = listener;
        // In this branch the permissions array is not requested and no listener method runs, so
        // requestPermission must be called again after the user returns from settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !checkStorage(activity)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, REQUEST_CODE_MANAGE_STORAGE);
            return;
        }
        // Only ungranted permissions go to the system dialog; if one of three is denied, only that
        // one is asked for.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // Success is reported synchronously here, before requestPermission returns, whereas
            // requested permissions report later through onRequestPermissionsResult.
            listener.onSuccess(requestCode);
        } else {
            activity.requestPermissions(missing.toArray(new String[0]), requestCode);
        }
    }

    /**
     * 权限申请结果 失败时弹窗引导前往应用详情页授权
     */
    public void onRequestPermissionsResult(final Activity activity, final int requestCode, String[] permissions, int[] grantResults) {
        // Held in a final local so the dialog's click handlers keep this listener even if a later
        // requestPermission replaces mListener.
        final OnPermissionsListener listener = mListener;
        if (listener == null) {
            return;
        }
        boolean granted = grantResults.length > 0; //为空表示申请被中断
        // A single denial fails the whole request: results {GRANTED, DENIED} leave granted false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        if (granted) {
            listener.onSuccess(requestCode);
            return;
        }
        // onFail fires before the dialog appears; onCancel fires later only if the user taps the
        // cancel button.
        listener.onFail(requestCode);
        // The dialog text comes from the listener's getPermissionTip, so each caller supplies its
        // own explanation.
        CustomDialog dialog = new CustomDialog.Builder(activity)
                .setTitle("提示")
                .setContent(listener.getPermissionTip())
                .setCancelBtnText("取消")
                .setSureBtnText("确定")
                .setCancelBtnTextColor(Color.parseColor("#323E4F"))
                .setSureBtnTextColor(Color.parseColor("#323E4F"))
                .setOnCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onCancel();
                    }
                })
                .setOnSureListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        // Reuses the original request code, so the Activity's onActivityResult
                        // sees the code it passed to requestPermission and can re-check with
                        // checkPermissions.
                        activity.startActivityForResult(intent, requestCode);
                    }
                })
                .build();
        // Back presses and outside touches are disabled, so the dialog closes only through one of
        // its two buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public interface OnPermissionsListener {
        void onSuccess(int requestCode);

        void onFail(int requestCode);

        void onCancel();

        /**
         * 授权失败弹窗的提示文案
         */
        String getPermissionTip();
    }
}
