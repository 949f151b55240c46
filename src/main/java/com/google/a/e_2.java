/*
 * Implements g by choosing a per-format implementation of g from the requested format and handing
 * it the same arguments. The result therefore comes entirely from that delegate. Formats without a
 * case here raise IllegalArgumentException.
 */
package com.google.a;

import com.google.a.b.b;
import com.google.a.d.d;
import com.google.a.d.f;
import com.google.a.d.j;
import com.google.a.d.k;
import com.google.a.d.l;
import com.google.a.d.o;
import com.google.a.d.s;

import java.util.Map;

public final class e_2 implements g {

  @Override
  public b a(String contents, a_2 format, int width, int height, Map<c_2, ?> hints) {

    // Delegate to the encoder for the requested format
    g w;
    // Each call creates a fresh delegate, so no encoder state is kept between calls.
    switch (format) {
      case EAN_8:
        w = new k();
        break;
      case UPC_E:
        w = new s();
        break;
      case EAN_13:
        w = new j();
        break;
      case UPC_A:
        w = new o();
        break;
      case QR_CODE:
        w = new com.google.a.f.a_2();
        break;
      case CODE_39:
        w = new f();
        break;
      case CODE_93:
        w = new com.google.a.d.h();
        break;
      case CODE_128:
        w = new d();
        break;
      case ITF:
        w = new l();
        break;
      case PDF_417:
        w = new com.google.a.e.a_2();
        break;
      case CODABAR:
        w = new com.google.a.d.b();
        break;
      case DATA_MATRIX:
        w = new com.google.a.c.a_2();
        break;
      case AZTEC:
        w = new com.google.a.a.a_2();
        break;

      default:
        throw new IllegalArgumentException("No encoder available for format " + format);
    }
    // All five arguments pass through unchanged, including the hints map.
    return w.a(contents, format, width, height, hints);
  }
}
