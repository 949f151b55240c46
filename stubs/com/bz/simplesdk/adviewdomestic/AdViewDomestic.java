package com.bz.simplesdk.adviewdomestic;

import android.app.Activity;

/**
 * 代替广告 SDK：不展示任何广告。
 */
public class AdViewDomestic {

    public static void run(Activity activity) {
    }
}
