/*
 * Holds fixed size strings and a settable package name, which CopyObbHelper uses as its Android R
 * copy key.
 */
package com.dalmeria.i.a;

public class I {
    public static final String getIApkSize(){
        return "55788962";
    }
    public static final String getITotalSize(){
        return "544994182";
    }
    public static final String getHanHuaInfo(){
        return "";
    }
    public static String APK_PACKAGE_NAME = "";

}
