/*
 * Decides from the device locale whether to show Simplified Chinese UI text, and otherwise
 * translates a fixed set of Chinese installer messages into English. isSimpleChinese and
 * shiftLanguage make that choice independently and with different tests. The first requires both
 * the language and the displayed country name to match. shiftLanguage checks only the language
 * code before falling back to the getEnglish lookup.
 */
package com.dalmeria.i.utils;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

public class StringUtils {

  public static boolean isSimpleChinese(Context context) {
    try {
      Locale locale = null;
      // Android N and later take the first locale of the configured list. Versions from Lollipop
      // up read the single configuration locale, and anything older is treated as not Simplified
      // Chinese.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        locale = context.getResources().getConfiguration().getLocales().get(0);
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        locale = context.getResources().getConfiguration().locale;
      } else {
        return false;
      }

      if (locale == null) {
        return false;
      }

      String language = locale.getLanguage();
      // getDisplayCountry gives the country name localized for the default display locale. The
      // comparison below therefore matches only when that name comes out as 中国, the Chinese name
      // for China.
      String country = locale.getDisplayCountry();

      // This test passes when the string zh ends with the language code, which holds for zh
      // itself.
      if (!("zh".endsWith(language))) {
        return false;
      }

      if (!("中国".equals(country))) {
        return false;
      }

      return true;
    } catch (Exception e) {
    }

    // Reached only when an exception was thrown above, so any failure reads as not Simplified
    // Chinese.
    return false;
  }

  public static String shiftLanguage(Context context, String s) {
    // Reads the configuration locale field on every API level, unlike isSimpleChinese. For
    // example, language zh returns s unchanged, while en sends it through getEnglish.
    String language = context.getResources().getConfiguration().locale.getLanguage();
    if ("zh".equals(language)) {
      return s;
    } else {
      return getEnglish(s);
    }
  }

  // Returns the English text for a known Chinese UI string, or the input itself
  private static String getEnglish(String s) {
    // Matching is by exact string, so a message with any extra or missing character is returned
    // untranslated. A null s would throw NullPointerException at this switch.
    switch (s) {
      case "提示":
        return "Tips";
      case "打开":
        return "Open";
      case "请开启SD卡读写权限，否则无法解压安装游戏~":
        return "Please enable read and write permissions on the SD card, otherwise the game cannot be decompressed and installed.";
      case "请开启安装未知应用权限，否则无法解压安装游戏~":
        return "Please enable the permission to install unknown applications, otherwise the game cannot be decompressed to install.";
      case "已开启":
        return "Opened";
      case "未开启，点击开启权限":
        return "If no, click to enable permission";
      case "未授权":
        return "Unauthorized";
      case "SD卡读写权限":
        return "Read and write permission of the SD card";
      case "未开启":
        return "Not open";
      case "存储空间":
        return "Storage space";
      case "环境检测正常，请点击下方按钮进行安装~":
        return "Environment check is normal, please click the button below to install.";
      case "正在检测安装环境，请稍后...":
        return "Checking installation environment, please wait...";
      case "重新安装":
        return "Reinstallation";
      case "当前存储空间不足，请先清理手机空间~":
        return "The current storage space is insufficient.Please clean up the mobile phone space.";
      case "OBB目录访问权限":
        return "Permission to access the OBB directory";
      case "重新解压":
        return "Re Unzip";
      case "打开游戏":
        return "Open the game";
      case "已授权":
        return "Authorized";
      case "DATA目录访问权限":
        return "DATA Directory access permission";
      case "正在解压安装包，进度":
        return "Unpacking installation package,progress";
      case "重新检测":
        return "Recheck";
      case "解压失败，请重试":
        return "Decompression failed. Please try again";
      case "游戏安装中...您也可以手动安装~":
        return "Game installation... You can also manually install.";
      case "未授权，点击授权":
        return "Not authorized, click Authorize";
      case "手动安装":
        return "Manual Install";
      case "正在安装游戏中，请稍后...":
        return "Installing the game, please wait...";
      case "授权失败，游戏将无法正常运行，请点击“确定”前往权限管理授予该游戏“读写存储”权限。":
        return "If the authorization fails, the game will not run normally,please click \"OK\" to go to the permission management to grant \"Read/write storage\" permission to the game.";
      case "您已成功安装游戏，祝您游戏愉快~":
        return "You have successfully installed the game, Have a nice game.";
      case "您已安装该游戏，点击“打开”即可进入游戏，若想重置游戏进度，可选择卸载旧版本再安装新版～":
        return "You have installed the game, click \"open\" to enter the game,to reset the game progress, you can choose to uninstall the old version and install the new version.";
      case "卸载旧版本":
        return "Uninstall the previous version";
      case "当前剩余":
        return "current remaining";
    }
    // Reached for any input not listed above, such as a string that is already English.
    return s;
  }
}
