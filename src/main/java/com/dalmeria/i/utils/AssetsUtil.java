/*
 * Loads bundled files from the app's assets under one data folder. Fixed-name PNG images are
 * decoded into bitmaps, and a JSON text file is parsed into a ResourceBean holding promotion texts
 * and a type number. Each image getter and getResourceBean builds a path under that folder and
 * passes it to one of the two shared readers, getImageFromAssetsFile or getStr.
 */
package com.dalmeria.i.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.dalmeria.i.bean.ResourceBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class AssetsUtil {
  private static final String DATA_DIR = "ccdata";

  public static Bitmap getLogoPM(Context c) {
    return getImageFromAssetsFile(c, DATA_DIR + "/pm_logo.png");
  }

  public static Bitmap getGameIconPM(Context c) {
    return getImageFromAssetsFile(c, DATA_DIR + "/pm_game.png");
  }

  public static Bitmap getLogo(Context c) {
    return getImageFromAssetsFile(c, DATA_DIR + "/logo.png");
  }

  public static Bitmap getGameIcon(Context c) {
    return getImageFromAssetsFile(c, DATA_DIR + "/game.png");
  }

  public static ResourceBean getResourceBean(Context context) {
    ResourceBean resourceBean = new ResourceBean();

    try {

      // getStr returns an empty string when the file is missing, so a missing file makes this
      // method return null rather than an empty bean.
      String str = getStr(context, DATA_DIR + "/data.json");
      if (TextUtils.isEmpty(str)) {
        return null;
      }

      // A parse failure is swallowed by the catch below, and the bean comes back with only the
      // fields set before the failure. optString gives an empty string and optInt gives 0 for
      // absent keys.
      JSONObject jsonObject = new JSONObject(str);
      resourceBean.topPromotion = jsonObject.optString("topPromotion");
      resourceBean.bottomPromotion = jsonObject.optString("bottomPromotion");
      resourceBean.promotionAppName = jsonObject.optString("promotionAppName");
      resourceBean.type = jsonObject.optInt("type", 0);

      resourceBean.topPromotion_pm = jsonObject.optString("topPromotion_pm");
      resourceBean.bottomPromotion_pm = jsonObject.optString("bottomPromotion_pm");
      resourceBean.promotionAppName_pm = jsonObject.optString("promotionAppName_pm");
    } catch (Exception e) {
    }

    return resourceBean;
  }

  public static Bitmap getImageFromAssetsFile(Context c, String fileName) {
    Bitmap image = null;
    AssetManager am = c.getResources().getAssets();
    try {
      // A missing asset throws IOException, which is printed and leaves the result null.
      InputStream is = am.open(fileName);
      image = BitmapFactory.decodeStream(is);
      is.close();
      // Treat the asset image as xhdpi (320 dpi)
      image.setDensity(DisplayMetrics.DENSITY_XHIGH);

    } catch (IOException e) {
      e.printStackTrace();
    }
    return image;
  }

  public static String getStr(Context context, String name) {
    StringBuilder builder = new StringBuilder();
    AssetManager asset = context.getAssets();
    // The reader decodes with the platform default charset and is closed by try-with-resources
    // even when reading fails.
    try (BufferedReader reader =
          new BufferedReader(new InputStreamReader(asset.open(name)))) {
      String line;
      while ((line = reader.readLine()) != null) {
        // Lines are joined without their line breaks, which JSON parsing tolerates. On a read
        // error, whatever was read so far is returned.
        builder.append(line);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }

    return builder.toString();
  }
}
