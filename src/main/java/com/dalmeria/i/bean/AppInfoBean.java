/*
 * Plain holder for app details (icon, name, size, install path, package and version) as public
 * mutable fields with no logic.
 */
package com.dalmeria.i.bean;

import android.graphics.drawable.Drawable;

public class AppInfoBean {

    public Drawable appIcon;
    public CharSequence appName;
    public long appSize;
    public String installPath;
    public String pkg;
    public String versionName;
    public int versionCode;

}
