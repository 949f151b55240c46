/*
 * Encodes contents as a Code 128 barcode by passing a new zxing Code128Writer to b.e, which maps
 * format and hint names onto zxing's enums and rethrows WriterException as
 * IllegalArgumentException.
 */
package com.google.a.d;

import com.google.a.a_2;
import com.google.a.b.b;
import com.google.a.c_2;
import com.google.a.g;
import com.google.zxing.oned.Code128Writer;

import java.util.Map;

/** Encoder delegating to zxing's {@link Code128Writer}. */
public final class d implements g {

  @Override
  public b a(String contents, a_2 format, int width, int height, Map<c_2, ?> hints) {
    return b.e(new Code128Writer(), contents, format, width, height, hints);
  }
}
