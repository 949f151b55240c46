package com.dalmeria.core.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

public class ToolsUtils {

    /**
     * dp 转 px
     */
    public static int dis2px(Context context, float dp) {
        return DisplayUtils.dip2px(context, dp);
    }

    /**
     * 将 base64 编码的 png 图片转换为 Drawable
     */
    public static Drawable getDrawable(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return new BitmapDrawable(Resources.getSystem(), bitmap);
    }
}
