/*
 * Encodes contents as a Codabar barcode by passing a new zxing CodaBarWriter to b.e, which maps
 * format and hint names onto zxing's enums and rethrows WriterException as
 * IllegalArgumentException.
 */
package com.google.a.d;

import com.google.a.a_2;
import com.google.a.c_2;
import com.google.a.g;
import com.google.zxing.oned.CodaBarWriter;

import java.util.Map;

/** Encoder delegating to zxing's {@link CodaBarWriter}. */
public final class b implements g {

  @Override
  public com.google.a.b.b a(String contents, a_2 format, int width, int height, Map<c_2, ?> hints) {
    return com.google.a.b.b.e(new CodaBarWriter(), contents, format, width, height, hints);
  }
}
