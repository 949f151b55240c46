/*
 * Queries the PackageManager about apps: whether a package is installed, what an APK file on disk
 * declares, and a summary of an installed app in an AppInfoBean. isInstalled and
 * getInstalledPackageItem both go through getPackageInfo, whose null result means the package is
 * not installed.
 */
package com.dalmeria.i.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dalmeria.i.bean.AppInfoBean;

import java.io.File;

public class PackageInfoUtils {

  public static PackageInfo getPackageInfo(Context context, String packageName) {
    PackageInfo installedPackageItem = null;
    try {
      // A package that is not installed throws NameNotFoundException, which is printed and turned
      // into a null return.
      installedPackageItem = context.getPackageManager()
          .getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return installedPackageItem;
  }

  public static boolean isInstalled(Context context, String packageName) {
    return getPackageInfo(context, packageName) != null;
  }

  public static PackageInfo getUnInstallInfo(Context context, String uninstallApkPath) {
    PackageInfo unInstalledPackageItem = null;
    try {
      PackageManager pckMan = context.getPackageManager();
      // Reads the archive without installing it. A file that cannot be parsed, or any exception,
      // yields null.
      unInstalledPackageItem = pckMan.getPackageArchiveInfo(uninstallApkPath, PackageManager.GET_ACTIVITIES);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return unInstalledPackageItem;
  }

  public static AppInfoBean getInstalledPackageItem(Context context, String packageName) {
    PackageInfo installedPackageItem = getPackageInfo(context, packageName);
    if (installedPackageItem != null) {
      AppInfoBean installedPackageItemVo = new AppInfoBean();
      installedPackageItemVo.appIcon = installedPackageItem.applicationInfo.loadIcon(context.getPackageManager());
      installedPackageItemVo.appName = installedPackageItem.applicationInfo.loadLabel(context.getPackageManager());
      // Size is the length of the APK at publicSourceDir. File.length gives 0 if that file does
      // not exist.
      installedPackageItemVo.appSize = new File(installedPackageItem.applicationInfo.publicSourceDir).length();
      // The Chinese text reads "installed on SD card" when the external-storage flag is set, and
      // "installed on the phone" otherwise.
      installedPackageItemVo.installPath =
          ((installedPackageItem.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) ? "安装在SD卡上"
              : "安装在手机上";
      installedPackageItemVo.pkg = installedPackageItem.packageName;
      installedPackageItemVo.versionName = installedPackageItem.versionName;
      installedPackageItemVo.versionCode = installedPackageItem.versionCode;
      return installedPackageItemVo;
    }
    return null;
  }
}
