package com.google.a.b;

import com.google.a.a_2;
import com.google.a.c_2;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/** Encoded barcode matrix, backed by a zxing {@link BitMatrix}. */
public final class b {

  private final BitMatrix m;

  private b(BitMatrix m) {
    this.m = m;
  }

  /** Width in pixels. */
  public int c() {
    return m.getWidth();
  }

  /** Height in pixels. */
  public int d() {
    return m.getHeight();
  }

  /** Whether the pixel at (x, y) is set (dark). */
  public boolean a(int x, int y) {
    return m.get(x, y);
  }

  /** Encodes with the given zxing writer, mapping format and hints by name; WriterException becomes IllegalArgumentException. */
  public static b e(Writer w, String contents, a_2 format, int width, int height, Map<c_2, ?> hints) {
    Map<EncodeHintType, Object> h = null;
    if (hints != null) {
      h = new EnumMap<>(EncodeHintType.class);
      for (Map.Entry<c_2, ?> en : hints.entrySet()) {
        h.put(EncodeHintType.valueOf(en.getKey().name()), en.getValue());
      }
    }
    try {
      return new b(w.encode(contents, BarcodeFormat.valueOf(format.name()), width, height, h));
    } catch (WriterException ex) {
      throw new IllegalArgumentException(ex.getMessage(), ex);
    }
  }
}
