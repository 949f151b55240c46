/*
 * Encodes contents as an Aztec barcode by passing a new zxing AztecWriter to b.e, which maps
 * format and hints by name and rethrows WriterException as IllegalArgumentException.
 */
package com.google.a.a;

import com.google.a.b.b;
import com.google.a.c_2;
import com.google.a.g;
import com.google.zxing.aztec.AztecWriter;

import java.util.Map;

/** Encoder delegating to zxing's {@link AztecWriter}. */
public final class a_2 implements g {

  @Override
  public b a(String contents, com.google.a.a_2 format, int width, int height, Map<c_2, ?> hints) {
    return b.e(new AztecWriter(), contents, format, width, height, hints);
  }
}
